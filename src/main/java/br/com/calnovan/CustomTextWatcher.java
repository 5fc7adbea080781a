/*
 * Restyles one EditText after every edit. The two other TextWatcher callbacks are empty, so all
 * the work happens in afterTextChanged, which reads only the length of the new text.
 */
package br.com.calnovan;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Troca a fonte do campo: regularTypeFace enquanto vazio (a dica aparece), boldTypeFace quando ha
 * texto.
 */
public class CustomTextWatcher implements TextWatcher {

    private final EditText editText;
    private final Typeface regularTypeFace;
    private final Typeface boldTypeFace;

    public CustomTextWatcher(EditText editText, Typeface regularTypeFace, Typeface boldTypeFace) {
        this.editText = editText;
        this.regularTypeFace = regularTypeFace;
        this.boldTypeFace = boldTypeFace;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable edt) {
        // Length zero, for example after deleting the last character, gives the regular face; any
        // length above zero, even a single space, gives bold.
        editText.setTypeface(edt.length() == 0 ? regularTypeFace : boldTypeFace);
    }
}
