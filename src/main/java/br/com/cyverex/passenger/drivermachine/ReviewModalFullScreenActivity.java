/*
 * Base for full-screen modals whose subclass fills layReviewModalMiddleContent and sets the title,
 * the button texts and a ReviewModalFullScreenAcoes handler through the setters. onCreate inflates
 * the shared layout and caches the views, and the setters write straight into those views, so they
 * only work after super.onCreate. Each of the three buttons forwards to the handler. The back
 * arrow and the system back call voltar(), and every close goes through voltar(Intent, boolean),
 * which picks the result code and plays the fade-out exit.
 */
package br.com.cyverex.passenger.drivermachine;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.util.StyleUtil;

/**
 * Modal de tela cheia com titulo, um conteudo central que a subclasse preenche
 * (layReviewModalMiddleContent) e tres botoes: colorido, transparente e sublinhado.
 */
public abstract class ReviewModalFullScreenActivity extends BaseFragmentActivity {

    /**
     * Protected so a subclass can add its own views to the middle area once super.onCreate has set
     * it.
     */
    protected ViewGroup layReviewModalMiddleContent;
    private TextView txtModalTitulo;
    private Button btnAcaoColorido;
    private Button btnAcaoTransparente;
    private TextView txtAcaoSublinhado;
    /**
     * The click lambdas read this field at click time, so the handler can be set or replaced any
     * time after onCreate.
     */
    private ReviewModalFullScreenAcoes acoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_modal_full_screen);

        layReviewModalMiddleContent = findViewById(R.id.layReviewModalMiddleContent);
        txtModalTitulo = findViewById(R.id.layModalTitle);
        btnAcaoColorido = findViewById(R.id.btnAcaoColorido);
        btnAcaoTransparente = findViewById(R.id.btnAcaoTransparente);
        txtAcaoSublinhado = findViewById(R.id.txtAcaoSublinhado);
        // OR-ing the flag adds the underline while keeping the paint flags already set.
        txtAcaoSublinhado.setPaintFlags(txtAcaoSublinhado.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        StyleUtil.drawThemeColoredButton(this, btnAcaoColorido);

        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> voltar());
        // Sem acoes definidas os botoes nao fazem nada
        btnAcaoColorido.setOnClickListener(v -> {
            if (acoes != null) acoes.pressionouBotaoAcaoColorido();
        });
        btnAcaoTransparente.setOnClickListener(v -> {
            if (acoes != null) acoes.pressionouBotaoAcaoTransparente();
        });
        txtAcaoSublinhado.setOnClickListener(v -> {
            if (acoes != null) acoes.pressionouBotaoAcaoSublinhado();
        });
    }

    public void setModalTitulo(String titulo) {
        txtModalTitulo.setText(titulo);
    }

    public void setBotaoColoridoTitulo(String titulo) {
        btnAcaoColorido.setText(titulo);
    }

    public void setBotaoTransparenteTitulo(String titulo) {
        btnAcaoTransparente.setText(titulo);
    }

    public void setBotaoAcaoSublinhadoTitulo(String titulo) {
        txtAcaoSublinhado.setText(titulo);
    }

    public void setBotaosAcoes(ReviewModalFullScreenAcoes acoes) {
        this.acoes = acoes;
    }

    @Override
    public void onBackPressed() {
        voltar();
    }

    /**
     * Fechar ou voltar sem escolher uma acao. As subclasses definem o resultado.
     */
    void voltar() {
        // With acaoEscolhida false this always ends as RESULT_CANCELED with a null result Intent.
        voltar(null, false);
    }

    /**
     * Fecha o modal devolvendo resultado: RESULT_OK quando uma acao foi escolhida, senao
     * RESULT_CANCELED.
     */
    protected void voltar(Intent resultado, boolean acaoEscolhida) {
        // setResult must come before finish() for the caller to receive this code and Intent;
        // voltar(intent, true) gives RESULT_OK with intent.
        setResult(acaoEscolhida ? RESULT_OK : RESULT_CANCELED, resultado);
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }
}
