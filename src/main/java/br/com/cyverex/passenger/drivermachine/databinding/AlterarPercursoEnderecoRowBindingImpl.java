/*
 * Keeps one address row in step with an AlterarPercursoEnderecoViewModel. Setting the model, or a
 * change in any of its five LiveData, sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then clears the flags, registers the LiveData again and rewrites every view from
 * the current values. Clicks on the address text and on the action icon go to the model read at
 * click time. mDirtyFlags is shared by these paths and read or written under synchronized(this).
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
import br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel;

/**
 * Expressions: binding_1 View android:visibility="@{model.primeiro ? View.INVISIBLE : View.VISIBLE}";
 * imgItem android:src="@{model.getImgItem(imgItem)}";
 * binding_3 View android:visibility="@{model.ultimo ? View.INVISIBLE : View.VISIBLE}";
 * binding_4 TextView android:text="@{model.endereco}", android:enabled="@{model.podeEditar}",
 * android:onClick="@{(v) -> model.onClickEndereco(v)}";
 * imgAcaoItem android:src="@{model.getImgAcaoItem(imgAcaoItem)}",
 * android:visibility="@{model.getExibirAcaoItem(imgAcaoItem)}" (again on each model.dragMode change),
 * android:onClick="@{(v) -> model.onClickAcao(v)}";
 * imgMoverItem android:visibility="@{model.getExibirMoverItem(imgMoverItem)}".
 */
public class AlterarPercursoEnderecoRowBindingImpl extends AlterarPercursoEnderecoRowBinding {
    // views
    private final View mboundView1;
    private final View mboundView3;
    private final TextView mboundView4;

    public AlterarPercursoEnderecoRowBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, null));
    }

    private AlterarPercursoEnderecoRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The row has five local field ids, 0 to 4, one per model LiveData; slots 5, 2 and 6 are
        // the image views held by the base class.
        super(bindingComponent, root, 5, (ImageView) bindings[5], (ImageView) bindings[2], (ImageView) bindings[6]);
        this.mboundView1 = (View) bindings[1];
        this.mboundView3 = (View) bindings[3];
        this.mboundView4 = (TextView) bindings[4];
        // The tags used to locate the views are cleared, and the root is then tagged so the view
        // can be traced back to this binding.
        for (Object v : bindings) ((View) v).setTag(null);
        setRootTag(root);
        // listeners
        mboundView4.setOnClickListener(v -> {
            // mModel is read on each click, so replacing the model needs no new listener, and a
            // click with no model does nothing.
            if (mModel != null) mModel.onClickEndereco(v);
        });
        imgAcaoItem.setOnClickListener(v -> {
            if (mModel != null) mModel.onClickAcao(v);
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is bit 6, above the five LiveData bits and the model bit 0x20; any nonzero
            // value makes the next pass rewrite every view.
            mDirtyFlags = 0x40L;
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
            setModel((AlterarPercursoEnderecoViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setModel(AlterarPercursoEnderecoViewModel model) {
        this.mModel = model;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // 0: model.endereco, 1: model.primeiro, 2: model.ultimo, 3: model.podeEditar, 4: model.dragMode
        if (fieldId != BR._all) return false;
        synchronized (this) {
            // Each LiveData owns one bit: a dragMode change (id 4) sets 1L << 4 = 0x10, and
            // returning true asks for a rebind.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    private <T> T valor(int localFieldId, LiveData<T> liveData) {
        // Registers liveData under localFieldId so its changes reach onFieldChange with that id;
        // with no LiveData the result is null.
        updateLiveDataRegistration(localFieldId, liveData);
        return liveData != null ? liveData.getValue() : null;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags are cleared before the values are read, so a change that lands during the pass
            // sets its bit again and brings another pass.
            mDirtyFlags = 0;
        }
        AlterarPercursoEnderecoViewModel model = mModel;
        boolean m = model != null;
        String endereco = valor(0, m ? model.endereco : null);
        // safeUnbox reads a missing value as false, so with no model both edge views are VISIBLE
        // and the address text is disabled.
        boolean primeiro = safeUnbox(valor(1, m ? model.primeiro : null));
        boolean ultimo = safeUnbox(valor(2, m ? model.ultimo : null));
        boolean podeEditar = safeUnbox(valor(3, m ? model.podeEditar : null));
        // The dragMode value is not used here; reading it keeps it registered, so a change reruns
        // the getExibir calls below.
        valor(4, m ? model.dragMode : null);

        mboundView1.setVisibility(primeiro ? View.INVISIBLE : View.VISIBLE);
        ImageViewBindingAdapter.setImageDrawable(imgItem, m ? model.getImgItem(imgItem) : null);
        mboundView3.setVisibility(ultimo ? View.INVISIBLE : View.VISIBLE);
        TextViewBindingAdapter.setText(mboundView4, endereco);
        mboundView4.setEnabled(podeEditar);
        ImageViewBindingAdapter.setImageDrawable(imgAcaoItem, m ? model.getImgAcaoItem(imgAcaoItem) : null);
        // With no model, the fallback 0 equals View.VISIBLE.
        imgAcaoItem.setVisibility(m ? model.getExibirAcaoItem(imgAcaoItem) : 0);
        imgMoverItem.setVisibility(m ? model.getExibirMoverItem(imgMoverItem) : 0);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
