/*
 * Keeps a screen in step with thirteen DetalhesCorridaViewModel LiveData: status titles, an image,
 * several texts and the visibility of two buttons. Setting the view model, or any LiveData change,
 * sets a bit in mDirtyFlags and requests a rebind. executeBindings clears the flags, registers all
 * thirteen LiveData again in id order and rewrites every view. Five click listeners forward to the
 * view model read at click time, so they still work after the view model changes.
 */
package br.com.cyverex.passenger.drivermachine.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.BR;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel;

/**
 * Expressions (viewmodel.x): binding_1 text tituloStatusCorrida; binding_2 text
 * subtituloStatusCorrida; binding_3 ImageView src fotoTaxista, onClick onClickVerFoto; binding_4
 * text nomeTaxista; binding_5 text placaTaxista; binding_6 text avaliacaoTaxista; binding_7 onClick
 * onClickLigar; binding_8 text tituloBotaoMensagens, onClick onClickMensagens; binding_9
 * visibility "permiteAlterarPercurso ? View.VISIBLE : View.GONE", onClick onClickAlterarPercurso;
 * binding_10 text numeroSolicitacao; binding_11 text formaPagamento; binding_12 text valorEstimado
 * and strikeThrough="@{viewmodel.trajetoAlterado}" (DetalhesCorridaViewModel.strikeThrough);
 * binding_13 visibility "solicitacaoEmAndamento ? View.GONE : View.VISIBLE", onClick
 * onClickCancelar. Each onClick is "@{(v) -> viewmodel.onClickX(v)}".
 */
public class DetalhesCorridaFragmentBindingImpl extends DetalhesCorridaFragmentBinding {
    /**
     * Lists views that have an id but no expression; listEnderecos takes slot 14, past the bound
     * slots 1 to 13.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.listEnderecos, 14);
    }
    // views
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final ImageView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView5;
    private final TextView mboundView6;
    private final Button mboundView8;
    private final Button mboundView9;
    private final TextView mboundView10;
    private final TextView mboundView11;
    private final TextView mboundView12;
    private final Button mboundView13;

    public DetalhesCorridaFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // There are fifteen slots, of which the constructor below uses 1 to 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }

    private DetalhesCorridaFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The screen has thirteen local field ids, 0 to 12, one per LiveData in executeBindings.
        super(bindingComponent, root, 13, (RecyclerView) bindings[14]);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView3 = (ImageView) bindings[3];
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView8 = (Button) bindings[8];
        this.mboundView9 = (Button) bindings[9];
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView11 = (TextView) bindings[11];
        this.mboundView12 = (TextView) bindings[12];
        this.mboundView13 = (Button) bindings[13];
        for (Object v : bindings) ((View) v).setTag(null);
        setRootTag(root);
        // listeners
        mboundView3.setOnClickListener(v -> {
            // Each listener checks mViewmodel at click time, so a click with no view model does
            // nothing.
            if (mViewmodel != null) mViewmodel.onClickVerFoto(v);
        });
        ((Button) bindings[7]).setOnClickListener(v -> {
            if (mViewmodel != null) mViewmodel.onClickLigar(v);
        });
        mboundView8.setOnClickListener(v -> {
            if (mViewmodel != null) mViewmodel.onClickMensagens(v);
        });
        mboundView9.setOnClickListener(v -> {
            if (mViewmodel != null) mViewmodel.onClickAlterarPercurso(v);
        });
        mboundView13.setOnClickListener(v -> {
            if (mViewmodel != null) mViewmodel.onClickCancelar(v);
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4000 is bit 14, above the LiveData bits 0 to 12 and the view-model bit 0x2000; any
            // nonzero value makes the next pass rewrite every view.
            mDirtyFlags = 0x4000L;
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
        // Returns false for any other variable id, as only viewmodel is handled here.
        if (BR.viewmodel == variableId) {
            setViewmodel((DetalhesCorridaViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewmodel(DetalhesCorridaViewModel viewmodel) {
        this.mViewmodel = viewmodel;
        synchronized (this) {
            mDirtyFlags |= 0x2000L;
        }
        // Bit 13 marks the view model; notifyPropertyChanged reports the change to observers of
        // this binding before the rebind is requested.
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // 0..12: the view model's LiveData, in the order read in executeBindings
        if (fieldId != BR._all) return false;
        synchronized (this) {
            // A trajetoAlterado change (id 11) sets 1L << 11 = 0x800.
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
            // The flags are cleared before the reads, so a change landing during the pass sets its
            // bit again and schedules another pass.
            mDirtyFlags = 0;
        }
        DetalhesCorridaViewModel vm = mViewmodel;
        boolean m = vm != null;
        TextViewBindingAdapter.setText(mboundView1, valor(0, m ? vm.tituloStatusCorrida : null));
        TextViewBindingAdapter.setText(mboundView2, valor(1, m ? vm.subtituloStatusCorrida : null));
        // The Drawable from fotoTaxista goes straight to the image; with no view model it is null
        // and the image is cleared.
        ImageViewBindingAdapter.setImageDrawable(mboundView3, valor(2, m ? vm.fotoTaxista : null));
        TextViewBindingAdapter.setText(mboundView4, valor(3, m ? vm.nomeTaxista : null));
        TextViewBindingAdapter.setText(mboundView5, valor(4, m ? vm.placaTaxista : null));
        TextViewBindingAdapter.setText(mboundView6, valor(5, m ? vm.avaliacaoTaxista : null));
        TextViewBindingAdapter.setText(mboundView8, valor(6, m ? vm.tituloBotaoMensagens : null));
        // A missing value unboxes to false, so the button wired to onClickAlterarPercurso stays
        // GONE until permiteAlterarPercurso holds true.
        mboundView9.setVisibility(safeUnbox(valor(7, m ? vm.permiteAlterarPercurso : null)) ? View.VISIBLE : View.GONE);
        TextViewBindingAdapter.setText(mboundView10, valor(8, m ? vm.numeroSolicitacao : null));
        TextViewBindingAdapter.setText(mboundView11, valor(9, m ? vm.formaPagamento : null));
        TextViewBindingAdapter.setText(mboundView12, valor(10, m ? vm.valorEstimado : null));
        // Applied to the same view as valorEstimado, with a null trajetoAlterado read as false.
        DetalhesCorridaViewModel.strikeThrough(mboundView12, safeUnbox(valor(11, m ? vm.trajetoAlterado : null)));
        // This is the inverse rule: the button wired to onClickCancelar is VISIBLE unless
        // solicitacaoEmAndamento holds true, so with no view model it shows.
        mboundView13.setVisibility(safeUnbox(valor(12, m ? vm.solicitacaoEmAndamento : null)) ? View.GONE : View.VISIBLE);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
