/*
 * Shows the driver assigned to the stored ride request. It lets the passenger rate or mark that
 * driver, call or message them, and cancel the ride while it is not in progress. onCreate loads
 * the four stored setup objects, and onResume switches the layout by request status before
 * carregarDetalhes fills the screen, first from the driver details and then from the ride details;
 * each comes from a cached static response when present and is fetched otherwise. Heart and
 * checkbox taps are saved locally at once but sent to the server only from onPause, and only when
 * gravarAvaliacao was set. Cancelling fetches the reasons, opens a dialog and posts the cancel
 * request, which the server may send back asking for the fee to be viewed or a message confirmed
 * before it succeeds.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoRelacionamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.cyverex.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.cyverex.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.cyverex.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.cyverex.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.Serializable;

public class DetalhesTaxistaActivity extends BaseFragmentActivity {

    /**
     * The header's continue button, reused as the notes button; it is visible only while the ride
     * is in progress.
     */
    private Button btnAnotacoes;

    /**
     * Stored request setup. Its status chooses between the in-progress and waiting behaviour in
     * onResume, inicializarView, the cancel button and atualizarEstimativas, and it is marked
     * cancelled and saved after a successful cancel.
     */
    private SolicitacaoSetupObj solObj;
    /**
     * Created in onCreate on the main thread, so runnables posted from service callbacks update
     * views on that thread.
     */
    private Handler handler;
    /**
     * Driver details on screen; null until prepararPreenchimento runs, and the call and chat
     * buttons ignore taps until then.
     */
    private DetalhesTaxistaObj.DetalhesTaxistaJson detalhes;

    private ClienteSetupObj clienteObj;
    /**
     * Supplies the token sent as user_id in the requests built here.
     */
    private FcmConfigObj configObj;

    private Button btnConversa;
    private Button btnLigar;

    private TextView txtNome;
    private TextView txtBandeira;
    private TextView txtMensagem;
    private TextView txtNotaMotorista;
    private TextView txtNumOS;
    private ImageView imgFoto;
    /**
     * Read only in onRequestPermissionsResult, which leaves it false on every path.
     */
    private boolean autoLigarAposPermissao = false;

    private DetalhesTaxistaService detalheService;
    /**
     * Five heart buttons; the heart at index i carries tag i+1, the rating it sets.
     */
    private ImageView[] imgAvalCoracao;

    /**
     * Locally saved rating and checkbox state; written on each heart or checkbox tap and read when
     * the rating is sent.
     */
    private AvaliacaoSetupObj avaliacaoObj;
    private AvaliarTaxistaService avalService;
    private MarcarTaxistaService marcarService;
    private ImageView imgCheckbox;
    private TextView txtCheckAval;
    /**
     * Set when a heart tap changes the rating or the checkbox is toggled; onPause sends only when
     * it is true.
     */
    private boolean gravarAvaliacao = false;

    private View layAvaliacao;
    private View layBotoesDetalhe;
    private View layCodAuto;
    private TextView txtDistancia;
    private TextView txtTempo;
    private TextView lblDistancia;
    private TextView lblTempo;

    private TextView txtCodAutorizacao;
    private TextView txtLabelCodAuto;

    private MotivoCancelamentoClienteService motivoCancelamentoService;
    private CancelarCorridaPassageiroService cancelarService;
    /**
     * Reasons list and cancellation fee from the latest reasons response; read by the dialog and
     * its item clicks.
     */
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
    /**
     * Reason picked in the dialog; reset to null each time the dialog is built and read by
     * chamarServicoCancelamento.
     */
    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;
    /**
     * Kept so a second reasons response does not open another dialog while one is showing.
     */
    private AlertDialog dialogCancelamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhe_taxista);
        handler = new Handler();

        // Setups are loaded once here; the later steps assume solObj holds a request with a
        // status.
        solObj = SolicitacaoSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        clienteObj = ClienteSetupObj.carregar(this);
        avaliacaoObj = AvaliacaoSetupObj.carregar(this);

        inicializarView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rating block is hidden on each resume before the layout is chosen by status.
        layAvaliacao.setVisibility(View.GONE);
        // While the ride is in progress, the cancel and call block and the message area are
        // hidden, the distance and time labels take their in-progress strings, and the notes
        // button shows; otherwise the block shows, the labels revert and notes is hidden.
        if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            layBotoesDetalhe.setVisibility(View.GONE);
            lblDistancia.setText(R.string.estava_a);
            lblTempo.setText(R.string.chegou_em);
            btnAnotacoes.setVisibility(View.VISIBLE);
            findViewById(R.id.conteudoMensagem).setVisibility(View.GONE);
        } else {
            layBotoesDetalhe.setVisibility(View.VISIBLE);
            lblDistancia.setText(R.string.distancia);
            lblTempo.setText(R.string.tempo_prev);
            btnAnotacoes.setVisibility(View.GONE);
        }
        // Runs on each resume; it fetches only when no cached driver details exist and otherwise
        // refills from the cache.
        carregarDetalhes();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any progress indicator a pending request still shows before the screen leaves the
        // foreground.
        if (motivoCancelamentoService != null) {
            motivoCancelamentoService.hideProgress();
        }
        if (cancelarService != null) {
            cancelarService.hideProgress();
        }
        if (detalheService != null) {
            detalheService.hideProgress();
        }
        // Sending from here batches every heart and checkbox change made during the visit into one
        // pair of requests.
        gravarAvaliacao();
    }

    /**
     * Sends the rating and then the driver mark as two separate requests. Both services are
     * created once with a null callback, so their results are not handled here.
     */
    private void gravarAvaliacao() {
        if (gravarAvaliacao) {
            // Cleared before sending, so a later pause sends again only after a new change sets
            // it.
            gravarAvaliacao = false;
            if (avalService == null) {
                avalService = new AvaliarTaxistaService(this, null);
            }
            AvaliarTaxistaObj avaObj = new AvaliarTaxistaObj();
            avaObj.setUser_id(configObj.getToken());
            AvaliarTaxistaObj.DadosAvaliacao dados = new AvaliarTaxistaObj().new DadosAvaliacao();
            dados.setAvaliacao(String.valueOf(avaliacaoObj.getNota()));
            dados.setCliente_id(clienteObj.getClienteID());
            dados.setId(solObj.getSolicitacaoID());
            dados.setObservacao_avaliacao(Util.getSafeString(avaliacaoObj.getAnotacao()).trim());
            dados.setTaxista_id(solObj.getTaxistaID());
            avaObj.setSolicitacao(dados);
            avalService.enviar(avaObj);

            if (marcarService == null) {
                marcarService = new MarcarTaxistaService(this, null);
            }
            MarcarTaxistaObj marObj = new MarcarTaxistaObj();
            marObj.setUser_id(configObj.getToken());
            marObj.setTaxista_id(solObj.getTaxistaID());
            marObj.setCliente_id(clienteObj.getClienteID());
            // Caixa marcada: nota baixa bloqueia o motorista, senão ele vira favorito
            String marcacao = TipoRelacionamentoEnum.REMOVER_MARCACAO.getData();
            if (avaliacaoObj.getChecked()) {
                // With the box checked, a rating of 1 gives BLOQUEADO and ratings of 2 to 5 give
                // FAVORITO. An unchecked box sends REMOVER_MARCACAO whatever the rating.
                if (avaliacaoObj.getNota() < 2) {
                    marcacao = TipoRelacionamentoEnum.BLOQUEADO.getData();
                } else {
                    marcacao = TipoRelacionamentoEnum.FAVORITO.getData();
                }
            }
            marObj.setTipo_relacionamento(marcacao);
            marcarService.enviar(marObj);
        }
    }

    /**
     * Binds the views, applies fonts and installs the listeners. It reads solObj, so onCreate must
     * load the setups before calling it.
     */
    private void inicializarView() {
        Typeface typefaceMedium = Util.getCustomFontMedium(this);
        Typeface typefaceBold = Util.getCustomFontBold(this);
        // The bold face's style flag is applied on top of the medium typeface for the emphasised
        // fields.
        int boldStyle = typefaceBold.getStyle();
        txtCodAutorizacao = (TextView) findViewById(R.id.txtCodAutorizacao);
        txtLabelCodAuto = (TextView) findViewById(R.id.txtLabelAutorizacao);
        txtNumOS = (TextView) findViewById(R.id.txtNumOs);
        txtCodAutorizacao.setTypeface(typefaceMedium);
        txtLabelCodAuto.setTypeface(typefaceMedium);
        txtDistancia = (TextView) findViewById(R.id.txtDistancia);
        txtDistancia.setTypeface(typefaceMedium, boldStyle);
        txtTempo = (TextView) findViewById(R.id.txtTempo);
        txtTempo.setTypeface(typefaceMedium, boldStyle);
        imgCheckbox = (ImageView) findViewById(R.id.imgCheckAval);
        imgCheckbox.setOnClickListener(checkAvalListener);
        txtCheckAval = (TextView) findViewById(R.id.txtCheckAval);
        txtCheckAval.setTypeface(typefaceMedium);
        txtCheckAval.setOnClickListener(checkAvalListener);
        lblDistancia = (TextView) findViewById(R.id.txtLabelDistancia);
        lblTempo = (TextView) findViewById(R.id.txtLabelTempo);
        layAvaliacao = findViewById(R.id.layAvaliacao);
        layBotoesDetalhe = findViewById(R.id.layBotoesDetalhe);
        layCodAuto = findViewById(R.id.layCodAuto);

        TextView txtLabelNota = (TextView) findViewById(R.id.txtLabelAvaliacao);
        txtLabelNota.setTypeface(typefaceMedium);
        lblDistancia.setTypeface(typefaceMedium);
        lblTempo.setTypeface(typefaceMedium);

        Button btnVoltar = (Button) findViewById(R.id.btnBackHeader);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The fade animation replaces the default transition for this exit.
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        btnAnotacoes = (Button) findViewById(R.id.btnContinueHeader);
        btnAnotacoes.setTypeface(typefaceBold);
        btnAnotacoes.setText(R.string.anotacoes);
        // Same status check as onResume, so the button is already right before the first resume.
        if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            btnAnotacoes.setVisibility(View.VISIBLE);
        } else {
            btnAnotacoes.setVisibility(View.GONE);
        }
        btnAnotacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetalhesTaxistaActivity.this, AnotacoesActivity.class);
                startActivity(intent);
            }
        });
        TextView txtTituloTela = (TextView) findViewById(R.id.txtHeader);
        txtTituloTela.setText(R.string.detalhes);
        Button btnCancel = (Button) findViewById(R.id.btnCancelar);
        btnCancel.setTypeface(typefaceBold);
        // The cancel button is wired only when the ride is not in progress at creation. Otherwise
        // it stays hidden for this activity's life, since onResume never touches it.
        if(!StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())){
            btnCancel.setText(R.string.cancelar);
            View.OnClickListener btnCancelarListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is checked again at click time. Both confirmation flags are
                    // reset, so each new attempt starts with neither the fee nor the server
                    // message acknowledged.
                    if (!StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
                        confirmouMensagemCancelamento = false;
                        visualizouTaxaCancelamento = false;
                        iniciarCancelamento();
                    }
                }
            };
            btnCancel.setOnClickListener(btnCancelarListener);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        btnLigar = (Button) findViewById(R.id.btnLigar);
        btnLigar.setTypeface(typefaceBold);
        View.OnClickListener btnLigarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detalhes == null) {
                    return;
                }
                String numeroTelefone = detalhes.getTaxista().getTelefone();
                // Non-alphanumeric characters are stripped before validation and before building
                // the URI; a number that fails validation makes the tap do nothing.
                if (Util.validarTelefone(Util.apenasAlfanumericos(numeroTelefone))) {
                    String numeroURI = "tel:" + Util.apenasAlfanumericos(numeroTelefone);
                    // A view intent on a tel: URI, so the number is handed to whichever app
                    // handles that URI.
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(numeroURI));
                    startActivity(launchIntent);
                }
            }
        };
        btnLigar.setOnClickListener(btnLigarClick);

        btnConversa = (Button) findViewById(R.id.btnConversa);
        btnConversa.setTypeface(typefaceBold);
        StyleUtil.drawThemeColoredButton(this, btnConversa);
        btnConversa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat opens only after the driver details have arrived.
                if (detalhes == null) {
                    return;
                }
                Intent intent = new Intent(DetalhesTaxistaActivity.this, MensagensActivity.class);
                DetalhesTaxistaActivity.this.startActivity(intent);
            }
        });

        txtNome = (TextView) findViewById(R.id.txtNome);
        txtBandeira = (TextView) findViewById(R.id.txtBandeiraTaxista);
        txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        txtNotaMotorista = (TextView) findViewById(R.id.txtNotaMotorista);
        imgFoto = (ImageView) findViewById(R.id.imgFoto);

        txtNome.setTypeface(typefaceMedium, boldStyle);
        txtNumOS.setTypeface(typefaceMedium, boldStyle);
        txtBandeira.setTypeface(typefaceMedium);
        txtMensagem.setTypeface(typefaceMedium);

        // Tags run from 1 to 5, so a tap on imgAvalCoracao3 passes 3 to preencherAvaliacaoFooter.
        imgAvalCoracao = new ImageView[5];
        imgAvalCoracao[0] = (ImageView) findViewById(R.id.imgAvalCoracao1);
        imgAvalCoracao[1] = (ImageView) findViewById(R.id.imgAvalCoracao2);
        imgAvalCoracao[2] = (ImageView) findViewById(R.id.imgAvalCoracao3);
        imgAvalCoracao[3] = (ImageView) findViewById(R.id.imgAvalCoracao4);
        imgAvalCoracao[4] = (ImageView) findViewById(R.id.imgAvalCoracao5);
        for (int i = 0; i < imgAvalCoracao.length; i++) {
            ImageView check = imgAvalCoracao[i];
            check.setTag(i + 1);
            imgAvalCoracao[i].setOnClickListener(clickCoracaoListener);
        }
    }

    /**
     * Redraws the hearts from the saved rating, then fills the screen from cached driver details
     * or requests them. The service is built on first use and reused across resumes.
     */
    private void carregarDetalhes() {
        // The return value is ignored here; the stored rating is passed back in, so the method
        // reports no change.
        preencherAvaliacaoFooter(avaliacaoObj.getNota());
        if (detalheService == null) {
            detalheService = new DetalhesTaxistaService(this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    // Callback work is posted to the handler before it touches views.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean deuErro = true;

                            // Success needs an empty error message, a non-null response and its
                            // success flag. Anything else shows the message and closes the screen
                            // once the message is dismissed.
                            if (Util.ehVazio(msgErro) && resposta != null && ((DetalhesTaxistaObj) resposta).isSuccess()) {
                                deuErro = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DetalhesTaxistaObj.DetalhesTaxistaJson detalhes = ((DetalhesTaxistaObj) resposta).getResponse();
                                        // The unread chat count is stored on the request setup and
                                        // shown on the chat button. For example, 3 unread shows
                                        // the conversas text followed by (3), and 0 shows the
                                        // plain text.
                                        solObj.setNaoLidas(detalhes.getConversa_nao_lidas());
                                        if (detalhes.getConversa_nao_lidas() > 0) {
                                            btnConversa.setText(String.format("%1$s (%2$d)",
                                                    getString(R.string.conversas), detalhes.getConversa_nao_lidas()));
                                        } else {
                                            btnConversa.setText(R.string.conversas);
                                        }
                                        prepararPreenchimento(detalhes);
                                    }
                                });
                            }
                            if (deuErro) {
                                Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro, new ICallback() {
                                    @Override
                                    public void callback(final String msgErro, final Serializable resposta) {
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
        // A non-null static response is used directly; only a missing one triggers a request.
        if (DetalhesTaxistaObj.getStaticResponse() == null) {
            DetalhesTaxistaObj obj = new DetalhesTaxistaObj();
            obj.setCliente_id(clienteObj.getClienteID());
            obj.setId(solObj.getSolicitacaoID());
            obj.setUser_id(configObj.getToken());
            detalheService.enviar(obj);
        } else {
            prepararPreenchimento(DetalhesTaxistaObj.getStaticResponse());
        }
    }

    /**
     * Stores the driver details, then makes sure ride details exist before filling the fields,
     * rating and photo. atualizarEstimativas reads the passenger estimates from the ride details'
     * static response, not from this callback's response.
     */
    private void prepararPreenchimento(DetalhesTaxistaObj.DetalhesTaxistaJson detalhes) {
        this.detalhes = detalhes;
        if (DetalhesCorridaClienteObj.getStaticResponse() == null) {
            DetalhesCorridaClienteService servico = new DetalhesCorridaClienteService(this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    boolean deuErro = true;
                    // Same success rule as the driver details: on failure the message is shown and
                    // the screen closes after it.
                    if (Util.ehVazio(msgErro) && resposta != null && ((DetalhesCorridaClienteObj) resposta).isSuccess()) {
                        deuErro = false;
                        // The order is fields, rating, then photo; all three read this.detalhes,
                        // which was set above.
                        preencherCampos();
                        preencherAvaliacao();
                        preencherFoto();
                    }
                    if (deuErro) {
                        Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro, new ICallback() {
                            @Override
                            public void callback(final String msgErro, final Serializable resposta) {
                                finish();
                            }
                        });
                    }
                }
            });
            DetalhesCorridaClienteObj obj = new DetalhesCorridaClienteObj();
            obj.setCliente_id(clienteObj.getClienteID());
            obj.setId(solObj.getSolicitacaoID());
            obj.setUser_id(configObj.getToken());
            servico.enviar(obj);
        } else {
            preencherCampos();
            preencherAvaliacao();
            preencherFoto();
        }
    }

    private void preencherCampos() {
        // An empty bandeira hides its label instead of leaving a blank line.
        if (!Util.ehVazio(detalhes.getNome_bandeira())) {
            txtBandeira.setVisibility(View.VISIBLE);
            txtBandeira.setText(detalhes.getNome_bandeira());
        } else {
            txtBandeira.setVisibility(View.GONE);
        }
        txtNome.setText(detalhes.getTaxista().getNome());
        txtMensagem.setText(detalhes.getTaxista().getMensagem());
        // The OS title is the os_number string, a space, and the id from the driver details.
        String tituloOS = getString(R.string.os_number) + " " + detalhes.getId();
        txtNumOS.setText(tituloOS);
        // The authorisation block appears only when the details carry a number, which is shown
        // through toString.
        if (detalhes.getNumero_autorizacao() == null) {
            layCodAuto.setVisibility(View.GONE);
        } else {
            layCodAuto.setVisibility(View.VISIBLE);
            txtCodAutorizacao.setText(detalhes.getNumero_autorizacao().toString());
        }
        atualizarEstimativas();
    }

    /**
     * While waiting, prefers the passenger-side estimates from the ride details. When those are
     * empty, or the ride is in progress, it falls back to the acceptance-time estimates in the
     * driver details.
     */
    private void atualizarEstimativas() {
        String estimativa = "";
        String estimativaTempo = "";
        if (!StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            // Any exception, such as a missing static ride response, leaves the estimate empty so
            // the fallback is used.
            try {
                estimativa = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();
            } catch (Exception e) {
            }
            try {
                estimativaTempo = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
            } catch (Exception e) {
            }
        }
        try {
            // A parse failure skips the distance update and keeps the previous text.
            Double valor = Double.parseDouble(Util.ehVazio(estimativa) ? detalhes.getEstimativa_km_aceite() : estimativa);
            String doubleFormatado = Util.formatarKilometragem(valor);
            // Values below 1 take the passageiro_m suffix and others take passageiro_km; for
            // example, 0.45 gets the first and 3.2 the second. The number is formatted by
            // Util.formatarKilometragem.
            String sufixo = valor < 1 ? getResources().getString(R.string.passageiro_m) : getResources().getString(R.string.passageiro_km);
            txtDistancia.setText(doubleFormatado + sufixo);
        } catch (Exception e) {

        }
        // Time uses the same fallback: empty passenger time means the acceptance-time value is
        // formatted.
        txtTempo.setText(Util.formataTempo(this,
                Util.ehVazio(estimativaTempo) ? detalhes.getEstimativa_segundos_aceite() : estimativaTempo));
    }

    /**
     * Shows the driver's average rating as a decimal. A missing or non-numeric value shows 0.0,
     * and "4.75" shows 4.75.
     */
    private void preencherAvaliacao() {
        Double nota = 0.0;
        try {
            nota = Double.valueOf(detalhes.getTaxista().getAvaliacao_media());
        } catch (Exception e) {
        }
        txtNotaMotorista.setText(nota.toString());
    }

    /**
     * The tag is the rating. The send flag becomes true only when the tap changes the stored
     * rating.
     */
    private View.OnClickListener clickCoracaoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int notinha = (int) v.getTag();
            gravarAvaliacao = preencherAvaliacaoFooter(notinha);
        }
    };
    /**
     * Fills the hearts up to the rating and empties the rest, saves the rating, refreshes the
     * checkbox and returns whether the rating changed. Example: with 4 stored, tapping 2 fills
     * hearts 1 and 2, saves 2, keeps the add wording because 2 is not below 2, and returns true;
     * tapping 1 instead switches to the block wording.
     */
    private boolean preencherAvaliacaoFooter(int notinha) {
        boolean mesmaNota = false;
        for (int i = 0; i < 5; i++) {
            if (i < notinha) {
                imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite_full);
            } else {
                imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite);
            }
        }
        // The comparison must happen before setNota overwrites the stored rating.
        mesmaNota = notinha == avaliacaoObj.getNota().intValue();
        avaliacaoObj.setNota(notinha);
        avaliacaoObj.salvar(DetalhesTaxistaActivity.this);
        mostrarCheckbox();
        return !mesmaNota;
    }

    private void mostrarCheckbox() {
        // Ratings below 2 offer blocking. Ratings of 2 and up offer adding, and the moto-taxi
        // wording is checked before the executive one.
        if (avaliacaoObj.getNota() < 2) {
            txtCheckAval.setText(R.string.bloquearTaxista);
        } else {
            int textoCheckbox = R.string.adicionarMeusTaxista;
            if (Util.isMotoTaxi(this)) {
                textoCheckbox = R.string.moto_adicionarMeusTaxista;
            } else if (Util.isTaxiExecutivo(this)) {
                textoCheckbox = R.string.carro_adicionarMeusTaxista;
            }
            txtCheckAval.setText(textoCheckbox);
        }
        // The tag holds the inverse of the stored checked flag before the helper runs; the click
        // listener also reads the tag as the checked state only after calling the same helper.
        imgCheckbox.setTag(!avaliacaoObj.getChecked());
        Util.atualizarCheckbox(this, imgCheckbox);
    }

    /**
     * Shared by the box and its label. The helper runs before the tag is read, and whatever tag it
     * leaves is stored as the checked state, saved, and flagged for sending on pause.
     */
    private View.OnClickListener checkAvalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.atualizarCheckbox(DetalhesTaxistaActivity.this, imgCheckbox);
            avaliacaoObj.setChecked((boolean) imgCheckbox.getTag());
            avaliacaoObj.salvar(DetalhesTaxistaActivity.this);
            gravarAvaliacao = true;
        }
    };

    /**
     * Loads the driver's face photo only when a photo id exists. A missing URL is rebuilt from the
     * id, and an empty result leaves the image unchanged.
     */
    private void preencherFoto() {
        if (Util.ehVazio(detalhes.getTaxista().getFoto_rosto_id())) {
            return;
        }
        String url = detalhes.getTaxista().getFoto_rosto_url();
        if (Util.ehVazio(url)) {
            url = Util.getFotoUrlPeloId(this, detalhes.getTaxista().getFoto_rosto_id());
        }
        if (!Util.ehVazio(url)) {
            // The custom target sets the drawable directly. onLoadCleared does nothing, so a
            // cleared load keeps the last image.
            Glide.with(this).asDrawable().load(url).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    imgFoto.setImageDrawable(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }
    }

    /**
     * Fee-viewed and message-confirmed flags of the current cancel attempt. They are kept in
     * fields so the retry path and the confirmation dialog resend with the same values.
     */
    private boolean visualizouTaxaCancelamento = false;
    private boolean confirmouMensagemCancelamento = false;
    /**
     * Records the flags, then posts the cancel request for the chosen reason. motivoEscolhido must
     * be set; the dialog's confirm button checks it before the first call, and later resends reuse
     * it.
     */
    private void chamarServicoCancelamento(boolean visualizouTaxaCancelamento, boolean confirmouMensagem) {
        this.visualizouTaxaCancelamento = visualizouTaxaCancelamento;
        this.confirmouMensagemCancelamento = confirmouMensagem;
        CancelarCorridaPassageiroObj cancelObj = new CancelarCorridaPassageiroObj();
        cancelObj.setId(solObj.getSolicitacaoID());
        cancelObj.setUser_id(configObj.getToken());
        cancelObj.setCliente_id(clienteObj.getClienteID());
        cancelObj.setMotivo_cancelamento_id(motivoEscolhido.getId());
        cancelObj.setVisualizouTaxaCancelamento(visualizouTaxaCancelamento);
        cancelObj.setConfirmouMensagem(confirmouMensagem);
        cancelarService.enviar(cancelObj);
    }

    /**
     * Creates the cancel and reasons services on first use, then requests the reasons; the dialog
     * opens only from the reasons response. It is entered again when the server asks for the fee
     * to be viewed, which rebuilds the dialog with the fee shown.
     */
    private void iniciarCancelamento() {
        if (cancelarService == null) {
            cancelarService = new CancelarCorridaPassageiroService(this, new ICallbackIncompletePost() {
                @Override
                public void onIncompletePost(Throwable throwable) {
                    // When the post does not complete, the ride status is checked. A changed
                    // status sends the passenger to the main screen and closes this one; any other
                    // result resends the same request with the stored flags.
                    ObterCorridaAtivaClienteService.checkStatusSolicitacao(DetalhesTaxistaActivity.this, new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable resposta) {
                            try {
                                if (resposta == ErrConnStatusEnum.DIFF_STATUS) {
                                    Intent intent = new Intent(DetalhesTaxistaActivity.this, MainPassageiroActivity.class);
                                    intent.putExtra(Intent.EXTRA_INTENT, true);
                                    // CLEAR_TOP reuses a running main screen and closes the
                                    // activities above it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    chamarServicoCancelamento(visualizouTaxaCancelamento, confirmouMensagemCancelamento);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean mostrarErro = true;
                            if (resposta != null) {
                                // Success marks the local request CANCELADO, clears its three
                                // client message fields, saves it and closes the screen.
                                DefaultObj defObj = (DefaultObj) resposta;
                                if (defObj.isSuccess()) {
                                    mostrarErro = false;
                                    solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
                                    solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
                                    solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
                                    solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
                                    solObj.salvar(DetalhesTaxistaActivity.this);
                                    finish();
                                } else if (defObj.getValidationErrors() != null && defObj.getValidationErrors().length > 0
                                        && "visualizou_taxa_cancelamento".equals(defObj.getValidationErrors()[0].getField())) {
                                    // The server wants the fee acknowledged, so the whole flow
                                    // restarts and refetches the reasons; the rebuilt dialog shows
                                    // the fee and sends the flag as true.
                                    iniciarCancelamento();
                                    mostrarErro = false;
                                } else if (defObj.getValidationErrors() != null && defObj.getValidationErrors().length > 0
                                        && "confirmou_mensagem_cancelamento".equals(defObj.getValidationErrors()[0].getField())) {
                                    // The server wants its message confirmed. The message is shown
                                    // with a confirm choice, which resends with confirmation true,
                                    // and a back choice, which clears both flags.
                                    mostrarErro = false;
                                    Util.showMessage(DetalhesTaxistaActivity.this, defObj.getValidationErrors()[0].getMessage(),
                                            0, "Atenção", false,
                                            getString(R.string.confirmar), new ICallback() {
                                                @Override
                                                public void callback(String msgErro, Serializable resposta) {
                                                    chamarServicoCancelamento(visualizouTaxaCancelamento, true);
                                                }
                                            }, getString(R.string.voltar), new ICallback() {
                                                @Override
                                                public void callback(String msgErro, Serializable resposta) {
                                                    confirmouMensagemCancelamento = false;
                                                    visualizouTaxaCancelamento = false;
                                                }
                                            }
                                    );
                                }
                            }
                            // Errors are shown here because setShowError(false) was set on the
                            // service; the handled validation cases suppress them.
                            if (mostrarErro && !Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro);
                            }
                        }
                    });
                }
            });
        }
        cancelarService.setShowError(false);
        if (motivoCancelamentoService == null) {
            motivoCancelamentoService = new MotivoCancelamentoClienteService(this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-null error shows the message and no dialog; an unsuccessful
                            // response does nothing.
                            if (msgErro != null) {
                                Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro);
                            } else if (resposta != null) {
                                MotivoCancelamentoObj cancelamentoObj = (MotivoCancelamentoObj) resposta;
                                if (cancelamentoObj.isSuccess()) {
                                    motivosCancelamento = cancelamentoObj.getResponse();
                                    mostrarDialogoCancelamento();
                                }
                            }
                        }
                    });
                }
            });
        }

        MotivoCancelamentoObj motivoObj = new MotivoCancelamentoObj();
        motivoObj.setCliente_id(clienteObj.getClienteID());
        motivoObj.setSolicitacao_id(solObj.getSolicitacaoID());
        // Reasons are requested for this client and request on each cancel attempt.
        motivoCancelamentoService.enviar(motivoObj);

    }

    /**
     * Builds the reason dialog from motivosCancelamento. It returns early when the activity is
     * destroyed or a dialog is already showing, and shows the dialog only while the activity is
     * running.
     */
    private void mostrarDialogoCancelamento() {
        if (isDestroyed()) {
            return;
        }
        if (dialogCancelamento != null && dialogCancelamento.isShowing()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);
        android.view.LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.cancelamento_dialog, null);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setTypeface(Util.getCustomFontNextHeavy(this));

        TextView subtitle = (TextView) dialogView.findViewById(R.id.subtitle);
        subtitle.setTypeface(Util.getCustomFontMedium(this));
        Button btnConfirmarCancelamento = (Button) dialogView.findViewById(R.id.btnOK);
        btnConfirmarCancelamento.setTypeface(Util.getCustomFontBold(this));
        StyleUtil.drawThemeColoredButton(this, btnConfirmarCancelamento);
        // Confirm stays disabled until a reason is tapped.
        btnConfirmarCancelamento.setEnabled(false);
        boolean visualizouTaxaCancelamento = false;
        try {
            // A fee above 0.001 is shown in the client's currency and marks the fee as seen for
            // this attempt; a fee of 5.0 sends true and 0 sends false. Any exception leaves the
            // default subtitle and false.
            if (motivosCancelamento.getTaxa_cancelamento() != null &&  motivosCancelamento.getTaxa_cancelamento() > 0.001) {
                subtitle.setText(getString(R.string.cancelamento_com_cobranca,
                        Util.formatarMoeda(motivosCancelamento.getTaxa_cancelamento(), clienteObj.getSiglaMoeda())));
                visualizouTaxaCancelamento = true;
            } else if (StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
                // With no fee, the subtitle is hidden while the request awaits payment.
                subtitle.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
        }

        dialog.setView(dialogView);
        dialogCancelamento = dialog.create();

        final CancelamentoAdapter listAdapter = new CancelamentoAdapter(this, motivosCancelamento.getMotivos());
        final ListView lista = (ListView) dialogView.findViewById(R.id.list);
        lista.setAdapter(listAdapter);

        lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Reset so a reason left from an earlier dialog is never sent.
        motivoEscolhido = null;
        // Effectively final copy for the listener below.
        final boolean finalVisualizouTaxaCancelamento = visualizouTaxaCancelamento;
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                btnConfirmarCancelamento.setEnabled(true);
                // The reason is picked by the item id, and the adapter is given the position to
                // highlight.
                motivoEscolhido = motivosCancelamento.getMotivos()[(int) id];
                listAdapter.setSelectedItemPosition(position);
                listAdapter.notifyDataSetChanged();
            }
        });

        Button btnCancelar = (Button) dialogView.findViewById(R.id.btnCancelar);
        btnCancelar.setTypeface(Util.getCustomFontBold(this));
        btnConfirmarCancelamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (motivoEscolhido == null) {
                    return;
                }
                // Sends the fee flag computed for this dialog together with the current
                // confirmation flag.
                chamarServicoCancelamento(finalVisualizouTaxaCancelamento, confirmouMensagemCancelamento);
                dialogCancelamento.dismiss();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancelamento.dismiss();
            }
        });
        // Shown only if Util.isRunning reports the activity running; otherwise it is built but not
        // shown.
        if (Util.isRunning(this)) {
            dialogCancelamento.show();
        }
    }

    /**
     * For request code 2508 with the first permission granted and the flag set, the call button is
     * clicked once in code. Every path leaves the flag false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2508 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (autoLigarAposPermissao) {
                btnLigar.performClick();
                autoLigarAposPermissao = false;
                return;
            }
        }
        autoLigarAposPermissao = false;
    }

}
