/*
 * A DateSlider that only selects the defaultdateslider layout; both constructors forward their
 * arguments to the base unchanged.
 */
package br.com.cyverex.passenger.drivermachine.util.DateSlider;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;

import java.util.Calendar;

public class DefaultDateSlider extends DateSlider {

    public DefaultDateSlider(Context context, OnDateSetListener callback, Calendar time, Calendar tMin, Calendar tMax) {
        super(context, R.layout.defaultdateslider, callback, time, tMin, tMax);
    }

    public DefaultDateSlider(Context context, OnDateSetListener callback, Calendar time) {
        super(context, R.layout.defaultdateslider, callback, time);
    }
}
