/*
 * Callbacks for a list adapter to move an item between positions or dismiss one.
 */
package br.com.cyverex.passenger.drivermachine;

public interface ItemTouchHelperAdapter {
    public void onItemMove(int fromPosition, int toPosition);
    public void onItemDismiss(int position);
}
