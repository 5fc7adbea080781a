/*
 * Shows the privacy policy on the inherited terms-acceptance screen. It swaps the title,
 * description and acceptance label for privacy-policy strings and hides the item list and the
 * reading notice. The body is filled with HTML text from the launching intent or, when that is
 * absent, from the inherited current-terms object.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.cyverex.passenger.drivermachine.util.Util;

public class PoliticaPrivacidadeActivity extends TermosUsoPrivacidadeActivity {

    /**
     * Intent extra key under which a caller passes the privacy policy HTML; when it is absent, the
     * text comes from obterTermoAtualJson instead.
     */
    public static final String POLITICA_PRIVACIDADE_TEXTO = "POLITICA_PRIVACIDADE_TEXTO";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inicializarView();
    }

    private void inicializarView() {
        layModalTitle.setText(R.string.termos_politica_privacidade_titulo);

        txtDescricao.setText(R.string.politica_privacidade_aceite);
        txtAceitoTermos.setText(R.string.termos_de_uso_aceito_politica_privacidade);

        layItemList.setVisibility(View.GONE);
        txtImportanteLerPoliticaPrivacidade.setVisibility(View.GONE);

        Intent intent = getIntent();
        String politicaPrivacidadeTexto = intent.getStringExtra(POLITICA_PRIVACIDADE_TEXTO);
        // The shared current-terms instance is cleared once its policy text has been read, so this
        // fallback only uses the object that was present when the screen opened.
        if(politicaPrivacidadeTexto == null && obterTermoAtualJson != null){
            politicaPrivacidadeTexto = obterTermoAtualJson.getPolitica_privacidade();
            ObterTermoAtualObj.ObterTermoAtualJson.setInstance(null);
        }
        CharSequence textoFormatado = Util.getSpannedStringFromHtml(politicaPrivacidadeTexto);
        // If the HTML conversion returns null, the body is set to an empty string rather than
        // null.
        txtTermosDeUso.setText((textoFormatado != null) ? textoFormatado : "");
    }
}
