/*
 * Formats an EditText as a date while the user types, showing the digits over an underscore mask
 * with slashes. onTextChanged reduces the text to digits and writes back one of two things: the
 * partly filled mask, or, once enough digits are in, the fields rebuilt through the dataDiaMesAno
 * string resource. It then moves the cursor past the slashes it inserted.
 */
package br.com.calnovan;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.cyverex.passenger.drivermachine.R;

import java.util.Calendar;

public class DataTextWatcher implements TextWatcher {
    private static final String DIA = "dd";
    private static final String MES = "MM";
    private static final String ANO = "yy";
    private static final String MASCARA = "__/__/__";

    private Context ctx;
    private String formato;
    /**
     * Last text written by this watcher; input equal to it is ignored, so the change caused by its
     * own setText does not recurse.
     */
    private String textoAtual = "";
    /**
     * Start and end offsets of day, month and year within the digit-only text, found where "dd",
     * "MM" and "yy" land in the resource with its slashes removed.
     */
    private int d1, d2;
    private int m1, m2;
    private int a1, a2;


    private Calendar calendar;
    private EditText editText;

    public DataTextWatcher(Context ctx, EditText editText) {
        this.ctx = ctx;
        this.formato = ctx.getString(R.string.dataDiaMesAno
                , DIA, MES, ANO)
                .replaceAll("/", "");

        this.d1 = formato.indexOf(DIA);
        this.d2 = d1 + 2;
        this.m1 = formato.indexOf(MES);
        this.m2 = m1 + 2;
        this.a1 = formato.indexOf(ANO);
        this.a2 = a1 + 2;
        this.calendar = Calendar.getInstance();
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().equals(textoAtual)) {
            // Keeps digits only: every non-digit and every dot is removed, so underscores and
            // slashes vanish.
            String cleanString = s.toString().replaceAll("[^\\d.]|\\.", "");
            String cleanStringAtual = textoAtual.replaceAll("[^\\d.]|\\.", "");

            int lengthBefore = cleanString.length();
            int lengthAfter = lengthBefore;

            // Account for the slashes inserted before the cursor
            for(int pos=2; pos<=lengthBefore && pos<6; pos+=2){
                lengthAfter ++;
            }

            // Unchanged digits mean only a slash or underscore was deleted, so the cursor steps
            // back one; deleting the second slash of "12/03/__" gives 4 + 2 - 1 = 5.
            if (cleanString.equals(cleanStringAtual)){
                lengthAfter --;
            }

            int newCursor = Math.max(lengthAfter, 0);

            String ddMMyyStr = cleanString;
            if (ddMMyyStr.length() < formato.length()) {
                if (ddMMyyStr.length() >= 5) {
                    ddMMyyStr = ddMMyyStr.substring(0, 2) + "/" + ddMMyyStr.substring(2, 4) + "/" + ddMMyyStr
                            .substring(4);
                } else if (ddMMyyStr.length() >= 3) {
                    ddMMyyStr = ddMMyyStr.substring(0, 2) + "/" + ddMMyyStr.substring(2);
                }
                // Pads with the rest of the mask, so "1203" becomes "12/03" and then "12/03/__".
                ddMMyyStr += MASCARA.substring(ddMMyyStr.length());
            } else {
                // Reached only with at least as many digits as formato has characters; digits
                // beyond the field offsets are dropped.
                int dia = Integer.parseInt(ddMMyyStr.substring(d1, d2));
                int mes = Integer.parseInt(ddMMyyStr.substring(m1, m2));
                int ano = Integer.parseInt(ddMMyyStr.substring(a1, a2));
                String diaStr = String.format("%02d", dia);
                String mesStr = String.format("%02d", mes);
                String anoStr = String.format("%02d", ano);

                ddMMyyStr = ctx.getString(R.string.dataDiaMesAno, diaStr, mesStr, anoStr);
            }
            textoAtual = ddMMyyStr;
            editText.setText(ddMMyyStr);
            editText.setSelection(Math.min(newCursor, textoAtual.length()));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
