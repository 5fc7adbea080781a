/*
 * Text view that, when more than one line is allowed, cuts overflowing text in the middle and puts
 * three dots there. After the normal measure pass it counts how many characters the layout shows
 * within the line limit. If the text is longer, it replaces the text with a middle-trimmed copy of
 * exactly that length.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.cyverex.passenger.drivermachine.util.CrashUtil;

public class MiddleEllipsizeTextView extends AppCompatTextView {
    private final String RETICENCIAS = "...";
    private final int RETICENCIAS_LENGTH = 3;

    public MiddleEllipsizeTextView(Context context) {
        super(context);
    }

    public MiddleEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleEllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Single-line views are left as they are.
        if (getMaxLines() > 1) {
            int stringLength = getText().length();

            int visibleLength = getVisibleLength();

            if(stringLength > visibleLength) {
                // Room is kept for the three dots: with 20 visible characters, 17 original ones
                // stay, so the new text is 20 long.
                String newTitle = smartTrim(getText().toString(), visibleLength - RETICENCIAS_LENGTH);
                setText(newTitle);
            }
        }
    }

    private String smartTrim(String text, int finalNumOfChars) {
        if (text == null) return null;

        // A target below 1, or text that already fits, comes back unchanged.
        if (finalNumOfChars < 1) return text;

        if (text.length() <= finalNumOfChars) return text;

        //Truncar e dividir resto para ambos os lados
        if (finalNumOfChars == 1) return text.charAt(0) + RETICENCIAS;
        // dif is how many characters to drop, taken around the middle. For 10 characters kept to
        // 6: dif is 4 and primeiraParte is 5, so the cut runs from 3 to 7, giving text[0..3) +
        // dots + text[7..10).
        int dif = text.length() - finalNumOfChars;

        int primeiraParte = (int)(Math.ceil((text.length() / 2f)));
        int segundaParte = dif - (int)(Math.ceil((dif / 2f)));

        return text.substring(0, primeiraParte - (int)(Math.ceil((dif / 2f)))) + RETICENCIAS + text.substring(primeiraParte + segundaParte);
    }

    private int getVisibleLength() {
        int lineStart = getLayout().getLineStart(0);
        int lineEnd;

        int endLineIndex = getMaxLines();
        // Uses the last shown line, never past getMaxLines. With a maximum of 3 and 5 laid-out
        // lines, the end of the third line is read.
        if(getLineCount() < getMaxLines()){
            endLineIndex = getLineCount();
        }

        try {
            lineEnd = getLayout().getLineEnd(endLineIndex - 1);
        } catch (Exception e) {
            CrashUtil.logException(new Exception("Falha ao obter LineEnd: "+e));
            CrashUtil.log("MaxLines: " + getMaxLines());
            CrashUtil.log("LineCount: " + getLineCount());
            CrashUtil.log("Texto: " + getText().toString());
            // On failure the full length is returned, so onMeasure finds nothing to trim.
            return getText().toString().length();
        }

        return getText().toString().substring(lineStart, lineEnd).length();
    }
}
