/*
 * Abstract binding for the account deletion layout. It exposes the back button and header views by
 * id and holds the DeletarContaViewModel that the bound expressions read. The Impl subclass
 * implements setViewmodel and does the actual binding.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel;

/**
 * Binding of res/layout/activity_deletar_conta.xml (variable viewmodel), in the form the data
 * binding compiler generates.
 */
public abstract class ActivityDeletarContaBinding extends ViewDataBinding {
    public final Button btnBackHeader;
    public final TextView txtHeader;

    /**
     * Stays null until setViewmodel runs; while null the subclass's click listeners do nothing and
     * getViewmodel returns null.
     */
    protected DeletarContaViewModel mViewmodel;

    protected ActivityDeletarContaBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnBackHeader, TextView txtHeader) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBackHeader = btnBackHeader;
        this.txtHeader = txtHeader;
    }

    public abstract void setViewmodel(DeletarContaViewModel viewmodel);

    public DeletarContaViewModel getViewmodel() {
        return mViewmodel;
    }
}
