/*
 * Keeps one address row in step with a DetalhesCorridaEnderecoViewModel: the address text, the row
 * image, and two views hidden on the first and last row. Setting the model, or a change in one of
 * its three LiveData, sets a bit in mDirtyFlags and requests a rebind. executeBindings clears the
 * flags and rewrites all four views. This row has no click listeners.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import br.com.cyverex.passenger.drivermachine.BR;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel;

/**
 * Expressions: binding_1 View android:visibility="@{model.primeiro ? View.INVISIBLE : View.VISIBLE}";
 * imgItem android:src="@{model.getImgItem(imgItem)}";
 * binding_3 View android:visibility="@{model.ultimo ? View.INVISIBLE : View.VISIBLE}";
 * binding_4 TextView android:text="@{model.endereco}".
 */
public class DetalhesCorridaEnderecoRowBindingImpl extends DetalhesCorridaEnderecoRowBinding {
    // views
    private final View mboundView1;
    private final View mboundView3;
    private final TextView mboundView4;

    public DetalhesCorridaEnderecoRowBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills five slots from root; slot 2 is imgItem, which is handed to the base
        // class.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, null));
    }

    private DetalhesCorridaEnderecoRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The row has three local field ids, 0 to 2, one per LiveData read in executeBindings.
        super(bindingComponent, root, 3, (ImageView) bindings[2]);
        this.mboundView1 = (View) bindings[1];
        this.mboundView3 = (View) bindings[3];
        this.mboundView4 = (TextView) bindings[4];
        for (Object v : bindings) ((View) v).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is bit 4, above the three LiveData bits and the model bit 0x8; any nonzero
            // value makes the next pass rewrite every view.
            mDirtyFlags = 0x10L;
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
        if (BR.model == variableId) {
            setModel((DetalhesCorridaEnderecoViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setModel(DetalhesCorridaEnderecoViewModel model) {
        this.mModel = model;
        synchronized (this) {
            // Bit 3 marks the model; the rebind reads the new model's LiveData under the same ids.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // 0: model.endereco, 1: model.primeiro, 2: model.ultimo
        if (fieldId != BR._all) return false;
        synchronized (this) {
            // An ultimo change (id 2) sets 1L << 2 = 0x4.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    private <T> T valor(int localFieldId, LiveData<T> liveData) {
        updateLiveDataRegistration(localFieldId, liveData);
        return liveData != null ? liveData.getValue() : null;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are cleared before the reads, so a change during the pass sets its bit
            // again and brings another pass.
            mDirtyFlags = 0;
        }
        DetalhesCorridaEnderecoViewModel model = mModel;
        boolean m = model != null;
        String endereco = valor(0, m ? model.endereco : null);
        // safeUnbox reads a missing value as false, so with no model both edge views are VISIBLE
        // and the text is set to null.
        boolean primeiro = safeUnbox(valor(1, m ? model.primeiro : null));
        boolean ultimo = safeUnbox(valor(2, m ? model.ultimo : null));

        mboundView1.setVisibility(primeiro ? View.INVISIBLE : View.VISIBLE);
        ImageViewBindingAdapter.setImageDrawable(imgItem, m ? model.getImgItem(imgItem) : null);
        mboundView3.setVisibility(ultimo ? View.INVISIBLE : View.VISIBLE);
        TextViewBindingAdapter.setText(mboundView4, endereco);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
