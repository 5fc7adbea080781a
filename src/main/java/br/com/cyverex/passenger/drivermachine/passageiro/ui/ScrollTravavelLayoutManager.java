package br.com.cyverex.passenger.drivermachine.passageiro.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose horizontal and vertical scrolling can each be switched off at run
 * time. Both flags start on. An axis scrolls only when its flag is on and the base class allows it
 * for the orientation.
 */
public class ScrollTravavelLayoutManager extends LinearLayoutManager {
    private boolean scrollAtivoX = true;
    private boolean scrollAtivoY = true;

    public ScrollTravavelLayoutManager(Context context) {
        super(context);
    }

    public void setScrollAtivoX(boolean scrollAtivoX) {
        this.scrollAtivoX = scrollAtivoX;
    }

    public void setScrollAtivoY(boolean scrollAtivoY) {
        this.scrollAtivoY = scrollAtivoY;
    }

    @Override
    public boolean canScrollVertically() {
        return this.scrollAtivoY && super.canScrollVertically();
    }
    @Override
    public boolean canScrollHorizontally() {
        return this.scrollAtivoX && super.canScrollHorizontally();
    }
}
