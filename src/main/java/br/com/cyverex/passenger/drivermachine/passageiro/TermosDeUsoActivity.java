/*
 * Shows the terms-of-use screen. After the parent activity has inflated the layout and bound its
 * views, it fills the title, the terms HTML body and a list of topic rows. It also turns a
 * sentence into an underlined blue link that opens the privacy policy screen in read-only mode.
 * The data comes from the parent's obterTermoAtualJson field, which the parent copies from the
 * shared ObterTermoAtualJson instance; this class then clears that shared instance, so the data is
 * used once per opening.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterTermoAtualObj.ObterTermoAtualJson;
import br.com.cyverex.passenger.drivermachine.passageiro.tasks.DownloadImageTask.DownloadSVGImageTask;
import br.com.cyverex.passenger.drivermachine.passageiro.tasks.DownloadImageTask.DownloadSVGImageTaskParams;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

public class TermosDeUsoActivity extends TermosUsoPrivacidadeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it sets the content view and binds layModalTitle,
        // layItemList and the other fields used below. The parent's inicializarView is private, so
        // this one does not override it and both run, the parent's first.
        super.onCreate(savedInstanceState);
        inicializarView();
    }

    private void inicializarView() {
        layModalTitle.setText(R.string.termos_de_uso_titulo);

        layItemList.removeAllViews();

        //Cria o texto clicável
        String txt = getResources().getString(R.string.termos_ler_politica_privacidade);
        String lnk = getResources().getString(R.string.termos_politica_privacidade_titulo);
        // start and end mark where the link title sits inside the sentence, e.g. a 20-character
        // title found at index 15 spans 15 to 35, and both spans cover that range.
        int start = txt.indexOf(lnk);
        int viewLen = lnk.length();
        int end = start + viewLen;
        Spannable word = new SpannableString(txt);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        word.setSpan(underlineSpan, start, end, 0);

        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(Color.BLUE);
        word.setSpan(foreColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtImportanteLerPoliticaPrivacidade.setText(word, TextView.BufferType.SPANNABLE);


        String termosDeUso = null;
        String politicaPrivacidade = null;
        ObterTermoAtualJson.TopicosTermoDeUso[] topicos = null;
        if (obterTermoAtualJson != null) {
            termosDeUso = obterTermoAtualJson.getTermos_uso();
            politicaPrivacidade = obterTermoAtualJson.getPolitica_privacidade();
            topicos = obterTermoAtualJson.getTopicos();
            // After this, a later getInstance returns null until a caller sets the instance again.
            ObterTermoAtualJson.setInstance(null);
        }

        if (termosDeUso != null) {
            txtTermosDeUso.setText(Util.getSpannedStringFromHtml(termosDeUso));
        } else {
            txtTermosDeUso.setText("");
        }

        // Copied into an effectively final local so the click lambda can capture it; when it is
        // null, the policy screen starts without the text extra.
        final String politicaTexto = politicaPrivacidade;
        txtImportanteLerPoliticaPrivacidade.setOnClickListener(view -> {
            Intent intent = new Intent(TermosDeUsoActivity.this, PoliticaPrivacidadeActivity.class);
            if (politicaTexto != null) {
                intent.putExtra(PoliticaPrivacidadeActivity.POLITICA_PRIVACIDADE_TEXTO, politicaTexto);
            }
            intent.putExtra(MODO_APENAS_LEITURA, true);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
        });

        // This runs after the parent's setup, so in read-only mode, where usarModoLeitura hid this
        // link, the link is shown again.
        txtImportanteLerPoliticaPrivacidade.setVisibility(View.VISIBLE);

        preencherItemList(topicos);
    }

    private void preencherItemList(ObterTermoAtualJson.TopicosTermoDeUso[] topicos) {
        // Null or empty topics hide the whole list container.
        if (topicos == null || topicos.length < 1) {
            layItemList.setVisibility(View.GONE);
            return;
        }
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Icons are requested as 24dp squares; ceil rounds a fractional pixel size up, e.g. 40.5
        // becomes 41.
        final int imageWidthInPx = (int) Math.ceil(StyleUtil.convertDpToPx(this, 24));

        for (int i = 0; i < topicos.length; i++) {
            View view = inflater.inflate(R.layout.descricao_termo_de_uso_row, null);
            final ImageView imgItem = view.findViewById(R.id.imgItem);
            ((TextView) view.findViewById(R.id.txtItemTitulo)).setText(topicos[i].getTitulo());
            ((TextView) view.findViewById(R.id.txtItemDescricao)).setText(topicos[i].getResumo());
            // The row is added before its icon arrives; the download task fills imgItem later, so
            // the text shows right away.
            layItemList.addView(view); //coloca a imagem depois
            (new DownloadSVGImageTask(this, imgItem))
                    .execute(new DownloadSVGImageTaskParams(topicos[i].getIconeUrl(), imageWidthInPx, imageWidthInPx, Color.parseColor("#8D9295")));
        }
    }
}
