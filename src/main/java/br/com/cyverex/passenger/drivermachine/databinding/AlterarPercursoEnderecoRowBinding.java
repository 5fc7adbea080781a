/*
 * Abstract binding for one row layout of the route change address list. It exposes three
 * ImageViews by id and holds an AlterarPercursoEnderecoViewModel in mModel, which expressions in
 * the row read. A subclass implements setModel and the binding work.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel;

/**
 * Binding of res/layout/alterar_percurso_endereco_row.xml (variable model), in the form the data
 * binding compiler generates.
 */
public abstract class AlterarPercursoEnderecoRowBinding extends ViewDataBinding {
    public final ImageView imgAcaoItem;
    public final ImageView imgItem;
    public final ImageView imgMoverItem;

    /**
     * Null until setModel runs, and getModel returns it as is.
     */
    protected AlterarPercursoEnderecoViewModel mModel;

    protected AlterarPercursoEnderecoRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView imgAcaoItem, ImageView imgItem, ImageView imgMoverItem) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgAcaoItem = imgAcaoItem;
        this.imgItem = imgItem;
        this.imgMoverItem = imgMoverItem;
    }

    public abstract void setModel(AlterarPercursoEnderecoViewModel model);

    public AlterarPercursoEnderecoViewModel getModel() {
        return mModel;
    }
}
