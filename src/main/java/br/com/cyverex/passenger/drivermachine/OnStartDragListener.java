package br.com.cyverex.passenger.drivermachine;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Chamado quando a linha deve comecar a ser arrastada (toque na alca da linha).
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
