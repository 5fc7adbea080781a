/*
 * Shows a full-screen error built from three string resources passed as intent extras. irParaTela
 * packs the extras and picks the enter animation; onCreate reads them back and sets up the header
 * button, using default strings when an extra is absent. The modal flag is set from BOTAO_FECHAR
 * in onCreate and shared with voltar, so the OK button, the header button and the back key all
 * finish with the exit animation that matches the entry.
 */
package br.com.cyverex.passenger.drivermachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.StringRes;

import br.com.cyverex.passenger.drivermachine.util.StyleUtil;

/**
 * Tela cheia de erro: titulo no cabecalho, subtitulo e mensagem. Fecha sem resultado.
 */
public class MensagemErroModalActivity extends BaseFragmentActivity {

    /**
     * Extra keys; irParaTela and onCreate must use the same ones, or onCreate silently falls back
     * to its default strings and flags.
     */
    private static final String TITULO = "TITULO";
    private static final String SUBTITULO = "SUBTITULO";
    private static final String MENSAGEM = "MENSAGEM";
    private static final String BOTAO_FECHAR = "BOTAO_FECHAR";
    private static final String BOTAO_VOLTAR = "BOTAO_VOLTAR";

    /**
     * True when opened with the close button; it decides both the header icon and which side
     * voltar exits through.
     */
    private boolean modal;

    /**
     * exibirBotaoFechar: abre como modal (de baixo para cima) com o X no cabecalho;
     * exibirBotaoVoltar: abre como tela seguinte com a seta de voltar. Sem nenhum dos dois, so o
     * botao OK fecha.
     */
    public static void irParaTela(Context ctx, @StringRes int titulo, @StringRes int subtitulo, @StringRes int mensagem,
                                  boolean exibirBotaoFechar, boolean exibirBotaoVoltar) {
        Intent intent = new Intent(ctx, MensagemErroModalActivity.class);
        intent.putExtra(TITULO, titulo);
        intent.putExtra(SUBTITULO, subtitulo);
        intent.putExtra(MENSAGEM, mensagem);
        intent.putExtra(BOTAO_FECHAR, exibirBotaoFechar);
        intent.putExtra(BOTAO_VOLTAR, exibirBotaoVoltar);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity and
        // has no overridePendingTransition, so it returns without a custom animation.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return;
        }
        ctx.startActivity(intent);
        if (exibirBotaoFechar) {
            ((Activity) ctx).overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        } else {
            ((Activity) ctx).overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagem_erro_modal);

        Intent intent = getIntent();
        modal = intent.getBooleanExtra(BOTAO_FECHAR, false);
        ((TextView) findViewById(R.id.layModalTitle)).setText(intent.getIntExtra(TITULO, R.string.aviso));
        ((TextView) findViewById(R.id.txtSubtitulo)).setText(intent.getIntExtra(SUBTITULO, R.string.algoDeuErrado));
        ((TextView) findViewById(R.id.txtMensagem)).setText(intent.getIntExtra(MENSAGEM, R.string.erroinesperado));

        ImageButton btnVoltar = findViewById(R.id.layVoltarModalBtn);
        if (modal) {
            btnVoltar.setImageResource(R.drawable.ic_modal_close_button);
        }
        // The button shows when either flag is set; with only BOTAO_VOLTAR it keeps the layout's
        // own icon, since the close icon is set only for modal.
        btnVoltar.setVisibility(modal || intent.getBooleanExtra(BOTAO_VOLTAR, false) ? View.VISIBLE : View.GONE);
        btnVoltar.setOnClickListener(v -> voltar());

        Button btnOk = findViewById(R.id.btnOk);
        StyleUtil.drawThemeColoredButton(this, btnOk);
        btnOk.setOnClickListener(v -> voltar());
    }

    @Override
    public void onBackPressed() {
        voltar();
    }

    private void voltar() {
        finish();
        // Sai pelo mesmo lado por onde entrou
        overridePendingTransition(modal ? R.anim.anim_no_slide : R.anim.anim_slide_right,
                modal ? R.anim.anim_slide_down : R.anim.anim_slide_exit_right);
    }
}
