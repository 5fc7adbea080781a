/*
 * Extends CustomTextWatcher, handing the before and on text-change events straight to it and
 * applying Util.aplicarMascaraTelefone to the edited text after each change.
 */
package br.com.calnovan;

import android.graphics.Typeface;
import android.text.Editable;
import android.widget.EditText;

import br.com.cyverex.passenger.drivermachine.util.Util;

public class PhoneTextWatcher extends CustomTextWatcher {

    public PhoneTextWatcher(EditText editText, Typeface regularTypeFace,
                            Typeface boldTypeFace) {
        super(editText, regularTypeFace, boldTypeFace);
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count,
                                  int after) {
        super.beforeTextChanged(sequence, start, count, after);

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        super.onTextChanged(sequence, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable edt) {
        super.afterTextChanged(edt);
        // Runs after the superclass handling, so it works on the text as left by that handling.
        Util.aplicarMascaraTelefone(edt);
    }

}
