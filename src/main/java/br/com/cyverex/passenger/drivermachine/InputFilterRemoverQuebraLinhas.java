/*
 * Input filter that drops the whole inserted text when it contains any line feed or carriage
 * return, so pasting "ab\ncd" inserts nothing; returning null accepts other input unchanged.
 */
package br.com.cyverex.passenger.drivermachine;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterRemoverQuebraLinhas implements InputFilter  {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (source.charAt(i) == '\n' || source.charAt(i) == '\r') {
                return "";
            }
        }
        return null;
    }

}
