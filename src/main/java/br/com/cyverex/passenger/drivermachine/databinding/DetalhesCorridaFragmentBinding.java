/*
 * Base binding for the screen: it holds the listEnderecos RecyclerView and the current
 * DetalhesCorridaViewModel, and leaves setViewmodel and the binding work to the subclass.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel;

/**
 * Binding of res/layout/detalhes_corrida_fragment.xml (variable viewmodel), in the form the data
 * binding compiler generates.
 */
public abstract class DetalhesCorridaFragmentBinding extends ViewDataBinding {
    /**
     * Slot 14 of the subclass mapping is a view with an id but no bound expression, so nothing in
     * the binding fills it.
     */
    public final RecyclerView listEnderecos;

    protected DetalhesCorridaViewModel mViewmodel;

    protected DetalhesCorridaFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView listEnderecos) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listEnderecos = listEnderecos;
    }

    public abstract void setViewmodel(DetalhesCorridaViewModel viewmodel);

    public DetalhesCorridaViewModel getViewmodel() {
        return mViewmodel;
    }
}
