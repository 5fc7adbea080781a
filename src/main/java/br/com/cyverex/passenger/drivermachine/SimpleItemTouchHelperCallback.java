/*
 * Connects ItemTouchHelper to an adapter: a drag calls adapter.onItemMove and a swipe calls
 * adapter.onItemDismiss, both with the view holders' adapter positions. Every row can be dragged
 * up or down and swiped to either side. setAllowSwipe and setAllowLongPressDrag only decide
 * whether the helper starts those gestures on its own. An optional OnTouchCallback hears
 * ACTION_DOWN when a drag starts and ACTION_UP whenever a selected row is released.
 */
package br.com.cyverex.passenger.drivermachine;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Liga o ItemTouchHelper ao adapter: arrastar move a linha (onItemMove) e deslizar a remove
 * (onItemDismiss). Deslizar e o toque longo podem ser desligados.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Recebe MotionEvent.ACTION_DOWN quando o arraste comeca e ACTION_UP quando a linha e solta.
     */
    public interface OnTouchCallback {
        void onTouchReleased(int action);
    }

    private final ItemTouchHelperAdapter adapter;
    private boolean allowSwipe = true;
    /**
     * With this false a drag starts only when code calls ItemTouchHelper.startDrag for the row.
     */
    private boolean allowLongPressDrag = true;
    private OnTouchCallback onTouchCallback;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAllowSwipe(boolean allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    public void setAllowLongPressDrag(boolean allowLongPressDrag) {
        this.allowLongPressDrag = allowLongPressDrag;
    }

    public void setOnTouchCallback(OnTouchCallback onTouchCallback) {
        this.onTouchCallback = onTouchCallback;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return allowLongPressDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return allowSwipe;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The same flags apply to every row: vertical drag and horizontal swipe, with START and
        // END following the layout direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was applied, so it keeps the drag going
        // from the target's position.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is ignored: a swipe to either side removes the row.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The helper also calls this with ACTION_STATE_SWIPE and, on release, ACTION_STATE_IDLE;
        // only a drag start is reported, so a swipe produces an ACTION_UP with no ACTION_DOWN
        // before it.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && onTouchCallback != null) {
            onTouchCallback.onTouchReleased(MotionEvent.ACTION_DOWN);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A linha foi solta (fim do arraste ou do deslize)
        if (onTouchCallback != null) {
            onTouchCallback.onTouchReleased(MotionEvent.ACTION_UP);
        }
    }
}
