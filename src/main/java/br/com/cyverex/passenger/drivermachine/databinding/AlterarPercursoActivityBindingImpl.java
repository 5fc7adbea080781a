/*
 * Binds the route change screen: txtDescricao gets viewmodel.getDescricao(txtDescricao), and the
 * Button in slot 2 calls onClickSalvar. There are no observable fields, so only two dirty bits
 * exist: bit 0 for the viewmodel and bit 1 for invalidateAll. The description is therefore
 * recomputed only when the view model is set or everything is invalidated, not when data behind
 * getDescricao changes.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.BR;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel;

/**
 * Expressions: txtDescricao (binding_1) android:text="@{viewmodel.getDescricao(txtDescricao)}";
 * binding_2 Button android:onClick="@{(v) -> viewmodel.onClickSalvar(v)}".
 */
public class AlterarPercursoActivityBindingImpl extends AlterarPercursoActivityBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.listEnderecos, 3);
        sViewsWithIds.put(R.id.btnBackHeader, 4);
        sViewsWithIds.put(R.id.txtHeader, 5);
    }

    public AlterarPercursoActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The bindings array has 6 slots, 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private AlterarPercursoActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields; txtDescricao (slot 1) is both an exposed field and the view with the
        // text expression.
        super(bindingComponent, root, 0, (Button) bindings[4], (RecyclerView) bindings[3],
                (TextView) bindings[1], (TextView) bindings[5]);
        for (Object v : bindings) ((View) v).setTag(null);
        setRootTag(root);
        // listeners
        ((Button) bindings[2]).setOnClickListener(v -> {
            if (mViewmodel != null) mViewmodel.onClickSalvar(v);
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is bit 1, distinct from the viewmodel bit 0x1.
            mDirtyFlags = 0x2L;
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
            setViewmodel((AlterarPercursoViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewmodel(AlterarPercursoViewModel viewmodel) {
        this.mViewmodel = viewmodel;
        synchronized (this) {
            // Bit 0 marks the viewmodel as changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    /**
     * Nothing is registered for observation, so every change is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // getDescricao receives the TextView itself; with no view model the text is cleared to
        // null.
        TextViewBindingAdapter.setText(txtDescricao, mViewmodel != null ? mViewmodel.getDescricao(txtDescricao) : null);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
