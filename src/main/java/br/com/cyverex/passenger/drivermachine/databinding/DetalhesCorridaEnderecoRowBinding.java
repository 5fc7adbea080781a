/*
 * Base binding for one address row: it holds the imgItem view and the current
 * DetalhesCorridaEnderecoViewModel, while the subclass implements setModel and does the binding.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel;

/**
 * Binding of res/layout/detalhes_corrida_endereco_row.xml (variable model), in the form the data
 * binding compiler generates.
 */
public abstract class DetalhesCorridaEnderecoRowBinding extends ViewDataBinding {
    public final ImageView imgItem;

    protected DetalhesCorridaEnderecoViewModel mModel;

    protected DetalhesCorridaEnderecoRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView imgItem) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgItem = imgItem;
    }

    /**
     * Implementations store the model in mModel and schedule a rebind; getModel returns that
     * field.
     */
    public abstract void setModel(DetalhesCorridaEnderecoViewModel model);

    public DetalhesCorridaEnderecoViewModel getModel() {
        return mModel;
    }
}
