/*
 * A DateSlider that inflates the creditcarddateslider layout and, unlike the base, titles itself
 * with only the month name and year of the selected time.
 */
package br.com.cyverex.passenger.drivermachine.util.DateSlider;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;

import java.util.Calendar;

public class CreditCardDateSlider extends DateSlider{
    public CreditCardDateSlider(Context context, OnDateSetListener callback, Calendar time, Calendar tMin, Calendar tMax) {
        super(context, R.layout.creditcarddateslider, callback, time, tMin, tMax);
    }

    public CreditCardDateSlider(Context context, OnDateSetListener callback, Calendar time) {
        super(context, R.layout.creditcarddateslider, callback, time);
    }

    @Override
    protected void setTitle() {

        if (mTitleText != null) {
            Calendar time = getTime();
            // Both %tB and %tY read the same Calendar, so the title is the localized
            // dateSliderTitle text, a colon, the full month name, then the four-digit year.
            mTitleText.setText( getContext().getString(R.string.dateSliderTitle) + String.format( ": %tB %tY", time, time));
        }
    }
}
