/*
 * Abstract binding for the route change layout. It exposes the back button, the address
 * RecyclerView, the description TextView and the header by id, and it holds the
 * AlterarPercursoViewModel. The Impl subclass implements setViewmodel and writes the description.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel;

/**
 * Binding of res/layout/alterar_percurso_activity.xml (variable viewmodel), in the form the data
 * binding compiler generates.
 */
public abstract class AlterarPercursoActivityBinding extends ViewDataBinding {
    public final Button btnBackHeader;
    /**
     * Exposed only as a reference; no bound expression writes to this list.
     */
    public final RecyclerView listEnderecos;
    public final TextView txtDescricao;
    public final TextView txtHeader;

    protected AlterarPercursoViewModel mViewmodel;

    protected AlterarPercursoActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnBackHeader, RecyclerView listEnderecos, TextView txtDescricao, TextView txtHeader) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBackHeader = btnBackHeader;
        this.listEnderecos = listEnderecos;
        this.txtDescricao = txtDescricao;
        this.txtHeader = txtHeader;
    }

    public abstract void setViewmodel(AlterarPercursoViewModel viewmodel);

    public AlterarPercursoViewModel getViewmodel() {
        return mViewmodel;
    }
}
