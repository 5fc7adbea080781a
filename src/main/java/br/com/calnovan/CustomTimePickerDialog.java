package br.com.calnovan;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * TimePickerDialog com horario minimo: um horario anterior a setMin volta para o minimo.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private int minHour = -1;
    private int minMinute = -1;

    public CustomTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                                  int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }

    public void setMin(int hour, int minute) {
        minHour = hour;
        minMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute)) {
            // Dispara onTimeChanged de novo, ja no minimo
            updateTime(minHour, minMinute);
        }
    }
}
