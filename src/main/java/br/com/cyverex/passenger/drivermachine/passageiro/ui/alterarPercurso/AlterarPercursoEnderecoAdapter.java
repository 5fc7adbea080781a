/*
 * Shows the route's addresses as draggable rows and keeps the caller's list in step with
 * reordering and removal. Each bind builds a fresh row view model from the address, its position,
 * the list size, a click handler and one drag-mode LiveData that every row shares. A down touch on
 * a row's move handle starts the drag through the listener. The touch helper callback then calls
 * onItemMove, onItemDismiss and onTouchReleased, which change the list in place and notify the
 * RecyclerView. The list reference is kept as passed, so the caller sees each swap and removal.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import br.com.cyverex.passenger.drivermachine.ItemTouchHelperAdapter;
import br.com.cyverex.passenger.drivermachine.OnStartDragListener;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.SimpleItemTouchHelperCallback;
import br.com.cyverex.passenger.drivermachine.databinding.AlterarPercursoEnderecoRowBinding;
import br.com.cyverex.passenger.drivermachine.obj.telas.SolicitacaoEnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.BaseDataBindingAdapter;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.BaseDataBindingViewHolder;

import java.util.Collections;
import java.util.LinkedList;

public class AlterarPercursoEnderecoAdapter extends BaseDataBindingAdapter implements ItemTouchHelperAdapter, SimpleItemTouchHelperCallback.OnTouchCallback {
    /**
     * Set on every row binding so LiveData used in the row layout is observed; when null, rows are
     * bound without it.
     */
    private LifecycleOwner owner;
    private LinkedList<SolicitacaoEnderecoObj> enderecos;
    private AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler;
    private final OnStartDragListener onStartDraglistener;
    /**
     * Starts false, and every row view model holds this same object, so one postValue updates
     * every bound row.
     */
    MutableLiveData<Boolean> dragMode;


    public AlterarPercursoEnderecoAdapter(LifecycleOwner owner,
                                          LinkedList<SolicitacaoEnderecoObj> enderecos,
                                          AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler,
                                          OnStartDragListener onStartDraglistener) {
        this.owner = owner;
        this.enderecos = enderecos;
        this.onClickAlterarEnderecoHandler = onClickAlterarEnderecoHandler;
        this.onStartDraglistener = onStartDraglistener;

        dragMode = new MutableLiveData<>(false);
    }

    @Override
    protected Object getObjForPosition(int position) {
        if (enderecos != null && position < enderecos.size()) {
            // Index and size are captured now, so after a move or removal a row shows stale values
            // until it is bound again.
            return new AlterarPercursoEnderecoViewModel(enderecos.get(position),position,enderecos.size(), dragMode, onClickAlterarEnderecoHandler);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseDataBindingViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);

        if (owner != null) {
            holder.binding.setLifecycleOwner(owner);
        }

        ((AlterarPercursoEnderecoRowBinding) holder.binding).imgMoverItem.setOnTouchListener((view, motionEvent) -> {
            // Starting the drag on the first down touch lets the handle drag at once; returning
            // false leaves the event for other listeners.
            int action = MotionEventCompat.getActionMasked(motionEvent);
            if (action == MotionEvent.ACTION_DOWN) {
                onStartDraglistener.onStartDrag(holder);
            }

            return false;
        });
    }

    @Override
    protected int getLayoutIdForPosition(int position) {
        if (enderecos != null && position < enderecos.size()) {
            return R.layout.alterar_percurso_endereco_row;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (enderecos != null) {
            return enderecos.size();
        }
        return 0;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only the target row's editable flag is checked; a move onto a non-editable row is
        // dropped and the list stays as it was.
        if (!enderecos.get(toPosition).isEditavel()) {
            return;
        }
        // Adjacent swaps carry the item one slot per step: moving 1 to 3 swaps (1,2) then (2,3),
        // so the item lands at 3 and the old 2 and 3 shift to 1 and 2, the same shape
        // notifyItemMoved describes.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(enderecos, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(enderecos, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        enderecos.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onTouchReleased(int action) {
        // On release, after 300 ms on the main thread, drag mode is cleared and every row is
        // rebound, which refreshes the index-based icons and actions. Any other
        // action turns drag mode on.
        if (action == MotionEvent.ACTION_UP) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                dragMode.postValue(false);
                notifyDataSetChanged();
            }, 300);
        } else {
            // postValue may be called from any thread, and the value reaches observers on the main
            // thread later.
            dragMode.postValue(true);
        }

    }
}
