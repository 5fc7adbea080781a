/*
 * Full-screen in-app review invitation built on ReviewModalFullScreenActivity. It sets the modal
 * and button titles, maps each of the three buttons to a RegistrarAcaoAppReviewService action
 * returned in the result Intent, and inserts its own center content. Back navigation returns a
 * separate flag instead of an action. The icon stays hidden until a posted runnable has measured
 * the center content and sized the icon to fill the space left by the two texts.
 */
package br.com.cyverex.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;

public class InAppReviewModalActivity extends ReviewModalFullScreenActivity {
    /**
     * Space in dp reserved around the icon, subtracted after the other heights are converted to
     * dp.
     */
    private static final int OFFSET_CONTEUDO_CENTRAL = 60;

    private ImageView imgInAppReviewIcon;
    private TextView txtInAppModalConvite;
    private TextView txtInAppModalDescricao;

    public static String IN_APP_ACAO_CLICADA = "IN_APP_ACAO_CLICADA";
    public static String PRESSIONOU_VOLTAR_IN_APP = "PRESSIONOU_VOLTAR_IN_APP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inicializarView();
    }

    private void inicializarView() {
        super.setModalTitulo(getResources().getString(R.string.avaliacao));
        super.setBotaoColoridoTitulo(getResources().getString(R.string.quero_ajudar));
        super.setBotaoTransparenteTitulo(getResources().getString(R.string.pergunte_depois));
        super.setBotaoAcaoSublinhadoTitulo(getResources().getString(R.string.nao_obrigado));

        super.setBotaosAcoes(new ReviewModalFullScreenAcoes() {
            @Override
            public void pressionouBotaoAcaoColorido() {
                Intent resultado = new Intent();
                resultado.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.AVALIAR);
                // Each button puts one action under IN_APP_ACAO_CLICADA and passes true as the
                // second voltar argument, while the back path passes false.
                voltar(resultado, true);
            }

            @Override
            public void pressionouBotaoAcaoTransparente() {
                Intent resultado = new Intent();
                resultado.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS);
                voltar(resultado, true);
            }

            @Override
            public void pressionouBotaoAcaoSublinhado() {
                Intent resultado = new Intent();
                resultado.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO);
                voltar(resultado, true);
            }
        });

        LinearLayout content = (LinearLayout)LinearLayout.inflate(this, R.layout.content_center_in_app_review_modal, null);
        super.layReviewModalMiddleContent.addView(content);

        // These views exist only after the inflated content is added to
        // layReviewModalMiddleContent, so the lookups must follow addView.
        imgInAppReviewIcon = findViewById(R.id.imgInAppReviewIcon);
        txtInAppModalConvite = findViewById(R.id.txtInAppModalConvite);
        txtInAppModalDescricao = findViewById(R.id.txtInAppModalDescricao);

        /*
        Apenas com o post conseguimos recuperar o height
        do conteúdo dinâmico. Por isto, exibimos a imagem depois
        que estiver tudo pronto.
         */

        layReviewModalMiddleContent.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                ViewGroup.LayoutParams params;

                // Heights are converted from pixels to dp, reduced, then converted back. With
                // density 3, content 1200px (400dp), invitation 60px (20dp) and description 150px
                // (50dp), the icon gets 400 - 20 - 50 - 60 = 270dp, which is 810px.
                float alturaIcone = ((layReviewModalMiddleContent.getHeight()) / displayMetrics.density)
                        - (txtInAppModalConvite.getHeight() / displayMetrics.density)
                        - (txtInAppModalDescricao.getHeight() / displayMetrics.density)
                        - OFFSET_CONTEUDO_CENTRAL;

                params = imgInAppReviewIcon.getLayoutParams();
                params.height = (int) (alturaIcone * displayMetrics.density);
                imgInAppReviewIcon.setLayoutParams(params);

                imgInAppReviewIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    void voltar() {
        Intent resultado = new Intent();
        resultado.putExtra(PRESSIONOU_VOLTAR_IN_APP, true);
        voltar(resultado, false);
    }
}
