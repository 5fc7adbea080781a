/*
 * Binds the account deletion screen: the CheckBox shows viewmodel.aceite, the delete Button is
 * enabled only while aceite is true, and clicks go to the view model. mDirtyFlags holds one bit
 * per source: bit 0 for the aceite LiveData, bit 1 for the viewmodel variable and bit 2 for
 * invalidateAll. Setting the viewmodel or a LiveData change sets a bit and schedules a rebind.
 * executeBindings then clears the flags, re-registers the LiveData and writes its value into both
 * views.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.LiveData;

import br.com.cyverex.passenger.drivermachine.BR;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel;

/**
 * Expressions: binding_1 CheckBox android:checked="@{viewmodel.aceite}",
 * android:onClick="@{() -> viewmodel.onCheckedChanged()}"; binding_2 Button
 * android:enabled="@{viewmodel.aceite}", android:onClick="@{(v) -> viewmodel.onClickDeletar(v)}".
 */
public class ActivityDeletarContaBindingImpl extends ActivityDeletarContaBinding {
    /**
     * Views needed only as references go to slots 3 and 4 of the bindings array; slots 1 and 2 are
     * the views with expressions.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.btnBackHeader, 3);
        sViewsWithIds.put(R.id.txtHeader, 4);
    }
    // views
    private final CheckBox mboundView1;
    private final Button mboundView2;

    public ActivityDeletarContaBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 5 is the size of the bindings array, slots 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityDeletarContaBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the local field count: one observable, the aceite LiveData at local id 0.
        super(bindingComponent, root, 1, (Button) bindings[3], (TextView) bindings[4]);
        this.mboundView1 = (CheckBox) bindings[1];
        this.mboundView2 = (Button) bindings[2];
        for (Object v : bindings) ((View) v).setTag(null);
        setRootTag(root);
        // listeners
        mboundView1.setOnClickListener(v -> {
            // The checked state is not written back two-way; the click only notifies the view
            // model, and the next rebind shows whatever aceite then holds.
            if (mViewmodel != null) mViewmodel.onCheckedChanged();
        });
        mboundView2.setOnClickListener(v -> {
            if (mViewmodel != null) mViewmodel.onClickDeletar(v);
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is bit 2, separate from the viewmodel and LiveData bits, and nonzero so
            // hasPendingBindings reports true until executeBindings runs.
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
            setViewmodel((DeletarContaViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewmodel(DeletarContaViewModel viewmodel) {
        this.mViewmodel = viewmodel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // 0: viewmodel.aceite
        if (fieldId != BR._all) return false;
        // The bit follows the local id, so a change to aceite (id 0) sets 0x1.
        synchronized (this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // A null view model gives a null LiveData, and safeUnbox turns the null value into false,
        // so the box is unchecked and delete disabled.
        LiveData<Boolean> viewmodelAceite = mViewmodel != null ? mViewmodel.aceite : null;
        // Registering slot 0 makes the binding observe aceite, so later changes reach
        // onFieldChange and rebind; passing null stops any earlier observation.
        updateLiveDataRegistration(0, viewmodelAceite);
        boolean aceite = safeUnbox(viewmodelAceite != null ? viewmodelAceite.getValue() : null);
        CompoundButtonBindingAdapter.setChecked(mboundView1, aceite);
        mboundView2.setEnabled(aceite);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
