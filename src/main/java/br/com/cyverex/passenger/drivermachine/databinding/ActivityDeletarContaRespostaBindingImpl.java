/*
 * Binds the reply screen: a TextView shows viewmodel.email and the Button in slot 2 calls
 * onClickEntendi. Dirty bits are 0 for the email LiveData, 1 for the viewmodel and 2 for
 * invalidateAll. Setting the viewmodel or an email change sets a bit and schedules a rebind.
 * executeBindings then clears the flags, observes the current email LiveData and writes its value
 * as the text.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import br.com.cyverex.passenger.drivermachine.BR;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaRespostaViewModel;

/**
 * Expressions: binding_1 TextView android:text="@{viewmodel.email}"; binding_2 Button
 * android:onClick="@{() -> viewmodel.onClickEntendi()}".
 */
public class ActivityDeletarContaRespostaBindingImpl extends ActivityDeletarContaRespostaBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.btnBackHeader, 3);
        sViewsWithIds.put(R.id.txtHeader, 4);
    }
    // views
    private final TextView mboundView1;

    /**
     * The bindings array has 5 slots: 1 and 2 for views with expressions, 3 and 4 for the id-only
     * views.
     */
    public ActivityDeletarContaRespostaBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityDeletarContaRespostaBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the email LiveData at id 0.
        super(bindingComponent, root, 1, (Button) bindings[3], (TextView) bindings[4]);
        this.mboundView1 = (TextView) bindings[1];
        for (Object v : bindings) ((View) v).setTag(null);
        setRootTag(root);
        // listeners
        ((Button) bindings[2]).setOnClickListener(v -> {
            if (mViewmodel != null) mViewmodel.onClickEntendi();
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is bit 2, kept apart from the email bit (0x1) and viewmodel bit (0x2).
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewmodel == variableId) {
            setViewmodel((DeletarContaRespostaViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewmodel(DeletarContaRespostaViewModel viewmodel) {
        this.mViewmodel = viewmodel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // 0: viewmodel.email
        if (fieldId != BR._all) return false;
        synchronized (this) {
            // A change to email (local id 0) sets 0x1.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // A null view model or LiveData leaves a null text in the TextView.
        LiveData<String> viewmodelEmail = mViewmodel != null ? mViewmodel.email : null;
        // Observing slot 0 makes later email changes trigger onFieldChange and a rebind.
        updateLiveDataRegistration(0, viewmodelEmail);
        TextViewBindingAdapter.setText(mboundView1, viewmodelEmail != null ? viewmodelEmail.getValue() : null);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
