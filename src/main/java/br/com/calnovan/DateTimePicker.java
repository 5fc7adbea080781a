/*
 * Asks for a date and then a time through two chained dialogs and returns them as one Date.
 * showDialog loads the initial time into a shared Calendar and opens the date dialog. Its listener
 * writes the chosen day and opens the time dialog, whose listener writes hour and minute and
 * passes the Calendar's time to OnDateResultCallback.onDateSelected. Cancelling either dialog
 * calls onCancel. The initial time is the earliest selectable date, and also the lower bound
 * passed to the time dialog when the initial day is kept.
 */
package br.com.calnovan;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.TimePicker;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker {

    /**
     * Callback for when date and time are selected
     */
    public interface OnDateResultCallback {
        /**
         * On date and time selected
         *
         * @param date the selected date, which will also have the time set
         */
        public void onDateSelected(Date date);

        /**
         * On selection of date time cancelled
         */
        public void onCancel();
    }

    private Context mContext;
    private OnDateResultCallback mCallback;

    /**
     * Initial time in milliseconds, reloaded into mCalendar on every showDialog call.
     */
    private long mTime;
    private DatePickerDialog mDatePickerDialog;
    private CustomTimePickerDialog mTimePickerDialog;
    /**
     * Shared by both dialogs: the date listener sets year, month and day, and the time listener
     * then sets hour and minute, so seconds and milliseconds remain those of mTime.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    private DatePickerDialog.OnDateSetListener onDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Read before the set calls, so these hold the date mCalendar had before this
            // selection, which after showDialog is the day of mTime.
            final int oldYear = mCalendar.get(Calendar.YEAR);
            final int oldMonth = mCalendar.get(Calendar.MONTH);
            final int oldDay = mCalendar.get(Calendar.DATE);
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DATE, day);

            // Compared by day, month and year against the initial time. When they match, the time
            // picker also gets a lower bound.
            final boolean isToday = day == oldDay &&
                    month == oldMonth && year == oldYear;
            // Hour and minute in mCalendar are still those of mTime here, so the time dialog opens
            // at them.
            showTimePicker(isToday);
        }
    };

    private DialogInterface.OnCancelListener onCancelListener =
            new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Runs when the date dialog is cancelled, for example with the back key, before any
            // time is chosen.
            mCallback.onCancel();
        }
    };

    private DialogInterface.OnCancelListener onTimeCancelListener =
            new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            mCallback.onCancel();
        }
    };

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            mCalendar.set(Calendar.HOUR_OF_DAY, hour);
            mCalendar.set(Calendar.MINUTE, minute);
            // The Date handed out combines the picked day with the picked hour and minute.
            mCallback.onDateSelected(mCalendar.getTime());
        }
    };

    /**
     * Creates a new object intended to show a date and time dialog
     *
     * @param context context on which to show the dialog
     * @param time current time to have on the date picker
     * @param callback instance containing callback methods
     */
    public DateTimePicker(Context context, long time, OnDateResultCallback callback) {
        mContext = context;
        mCallback = callback;
        mTime = time;
    }

    /**
     * Shows the date dialog, followed by the time dialog
     */
    public void showDialog() {
        // Resetting here makes a repeated call start again from the initial time instead of the
        // previous selection.
        mCalendar.setTimeInMillis(mTime);

        // Closes any dialogs left from an earlier call before new ones replace the references.
        dismiss();
        showDatePicker();
    }

    private void showDatePicker() {
        mDatePickerDialog = new DatePickerDialog(mContext, R.style.CustomDialog, onDateSetListener,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
        // mCalendar still equals mTime at this point, so days before the initial one cannot be
        // picked.
        mDatePickerDialog.getDatePicker().setMinDate(mCalendar.getTimeInMillis());
        mDatePickerDialog.setOnCancelListener(onCancelListener);
        mDatePickerDialog.show();

        // getButton returns the dialog's buttons only once it has been shown, so coloring comes
        // after show().
        mDatePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(StyleUtil.getThemeColorPrimary(mContext));
        mDatePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(StyleUtil.getThemeColorPrimary(mContext));
        // Below Lollipop, the negative button gets a click listener that calls onCancel directly.
        // A button click dismisses the dialog rather than cancelling it, so the cancel listener
        // would not run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                    mContext.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCallback.onCancel();
                        }
                    });
        }
    }

    private void showTimePicker(boolean isToday) {
        mTimePickerDialog = new CustomTimePickerDialog(mContext, R.style.CustomDialog
                , onTimeSetListener, mCalendar.get(Calendar.HOUR_OF_DAY)
                , mCalendar.get(Calendar.MINUTE), true);
        // When the initial day was kept, setMin receives the initial hour and minute, for example
        // 14:30 when mTime falls at 14:30 that day.
        if (isToday) {
            mTimePickerDialog.setMin(mCalendar.get(Calendar.HOUR_OF_DAY)
                    , mCalendar.get(Calendar.MINUTE));
        }
        mTimePickerDialog.setOnCancelListener(onTimeCancelListener);
        mTimePickerDialog.show();
        mTimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(StyleUtil.getThemeColorPrimary(mContext));
        mTimePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(StyleUtil.getThemeColorPrimary(mContext));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mTimePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                    mContext.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCallback.onCancel();
                        }
                    });
        }
    }

    /**
     * Dismisses the date and time dialogs if they are shown
     */
    public void dismiss() {
        // Each dialog is created only when first shown, so either may still be null.
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }
        if (mTimePickerDialog != null) {
            mTimePickerDialog.dismiss();
        }
    }

}
