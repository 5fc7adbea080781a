/*
 * A DateSlider over the datetimeslider layout that snaps the selected minute down to a multiple of
 * TimeLabeler.MINUTEINTERVAL. It also titles itself with the agendamentoPara text and a
 * day/month/year hour:minute stamp.
 */
package br.com.cyverex.passenger.drivermachine.util.DateSlider;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.DateSlider.labeler.TimeLabeler;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider{

    public DateTimeSlider(Context context, OnDateSetListener callback,
                          Calendar time) {
        this(context, callback, time, null, null);
    }
    
    public DateTimeSlider(Context context, OnDateSetListener callback,
                          Calendar time, Calendar tMin, Calendar tMax) {
        
        super(context, R.layout.datetimeslider, callback, time, tMin, tMax);
    }

    @Override
    protected Calendar getTime() {

        Calendar time = mContainer.getTime();

        // Integer division truncates the minute down to the interval grid; with an interval of 15,
        // minute 37 gives 37 / 15 = 2, then 2 * 15 = 30.
        time.set(Calendar.MINUTE, ( time.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL) * TimeLabeler.MINUTEINTERVAL);

        return time;
    }

    @Override
    protected void setTitle() {

        if (mTitleText != null) {

            Calendar time = getTime();

            // The minute is printed through %02d with its own int rather than %tM, so a rounded 5
            // shows as 05 next to the 24-hour %tH.
            int minutes = ( time.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL) * TimeLabeler.MINUTEINTERVAL;

            mTitleText.setText(String.format(getContext().getString(R.string.agendamentoPara) + " %td/%tm/%tY %tH:%02d",
                    time, time, time, time, minutes));
        }
    }
}
