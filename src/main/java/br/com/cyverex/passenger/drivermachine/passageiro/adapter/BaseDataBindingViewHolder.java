/*
 * Wraps one row's data binding and sets the bound object as the layout's "model" variable. When
 * that object is a ViewModel, it is also kept so callers can fetch it with getModel.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.BR;

public class BaseDataBindingViewHolder extends RecyclerView.ViewHolder {
    public final ViewDataBinding binding;
    private ViewModel model;

    public BaseDataBindingViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(Object obj) {
        // Id da variável de binding gerado pelo data binding
        binding.setVariable(BR.model, obj);
        // Applies the binding now rather than on the next frame, so the row shows the new data
        // before RecyclerView lays it out.
        binding.executePendingBindings();

        // A non-ViewModel object leaves any previously stored model in place.
        if (obj instanceof ViewModel) {
            model = (ViewModel) obj;
        }
    }

    public ViewModel getModel() {
        return model;
    }

    public void setModel(ViewModel model) {
        this.model = model;
    }
}
