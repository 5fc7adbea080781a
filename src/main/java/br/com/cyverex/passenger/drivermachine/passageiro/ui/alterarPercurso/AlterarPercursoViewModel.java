/*
 * Screen-level view model for route editing: forwards the save click to a registered handler and
 * builds the warning text with one phrase in bold.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.lifecycle.ViewModel;

import br.com.cyverex.passenger.drivermachine.R;

public class AlterarPercursoViewModel extends ViewModel {

    public interface OnClickAlterarPercursoHandler {
        void onClickSalvar();
    }

    OnClickAlterarPercursoHandler onClickAlterarPercursoHandler;

    public void setOnClickAlterarPercursoHandler(OnClickAlterarPercursoHandler onClickAlterarPercursoHandler) {
        this.onClickAlterarPercursoHandler = onClickAlterarPercursoHandler;
    }

    /**
     * Before a handler is set, the click does nothing.
     */
    public void onClickSalvar(View view) {
        if (onClickAlterarPercursoHandler != null) {
            onClickAlterarPercursoHandler.onClickSalvar();
        }
    }

    public SpannableStringBuilder getDescricao(View view) {
        Context ctx = view.getContext();
        String aviso = ctx.getString(R.string.alterar_percurso_aviso);
        String bold = ctx.getString(R.string.alterar_percurso_aviso_bold);

        SpannableStringBuilder spannableString = new SpannableStringBuilder(aviso);

        // indexOf gives -1 when the bold phrase is missing from the warning, so the text comes
        // back plain; only the first occurrence is bolded.
        int posIniBold = aviso.indexOf(bold);
        if (posIniBold >= 0 && posIniBold < aviso.length()) {
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the phrase out of
            // the bold span.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), posIniBold, posIniBold + bold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
