/*
 * Builds the passenger settings screen as a menu of rows, each opening another screen, logging out
 * or changing the app color. inicializarView loads the saved client setup into cliObj and uses its
 * flags to show or hide rows and their dividers through setVisibility, so the menu reflects what
 * the setup allows. The color row, shown only in trial environments, opens a picker whose choice
 * is saved to the setup; the screen then restarts itself to redraw. The header back button and the
 * back key both go through back(), which returns to the main passenger screen instead of simply
 * finishing. A running flag is raised between onResume and onPause.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.cyverex.passenger.drivermachine.FooterControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.util.CheckApp;
import br.com.cyverex.passenger.drivermachine.util.EnvironmentUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;

import petrov.kristiyan.colorpicker.ColorPicker;

public class ConfiguracaoActivity extends FooterControllerActivity {

    /**
     * Client setup read in inicializarView; its flags decide which menu rows appear, and its name,
     * rating and color fill the header.
     */
    private ClienteSetupObj cliObj;
    private Button btnBackHeader;
    private View layConta, layHistorico, layFavorito, layMudarCorApp, laySair, layConfAgendamento, laySobre, layConversas, layAjuda, layNotaPassageiro, layMeusCartoes, layTermosDeUso;
    /**
     * Assigned only in the trial branch of inicializarView, so it stays null outside trial
     * environments.
     */
    private TextView txtCorEscolhida;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void setContentView() {
        setContentView(R.layout.configuracao);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as running while this screen is resumed; onPause clears the flag again.
        CheckApp.setRunning(true);
    }
    @Override
    public void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
    }
    /**
     * Left empty: the settings control does nothing while this screen is already shown.
     */
    protected void doConfigPressed() {

    }
    @Override
    protected void doMainButtonPressed() {
        // Same target as back(), but with the default transition; FLAG_ACTIVITY_CLEAR_TOP brings
        // an existing main screen forward and closes the screens above it rather than stacking a
        // new one.
        Intent intent = new Intent(this, MainPassageiroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void inicializarView() {

        super.inicializarView();

        // Loaded before any row is bound, since every visibility rule below reads it.
        cliObj = ClienteSetupObj.carregar(this);

        TextView txtVersao = (TextView)findViewById(R.id.txtVersao);
        txtVersao.setText(EnvironmentUtil.getAppVersionFormated(this));

        TextView txtLabelMeusTaxistas = (TextView)findViewById(R.id.txtLabelMeusTaxistas);
        TextView txtNomePassageiro = (TextView)findViewById(R.id.txtNomePassageiro);
        TextView txtNotaPassageiro = (TextView)findViewById(R.id.txtNotaPassageiro);

        Typeface tf = Util.getCustomFontMedium(this);
        txtLabelMeusTaxistas.setTypeface(tf);
        // Only the moto-taxi and executive modes relabel the drivers row; any other mode keeps the
        // layout's text.
        if (Util.isMotoTaxi(this)) {
            txtLabelMeusTaxistas.setText(R.string.moto_meusTaxistas);
        } else if (Util.isTaxiExecutivo(this)) {
            txtLabelMeusTaxistas.setText(R.string.carro_meusTaxistas);
        }

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        // The header back button is made visible here and routed to back(), matching what the back
        // key does.
        btnBackHeader.setVisibility(View.VISIBLE);

        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        layAjuda = findViewById(R.id.layAjuda);
        laySobre = findViewById(R.id.layConfSobre);

        // Help and About never show together: when lost-object reporting is allowed only Help
        // shows; otherwise Help hides and About appears only if the setup has a non-empty About
        // URL, with divider_six following it.
        if (cliObj.isPermitirInformarObjetoPerdido()) {
            laySobre.setVisibility(View.GONE);
            layAjuda.setVisibility(View.VISIBLE);
            layAjuda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConfiguracaoActivity.this, AjudaActivity.class);
                    startActivity(intent);
                    // Each destination row in this menu opens its screen with the same
                    // fade-in/fade-out pair.
                    ConfiguracaoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            });
        } else {
            layAjuda.setVisibility(View.GONE);
            laySobre.setVisibility(Util.ehVazio(this.cliObj.getUrlSobre()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.divider_six).setVisibility(Util.ehVazio(this.cliObj.getUrlSobre()) ? View.GONE : View.VISIBLE);
            laySobre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConfiguracaoActivity.this, SobrePassageiroActivity.class);
                    startActivity(intent);
                    ConfiguracaoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            });
        }

        layMeusCartoes = findViewById(R.id.layMeusCartoes);
        layMeusCartoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, MeusCartoesActivity.class);
                startActivity(intent);
                ConfiguracaoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        layConversas = findViewById(R.id.layConversas);
        layConversas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, MensagensActivity.class);
                startActivity(intent);
                ConfiguracaoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        laySair = findViewById(R.id.layConfSair);
        laySair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout needs confirmation in a bottom sheet: only the confirming button runs the
                // inherited logout(), while the cancel button passes no action.
                ModalBottomSheet.show(ConfiguracaoActivity.this,
                        getString(R.string.confirmarSairConta),
                        null,
                        View.VISIBLE,
                        View.VISIBLE,
                        getString(R.string.sair),
                        () -> { logout(); },
                        getString(R.string.cancelar),
                        null);
            }
        });

        layConta = findViewById(R.id.layConfConta);
        layConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, MeusDadosActivity.class);
                startActivity(intent);
                ConfiguracaoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        // Pega a nota e o nome do cliente
        layNotaPassageiro = findViewById(R.id.layNotaPassageiro);
        txtNomePassageiro.setText(cliObj.getNome());

        // The rating row is hidden when the average rating is empty, so a passenger with no rating
        // sees only the name.
        if (Util.ehVazio(cliObj.getAvaliacaoMedia())) {
            layNotaPassageiro.setVisibility(View.GONE);
        } else {
            layNotaPassageiro.setVisibility(View.VISIBLE);
            txtNotaPassageiro.setText(cliObj.getAvaliacaoMedia());
        }

        layMudarCorApp = findViewById(R.id.layMudarCorApp);

        layMudarCorApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exibirColorPicker();
            }
        });

        // Apenas trial poderá mudar a cor
        if (EnvironmentUtil.isTrial(Util.getURL(this))) {
            layMudarCorApp.setVisibility(View.VISIBLE);

            TextView txtCorApp = (TextView)findViewById(R.id.txtCorApp);
            txtCorEscolhida = (TextView)findViewById(R.id.txtCorEscolhida);

            // Shows the name that the setup maps to the stored color code.
            txtCorEscolhida.setText(cliObj.getNomeCorApp(this, cliObj.getCorApp()));
        } else {
            layMudarCorApp.setVisibility(View.GONE);
        }

        layHistorico = findViewById(R.id.layConfHist);
        layHistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, MinhasCorridasActivity.class);
                intent.putExtra(Intent.EXTRA_INTENT, "");
                startActivity(intent);
                ConfiguracaoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        layFavorito = findViewById(R.id.layConfFavoritos);
        layFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ConfiguracaoActivity.this, MeusTaxistasFavoritosActivity.class);
                intent.putExtra(Intent.EXTRA_INTENT, "");
                startActivity(intent);
                ConfiguracaoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        layConfAgendamento = findViewById(R.id.layConfAgendamento);
        layConfAgendamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, ListaCorridasAgendadasActivity.class);
                startActivity(intent);
                ConfiguracaoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        // The cards row stays visible when the setup allows in-app cards, or when it holds a
        // payment type for the in-app card code that also reports being of that type; otherwise
        // the row and divider_one are hidden.
        if (!(cliObj.isPermitirCartaoApp()
                || (cliObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()) != null && cliObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()).isTipo(TipoPagamentoEnum.CARTAO_APP.getData())))) {
            setVisibility(false, layMeusCartoes, findViewById(R.id.divider_one));
        }
        // The setup is read from storage again here, and the remaining visibility rules use this
        // fresh copy.
        cliObj = ClienteSetupObj.carregar(ConfiguracaoActivity.this);
        // The scheduling row and divider_five disappear when scheduling rides is not allowed.
        if (!cliObj.isPermitidoAgendarCorrida()) {
            setVisibility(false, layConfAgendamento, findViewById(R.id.divider_five));
        }
        // When driver selection is not allowed, divider_six is hidden here even if the About rule
        // above made it visible.
        if (!cliObj.getPermiteSelecaoTaxista()) {
            setVisibility(false, layFavorito, findViewById(R.id.divider_six));
        }

        RelativeLayout layCarteiraCreditos = findViewById(R.id.layCarteiraCreditos);
        // The credit wallet row is the only one set visible explicitly as well as hidden, together
        // with divider_nine; its click listener is attached only when it is shown.
        if (cliObj.isPermitirCarteiraCreditos()) {
            setVisibility(true, layCarteiraCreditos, findViewById(R.id.divider_nine));
            layCarteiraCreditos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConfiguracaoActivity.this, ExtratoCreditosActivity.class);
                    startActivity(intent);
                    ConfiguracaoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            });
        } else {
            setVisibility(false, layCarteiraCreditos, findViewById(R.id.divider_nine));
        }

        TextView txtMeusCartoes = (TextView)findViewById(R.id.txtMeusCartoes);
        TextView txtMeusDados = (TextView)findViewById(R.id.txtMeusDados);
        TextView txtHistorico = (TextView)findViewById(R.id.txtHistorico);
        TextView txtMensagens = (TextView)findViewById(R.id.txtMensagens);
        TextView txtCorridasAgendadas = (TextView)findViewById(R.id.txtCorridasAgendadas);
        TextView txtFaleConosco = (TextView)findViewById(R.id.txtFaleConosco);
        TextView txtAjuda = (TextView)findViewById(R.id.txtAjuda);
        TextView txtSair = (TextView)findViewById(R.id.txtSair);
        TextView txtCarteira = (TextView)findViewById(R.id.txtCarteira);

        // All menu labels share the medium custom font loaded above.
        txtMeusCartoes.setTypeface(tf);
        txtMeusDados.setTypeface(tf);
        txtHistorico.setTypeface(tf);
        txtMensagens.setTypeface(tf);
        txtCorridasAgendadas.setTypeface(tf);
        txtFaleConosco.setTypeface(tf);
        txtAjuda.setTypeface(tf);
        txtSair.setTypeface(tf);
        txtCarteira.setTypeface(tf);
    }

    /**
     * Opens a round-swatch color picker over the theme primary colors; the chosen index into that
     * list and its color value come back in onChooseColor.
     */
    private void exibirColorPicker() {

        final ColorPicker colorPicker = new ColorPicker(this);
        colorPicker.setRoundColorButton(true);
        colorPicker.setColors(
                getResources().getColor(R.color.piscina_theme_color_primary),
                getResources().getColor(R.color.acqua_theme_color_primary),
                getResources().getColor(R.color.cobalto_theme_color_primary),
                getResources().getColor(R.color.ardosia_theme_color_primary),
                getResources().getColor(R.color.petroleo_theme_color_primary),
                getResources().getColor(R.color.azul_theme_color_primary),
                getResources().getColor(R.color.executivo_theme_color_primary),
                getResources().getColor(R.color.turquesa_theme_color_primary),
                getResources().getColor(R.color.esmeralda_theme_color_primary),
                getResources().getColor(R.color.lima_theme_color_primary),
                getResources().getColor(R.color.natureza_theme_color_primary),
                getResources().getColor(R.color.verde_theme_color_primary),
                getResources().getColor(R.color.amazonia_theme_color_primary),
                getResources().getColor(R.color.nobre_theme_color_primary),
                getResources().getColor(R.color.amarelo_theme_color_primary),
                getResources().getColor(R.color.caramelo_theme_color_primary),
                getResources().getColor(R.color.ouro_theme_color_primary),
                getResources().getColor(R.color.laranja_theme_color_primary),
                getResources().getColor(R.color.lirio_theme_color_primary),
                getResources().getColor(R.color.outono_theme_color_primary),
                getResources().getColor(R.color.coral_theme_color_primary),
                getResources().getColor(R.color.salmao_theme_color_primary),
                getResources().getColor(R.color.rosa_theme_color_primary),
                getResources().getColor(R.color.lilas_theme_color_primary),
                getResources().getColor(R.color.violeta_theme_color_primary),
                getResources().getColor(R.color.roxo_theme_color_primary),
                getResources().getColor(R.color.magenta_theme_color_primary),
                getResources().getColor(R.color.carmesim_theme_color_primary),
                getResources().getColor(R.color.escarlate_theme_color_primary),
                getResources().getColor(R.color.vermelho_theme_color_primary),
                getResources().getColor(R.color.carmim_theme_color_primary),
                getResources().getColor(R.color.grena_theme_color_primary),
                getResources().getColor(R.color.chumbo_theme_color_primary),
                getResources().getColor(R.color.grafite_theme_color_primary),
                getResources().getColor(R.color.preto_theme_color_primary)
        );
        colorPicker.setTitle("Escolha a cor desejada");
        colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
            @Override
            public void onChooseColor(int position, int color) {

                // Negative positions are ignored, leaving the stored color and the screen
                // unchanged.
                if (position < 0) {
                    return;
                }

                // A fresh setup copy is loaded here rather than using the field, and the color is
                // saved through it.
                ClienteSetupObj cliObj = ClienteSetupObj.carregar(ConfiguracaoActivity.this);

                // Converts the ARGB int to hex and drops the alpha byte when present: opaque
                // 0xFF2196F3 gives "ff2196f3", trimmed to "2196f3"; a string of any other length
                // is stored as it is.
                String stringHex = Integer.toHexString(color);
                if (stringHex.length() == 8) {
                    stringHex = stringHex.substring(2,8);
                }
                cliObj.setCorAppEscolhida(ConfiguracaoActivity.this, stringHex);
                // The screen finishes and restarts from its own intent with both transitions
                // disabled, so inicializarView runs again on the updated setup without a visible
                // animation.
                ConfiguracaoActivity.this.finish();
                ConfiguracaoActivity.this.overridePendingTransition(0, 0);
                startActivity(ConfiguracaoActivity.this.getIntent());
                ConfiguracaoActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onCancel() {
            }
        });
        colorPicker.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is tracked and consumed, which keeps the
        // default handling from finishing the screen; repeats from a held key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acting on key up only when the press was tracked and not canceled means a back press
        // begun elsewhere, or canceled by the system, triggers no navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Returns to the main passenger screen with FLAG_ACTIVITY_CLEAR_TOP, which closes this screen
     * when the main screen lies below it in the task, using a no-slide/fade-out transition pair.
     */
    private void back() {
        Intent intent = new Intent(ConfiguracaoActivity.this, MainPassageiroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }

    /**
     * Hides with GONE rather than INVISIBLE, so hidden rows and dividers take no space in the
     * menu.
     */
    private void setVisibility(boolean visibility, View... views)
    {
        for (View view : views)
        {
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }
}
