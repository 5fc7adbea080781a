/*
 * Shows a full-screen modal built from the PassosModalObj in the intent: a title, one numbered row
 * per step and up to two action buttons. onCreate reads the extra, inflates a row per step into
 * layPassos and wires each button to responder. responder sets RESULT_OK with one boolean extra
 * named after the pressed action, then closes. The back arrow and the system back both go through
 * fechar, which finishes without calling setResult, so the caller gets the default canceled result
 * with no data.
 */
package br.com.cyverex.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.obj.PassosModalObj;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

/**
 * Modal de tela cheia com passos numerados (PassosModalObj em DADOS_ALIMENTAR_TELA) e duas acoes.
 * A acao escolhida volta como PRESSIONOU_ACAO_POSITIVA ou PRESSIONOU_ACAO_NEGATIVA = true;
 * fechar ou voltar nao devolve dados.
 */
public class PassosFullScreenModalActivity extends BaseFragmentActivity {

    public static final String DADOS_ALIMENTAR_TELA = "DADOS_ALIMENTAR_TELA";
    public static final String PRESSIONOU_ACAO_POSITIVA = "PRESSIONOU_ACAO_POSITIVA";
    public static final String PRESSIONOU_ACAO_NEGATIVA = "PRESSIONOU_ACAO_NEGATIVA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passos_full_screen_modal);

        // A missing extra falls back to a freshly built PassosModalObj, so the screen is filled
        // from that object's defaults instead of failing on null.
        PassosModalObj obj = (PassosModalObj) getIntent().getSerializableExtra(DADOS_ALIMENTAR_TELA);
        if (obj == null) {
            obj = new PassosModalObj();
        }
        ((TextView) findViewById(R.id.layModalTitle)).setText(obj.getTitulo());

        LinearLayout layPassos = findViewById(R.id.layPassos);
        // Numbering starts at 1 and follows the order of getPassos(); three steps show 1, 2 and 3.
        int numero = 1;
        for (PassosModalObj.Passo passo : obj.getPassos()) {
            // Inflating with attachToRoot false keeps the parent's layout params without attaching
            // the row, which addView does after the texts are set.
            View linha = getLayoutInflater().inflate(R.layout.item_etapa_instrucao, layPassos, false);
            ((TextView) linha.findViewById(R.id.txtItem)).setText(String.valueOf(numero++));
            // O subtitulo, quando ha, vai na linha de baixo
            String texto = passo.getTitulo();
            if (!Util.ehVazio(passo.getSubtitulo())) {
                texto += "\n" + passo.getSubtitulo();
            }
            ((TextView) linha.findViewById(R.id.txtDescricao)).setText(texto);
            layPassos.addView(linha);
        }

        Button btnAcaoPositiva = findViewById(R.id.btnAcaoPositiva);
        btnAcaoPositiva.setText(obj.getAcaoPositivaTitulo());
        StyleUtil.drawThemeColoredButton(this, btnAcaoPositiva);
        btnAcaoPositiva.setOnClickListener(v -> responder(PRESSIONOU_ACAO_POSITIVA));

        Button btnAcaoNegativa = findViewById(R.id.btnAcaoNegativa);
        btnAcaoNegativa.setText(obj.getAcaoNegativaTitulo());
        // An empty negative title hides the button, so a modal with one action shows only the
        // positive button.
        btnAcaoNegativa.setVisibility(Util.ehVazio(obj.getAcaoNegativaTitulo()) ? View.GONE : View.VISIBLE);
        btnAcaoNegativa.setOnClickListener(v -> responder(PRESSIONOU_ACAO_NEGATIVA));

        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> fechar());
    }

    private void responder(String acao) {
        Intent resultado = new Intent();
        // Only the pressed key is put, so the caller reads whichever of the two extras is true;
        // the other is simply absent.
        resultado.putExtra(acao, true);
        setResult(RESULT_OK, resultado);
        fechar();
    }

    @Override
    public void onBackPressed() {
        fechar();
    }

    private void fechar() {
        finish();
        // Called right after finish so the exit uses the fade-out instead of the default
        // animation.
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }
}
