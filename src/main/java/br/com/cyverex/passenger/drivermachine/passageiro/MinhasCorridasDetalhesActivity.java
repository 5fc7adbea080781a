/*
 * Shows the details of one ride from the passenger's history, on top of the evaluation detail
 * screen it extends. The ride arrives through setExternalData and is stored in corrida.
 * preencherTela then fills the status, value, balance, payment, discount, coupon and receipt rows
 * from it. The star icons save the origin or destination as a favourite address through
 * TratarEnderecoService. The receipt overlay downloads a PDF with DownloadManager, polls for stuck
 * downloads and shares the finished file. The lost-objects entry fetches this ride's occurrences,
 * then the finished-ride history, and only then launches ObjetosPerdidosActivity, reusing cached
 * arrays on later taps.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentContainerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.BaixarReciboCorridaService;
import br.com.cyverex.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.cyverex.passenger.drivermachine.servico.OcorrenciasObjetosPerdidosService;
import br.com.cyverex.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.EnderecoUtil;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MinhasCorridasDetalhesActivity extends MinhasAvaliacoesDetalheActivity {

    /**
     * Ride shown on this screen, set by setExternalData; most methods below dereference it without
     * a null check, so it must be set before they run.
     */
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida;
    private FcmConfigObj configObj;
    private ClienteSetupObj clienteObj;

    private TextView txtStatus;
    private TextView txtValorFinal;

    private TextView txtTipoPagamento;

    private TextView txtLabelDesconto;
    private TextView txtDesconto;

    private TextView txtLabelCupom;
    private TextView txtCupom;

    private ImageView imgEstrelaOrigem;
    private ImageView imgEstrelaDestino;

    private TextView txtLabelSaldoUtilizado;
    private TextView txtValorSaldoUtilizado;

    private TextView txtAjuda;

    private ConstraintLayout clObjetosPerdidos;

    private TextView txtLabelRecibo;
    private TextView txtVerRecibo;

    private FragmentContainerView containerVerRecibo;
    private VisualizacaoReciboFragment reciboFragment;

    /**
     * Dividers hidden together with the optional discount, coupon, balance and receipt rows so no
     * orphan separator remains.
     */
    private View dividerOne, dividerTwo, dividerSaldoUtilizado, dividerCupom;

    private RelativeLayout laySaldoUtilizado;

    private TratarEnderecoService tratarEnderecoService;
    /**
     * Lost-object occurrences already filtered to this ride; null until the first successful fetch
     * or until ObjetosPerdidosActivity returns a result.
     */
    private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetosPerdidos;
    /**
     * Finished-ride history passed to ObjetosPerdidosActivity; cached after the first successful
     * request so later taps skip the call.
     */
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historicoCorridas;

    private OcorrenciasObjetosPerdidosService objetosPerdidosService;
    private HistoricoCorridasFinalizadasService historicoService;
    /**
     * pdCarregando spans the chained lost-objects and history requests; pdBaixandoRecibo covers
     * only the receipt download.
     */
    private ProgressDialog pdCarregando, pdBaixandoRecibo;

    private ActivityResultLauncher<Intent> objetosPerdidosResultLauncher;

    /**
     * Delay in milliseconds between download status checks, so a stuck receipt download is
     * inspected every 10 seconds.
     */
    private static final int DOWNLOAD_RETRY_TIMEOUT = 10000;
    private Handler handler;
    private Runnable verificarDownloadRunnable;
    private BaixarReciboCorridaService service;
    /**
     * Receives the DownloadManager completion broadcast while a receipt download is pending.
     */
    private BroadcastReceiver onReciboBaixado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Client setup and push configuration are loaded once here and used for currency, client
        // id and the user token.
        super.onCreate(savedInstanceState);
        configObj = FcmConfigObj.carregar(this);
        clienteObj = ClienteSetupObj.carregar(this);

        onReciboBaixado = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                verificarReciboBaixado(intent);
            }
        };

        // The runnable is kept in a field so removeCallbacks can cancel exactly the instance that
        // was posted.
        verificarDownloadRunnable = this::verificarDownload;
        // Bound to the looper of the thread running onCreate, so polling and callbacks run on the
        // UI thread.
        handler = new Handler();

        // Activity result launchers must be registered before the activity starts, which is why
        // this is done in onCreate.
        objetosPerdidosResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        // Keeps the occurrences edited in ObjetosPerdidosActivity, so the next tap
                        // on the lost-objects entry skips the occurrences request.
                        this.objetosPerdidos = (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[]) result.getData().getSerializableExtra("INTENT_RESULT");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerUtil.setStatusBarColorida(this);
        // Stops pending download polls so verificarDownload does not run after the activity is
        // gone.
        handler.removeCallbacks(verificarDownloadRunnable);
        // The receiver is unregistered only when the service reports a non-negative download id,
        // which is used as the sign that a download was started.
        if (service != null && service.getDownloadId() >= 0) {
            unregisterReceiver(onReciboBaixado);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the receipt overlay and restores the coloured status bar; only when
        // the overlay is hidden does normal back navigation happen.
        if (containerVerRecibo.getVisibility() == View.VISIBLE) {
            containerVerRecibo.setVisibility(View.GONE);
            ManagerUtil.setStatusBarColorida(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();
        // Hides the parent layout's message, evaluation check and call widgets, which this screen
        // does not use.
        findViewById(R.id.txtLabelMensagem).setVisibility(View.GONE);
        findViewById(R.id.txtMensagem).setVisibility(View.GONE);

        findViewById(R.id.imgCheckAval).setVisibility(View.GONE);
        findViewById(R.id.txtCheckAval).setVisibility(View.GONE);
        findViewById(R.id.txtCheckAval).setVisibility(View.GONE);
        findViewById(R.id.btnChamar).setVisibility(View.GONE);

        TextView txtLabelStatus = findViewById(R.id.txtLabelStatus);
        TextView txtLabelValorFinal = findViewById(R.id.txtLabelValorFinal);
        TextView txtLabelTipoPagamento = findViewById(R.id.txtLabelTipoPagamento);

        txtStatus = findViewById(R.id.txtStatus);
        txtValorFinal = findViewById(R.id.txtValorFinal);
        txtTipoPagamento = findViewById(R.id.txtTipoPagamento);

        txtLabelDesconto = findViewById(R.id.txtLabelDesconto);
        txtDesconto = findViewById(R.id.txtDesconto);

        txtLabelCupom = findViewById(R.id.txtLabelCupom);
        txtCupom = findViewById(R.id.txtCupom);

        txtLabelRecibo = findViewById(R.id.txtLabelRecibo);
        txtVerRecibo = findViewById(R.id.txtVerRecibo);

        txtLabelSaldoUtilizado = findViewById(R.id.txtLabelSaldoUtilizado);
        txtValorSaldoUtilizado = findViewById(R.id.txtValorSaldoUtilizado);
        txtAjuda = findViewById(R.id.txtAjuda);
        dividerOne = findViewById(R.id.divider_tipo_pagamento);
        dividerTwo = findViewById(R.id.divider_desconto);
        dividerSaldoUtilizado = findViewById(R.id.dividerSaldoUtilizado);
        dividerCupom = findViewById(R.id.dividerCupom);

        imgEstrelaOrigem = findViewById(R.id.imgEstrelaOrigem);
        imgEstrelaDestino = findViewById(R.id.imgEstrelaDestino);

        laySaldoUtilizado = findViewById(R.id.laySaldoUtilizado);
        clObjetosPerdidos = findViewById(R.id.clObjetosPerdidos);

        containerVerRecibo = findViewById(R.id.containerVerRecibo);

        // The bold font's style constant is combined with the medium typeface, so values render as
        // medium typeface with bold style.
        int fontBold = Util.getCustomFontBold(this).getStyle();
        Typeface font = Util.getCustomFontMedium(this);

        txtLabelStatus.setTypeface(font);
        txtStatus.setTypeface(font, fontBold);

        txtLabelValorFinal.setTypeface(font);
        txtValorFinal.setTypeface(font, fontBold);

        txtLabelTipoPagamento.setTypeface(font);
        txtTipoPagamento.setTypeface(font, fontBold);

        txtLabelDesconto.setTypeface(font);
        txtDesconto.setTypeface(font, fontBold);

        txtLabelCupom.setTypeface(font);
        txtCupom.setTypeface(font, fontBold);

        txtLabelSaldoUtilizado.setTypeface(font);
        txtValorSaldoUtilizado.setTypeface(font, fontBold);

        txtLabelRecibo.setTypeface(font);
        // OR-ing the underline flag keeps any paint flags already set on the view.
        txtVerRecibo.setPaintFlags(txtVerRecibo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtVerRecibo.setTypeface(font, fontBold);

        StyleUtil.corrigirContrasteTexto(this, txtVerRecibo);

        // Both stars share onClickListener, which dispatches on the clicked view's id.
        imgEstrelaOrigem.setOnClickListener(onClickListener);
        imgEstrelaDestino.setOnClickListener(onClickListener);

        // Shows the receipt overlay on tap; it is made visible for finished rides only in
        // preencherTela.
        txtVerRecibo.setOnClickListener(v -> exibirReciboFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the ride and the transparent status bar when returning with the receipt
        // overlay still open.
        if (containerVerRecibo.getVisibility() == View.VISIBLE && corrida != null)
            exibirReciboFragment();
    }

    @Override
    protected void setExternalData(Serializable data) {
        this.corrida = (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson) data;
    }

    @Override
    protected String getSolicitacaoId() {
        return corrida.getId();
    }

    @Override
    public void preencherTela() {
        super.preencherTela();

        // With no ride, the payment section is left as the parent layout set it.
        if (corrida != null) {
            findViewById(R.id.layDadosPagamento).setVisibility(View.VISIBLE);

            // equals is called on this value, so the status must not be null; any status other
            // than the three listed is shown as in progress.
            String status = corrida.getStatus_solicitacao();
            if (status.equals(StatusSolicitacaoEnum.FINALIZADO.getData())) {
                txtStatus.setText(R.string.status_corrida_finalizada);

                // The lost-objects entry appears only for finished rides and only when the client
                // setup allows reporting lost objects.
                if (clienteObj.isPermitirInformarObjetoPerdido()) {
                    txtAjuda.setVisibility(View.VISIBLE);
                    clObjetosPerdidos.setVisibility(View.VISIBLE);
                    clObjetosPerdidos.setOnClickListener(v -> obterObjetosPerdidos());
                }
            } else if (status.equals(StatusSolicitacaoEnum.NAO_ATENDIDO.getData())) {
                txtStatus.setText(R.string.status_corrida_nao_atendida);
            } else if (status.equals(StatusSolicitacaoEnum.CANCELADO.getData())) {
                txtStatus.setText(R.string.status_corrida_cancelada);
            } else {
                txtStatus.setText(R.string.status_corrida_em_andamento);
            }

            Double valorCorrida = corrida.getValor_corrida();
            // A missing ride value hides the whole value row and its divider rather than showing
            // an empty amount.
            if (valorCorrida != null) {
                String valorFinal = Util.getCurrencyValue(String.valueOf(valorCorrida), clienteObj.getSiglaMoeda(), false);
                txtValorFinal.setText(valorFinal);
            } else {
                findViewById(R.id.layValorFinal).setVisibility(View.GONE);
                findViewById(R.id.divider_valor_final).setVisibility(View.GONE);
            }

            String valorSaldoUtilizado = corrida.getValorCarteiraCreditos();
            // An empty wallet balance string hides the balance row and its divider.
            if (!Util.ehVazio(valorSaldoUtilizado)) {

                String result = Util.getCurrencyValue(valorSaldoUtilizado, clienteObj.getSiglaMoeda(), false);
                txtValorSaldoUtilizado.setText(result);
            } else {
                laySaldoUtilizado.setVisibility(View.GONE);
                dividerSaldoUtilizado.setVisibility(View.GONE);
            }

            // Stays empty when the ride has no payment type, unless the wallet balance check below
            // replaces it.
            String tipoFormaPagamento = "";
            if (corrida.getTipo_pagamento() != null) {
                // In-app card payments show the card operator and last digits only when both are
                // non-empty; otherwise the payment type's localized name is used.
                if (TipoPagamentoEnum.CARTAO_APP.getData().equals(corrida.getTipo_pagamento()) && corrida.getCartaoInfo() != null
                        && !Util.ehVazio(corrida.getCartaoInfo().getUltimosDigitos()) && !Util.ehVazio(corrida.getCartaoInfo().getOperadora())) {
                    // Builds the operator name, a space, four middle dots, a space and the last
                    // digits, masking the rest of the card number.
                    tipoFormaPagamento = corrida.getCartaoInfo().getOperadora() + " \u00b7\u00b7\u00b7\u00b7 " + corrida.getCartaoInfo().getUltimosDigitos();
                } else {
                    tipoFormaPagamento = TipoPagamentoEnum.getNomeForTipoPag(this, corrida.getTipo_pagamento());
                }
            } else {
                //o cliente não informou o tipo_pagamento nesta corrida
                CrashUtil.log("OS " + corrida.getId() + "com tipo_pagamento nulo");
                // Records a non-fatal exception so rides with a null payment type are reported
                // without crashing the screen.
                CrashUtil.logException(new Exception("OS do histórico com tipo_pagamento nulo"));
            }
            // When wallet balance was used, a balance equal to the ride value means the balance
            // paid all of it, e.g. 25.0 and "25.0" give the "saldo" label; otherwise the
            // lowercased method is combined with the balance label. A balance string that is not a
            // number makes parseDouble throw.
            if (!Util.ehVazio(valorSaldoUtilizado) && valorCorrida != null) {
                if (valorCorrida == Double.parseDouble(valorSaldoUtilizado))
                    tipoFormaPagamento = getString(R.string.saldo);
                else
                    tipoFormaPagamento = TipoPagamentoObj.formatarPagamentoComSaldo(this, tipoFormaPagamento.toLowerCase());
            }
            txtTipoPagamento.setText(tipoFormaPagamento);

            // A null discount hides its divider, label and value together.
            if (corrida.getValor_desconto() != null) {
                String valorDesconto = Util.getCurrencyValue(String.valueOf(corrida.getValor_desconto()), clienteObj.getSiglaMoeda(), false);
                txtDesconto.setText(valorDesconto);
            } else {
                setVisibility(false, dividerOne, txtLabelDesconto, txtDesconto);
            }

            if (corrida.getValor_cupom() != null) {
                // Coupon text is the formatted coupon amount, a space, then the coupon code.
                String cupom = Util.getCurrencyValue(String.valueOf(corrida.getValor_cupom()), clienteObj.getSiglaMoeda(), false) + " " + corrida.getCodigo_cupom();
                txtCupom.setText(cupom);
            } else {
                setVisibility(false, dividerTwo, txtLabelCupom, txtCupom);
            }

            // The receipt row and its divider are shown only for finished rides and hidden for
            // every other status.
            setVisibility(StatusSolicitacaoEnum.FINALIZADO.getData().equals(corrida.getStatus_solicitacao()), dividerCupom, txtLabelRecibo, txtVerRecibo);

            // The origin star is always updated; the destination star only when both destination
            // coordinates exist.
            setAddressView(imgEstrelaOrigem, isFavorite(corrida.getLat_partida(), corrida.getLng_partida()));
            if (corrida.getLat_destino() != null && corrida.getLng_destino() != null)
                setAddressView(imgEstrelaDestino, isFavorite(corrida.getLat_destino(), corrida.getLng_destino()));

            // Extra price detail rows are added only when the array is non-null and non-empty.
            if (corrida.getSolicitacaoValorDetalhes() != null && corrida.getSolicitacaoValorDetalhes().length > 0) {
                exibirDetalhesSolicitacao(corrida.getSolicitacaoValorDetalhes());
            }
        }
    }

    private void setVisibility(boolean visivel, View... views) {
        for (View view : views)
            view.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    /**
     * An address counts as a favourite when a saved favourite is found at these exact coordinates.
     */
    private boolean isFavorite(double lat, double lng) {
        return EnderecoUtil.getFavoritoPeloLatLng(this, lat, lng) != null;
    }

    private void setAddressView(ImageView imageView, boolean isFavorite) {
        // A favourite shows the filled star and is disabled, so an already saved address cannot be
        // saved again.
        imageView.setImageResource(isFavorite ? R.drawable.ic_favorite_full : R.drawable.ic_favorite);
        imageView.setEnabled(!isFavorite);
    }

    private void contestarCobranca() {
    }

    /**
     * Builds a favourite address from the ride's origin or destination fields and sends it to
     * TratarEnderecoService. The response is posted through a handler created on the calling
     * thread. The callback gets true on success, or null after an error message is shown. When
     * there is neither success nor a message, it is not called.
     */
    private void favoritarEndereco(HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida, boolean isOrigem, final ICallback callback) {
        TratarEnderecoObj.MeuEnderecoObj meuEnderecoObj = new TratarEnderecoObj().new MeuEnderecoObj();

        Handler handler = new Handler();

        // Each call replaces the stored service with a new instance bound to this request's
        // callback.
        tratarEnderecoService = new TratarEnderecoService(this, new ICallback() {
            @Override
            public void callback(String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null response is treated as failure; then only a non-empty error
                        // message triggers the warning and the null callback.
                        boolean isSuccess = false;
                        if (resposta != null)
                            isSuccess = ((TratarEnderecoObj) resposta).isSuccess();

                        if (isSuccess) {
                            callback.callback(null, true);//endereço foi favoritado com sucesso
                        } else if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(MinhasCorridasDetalhesActivity.this, msgErro);
                            callback.callback(null, null);
                        }
                    }
                });
            }
        });

        TratarEnderecoObj tratarEnderecoObj = new TratarEnderecoObj();
        // The request's user id is the token from the loaded push configuration.
        tratarEnderecoObj.setUser_id(configObj.getToken());

        // Id and nickname are null, so the address goes out as a new favourite without a nickname.
        meuEnderecoObj.setApelido(null);
        meuEnderecoObj.setId(null);
        meuEnderecoObj.setBairro(isOrigem ? corrida.getBairro_partida() : corrida.getBairro_destino());
        meuEnderecoObj.setCep(isOrigem ? corrida.getCep_partida() : corrida.getCep_destino());
        meuEnderecoObj.setCliente_id(clienteObj.getClienteID());
        meuEnderecoObj.setComplemento(isOrigem ? corrida.getComplemento_partida() : corrida.getComplemento_destino());
        meuEnderecoObj.setEndereco(isOrigem ? corrida.getEndereco_partida() : corrida.getEndereco_destino());
        meuEnderecoObj.setLat(isOrigem ? corrida.getLat_partida() : corrida.getLat_destino());
        meuEnderecoObj.setLng(isOrigem ? corrida.getLng_partida() : corrida.getLng_destino());

        TratarEnderecoObj.Cidade cidade = corrida.getCidadePartida();

        // The request is sent only when the ride has a departure city; otherwise nothing is sent
        // and the callback never runs.
        if (corrida.getCidadePartida() != null) {

            meuEnderecoObj.setCidade(cidade);

            tratarEnderecoObj.setEndereco(meuEnderecoObj);
            tratarEnderecoService.enviar(tratarEnderecoObj);
        }
    }

    /**
     * Inflates one name/value row per price detail and inserts it into the payment section using
     * the screen's fonts and the client's currency.
     */
    private void exibirDetalhesSolicitacao(HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe... solicitacaoValorDetalhes) {
        ViewGroup layPagamento = findViewById(R.id.layDadosPagamento);

        Typeface font = Util.getCustomFontMedium(this);
        int fontBold = Util.getCustomFontBold(this).getStyle();

        String siglaMoeda = clienteObj.getSiglaMoeda();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe item : solicitacaoValorDetalhes) {
            View v = inflater.inflate(R.layout.item_solicitacao_valor_detalhe_historico, layPagamento, false);

            TextView txtNome = v.findViewById(R.id.txtNome);
            TextView txtValor = v.findViewById(R.id.txtValor);

            txtNome.setTypeface(font);
            txtValor.setTypeface(font, fontBold);

            txtNome.setText(item.getNome());

            // The item's value is converted to a Double before formatting with the client's
            // currency abbreviation.
            String valorStr = Util.formatarMoeda(Double.valueOf(item.getValor().doubleValue()), siglaMoeda);
            txtValor.setText(valorStr);

            // Each row is inserted before the last two children, which stay at the bottom. For
            // example, with 10 children the first row goes to index 8; the next goes to index 9,
            // after it, so the array order is kept.
            layPagamento.addView(v, layPagamento.getChildCount() - 2);
        }
    }

    /**
     * The fragment is created and added only once; later calls only refresh the ride on it and
     * show the container again.
     */
    private void exibirReciboFragment() {
        if (reciboFragment == null) {
            reciboFragment = new VisualizacaoReciboFragment();

            // The first callback closes the overlay through onBackPressed, which hides the
            // container because it is visible.
            reciboFragment.setCallbacks(this::onBackPressed, () -> {
                // The download service is created lazily and reused, and the current ride id is
                // set before each request.
                if (service == null)
                    service = new BaixarReciboCorridaService(this);

                this.service.setSolicitacaoId(this.corrida.getId());
                // The completion receiver is registered before the request so a fast completion
                // broadcast is not missed.
                registerReceiver(onReciboBaixado, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                // When enviar returns false, a no-connection warning is shown and neither the
                // progress dialog nor the polling starts.
                if (service.enviar()) {
                    // The download dialog is created once and is not cancelable;
                    // verificarReciboBaixado and verificarDownload dismiss it and clear the field.
                    if (pdBaixandoRecibo == null) {
                        pdBaixandoRecibo = Util.getProgressDialog(this);
                        pdBaixandoRecibo.setCancelable(false);

                        pdBaixandoRecibo.setMessage(getString(R.string.loading));
                    }
                    pdBaixandoRecibo.show();

                    // Schedules the first stuck-download check DOWNLOAD_RETRY_TIMEOUT milliseconds
                    // after the request.
                    handler.postDelayed(verificarDownloadRunnable, DOWNLOAD_RETRY_TIMEOUT);
                } else {
                    ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
                }
            });

            // The fragment is added into the container with an asynchronous commit; visibility is
            // controlled by the container below.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.containerVerRecibo, reciboFragment)
                    .commit();
        }

        reciboFragment.setCorrida(corrida);
        containerVerRecibo.setVisibility(View.VISIBLE);
        // Transparent status bar while the overlay is shown; onBackPressed and onDestroy restore
        // the coloured one.
        ManagerUtil.setStatusBarTransparente(this, false);
    }

    /**
     * Handles a download completion broadcast by closing the download dialog, checking the status
     * of the matching download and, on success, sharing the PDF through a FileProvider URI. Any
     * outcome other than a started share shows the receipt download error sheet.
     */
    private void verificarReciboBaixado(Intent intent) {
        if (pdBaixandoRecibo != null) {
            pdBaixandoRecibo.dismiss();
            pdBaixandoRecibo = null;
        }

        // Starts as an error and is cleared only after the share intent has been built.
        boolean showErro = true;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (service.getDownloadManager() != null) {
                DownloadManager.Query q = new DownloadManager.Query();
                long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                // Broadcasts for other download ids return here without showing an error, after
                // the dialog has already been dismissed.
                if (downloadId != service.getDownloadId())
                    return;

                q.setFilterById(downloadId);

                Cursor c = service.getDownloadManager().query(q);

                // Check if download has been successful
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // The status is read only when the cursor has a first row for this download id.
                if (columnIndex > 0 && c.moveToFirst()) {
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                        // A successful download stops the stuck-download polling.
                        handler.removeCallbacks(verificarDownloadRunnable);

                        // Get downloaded file source URI
                        String uri = c.getString(Math.max(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI), 0));
                        Uri ouri = Uri.parse(uri);

                        String caminhoArquivo = ouri.getPath();

                        if (caminhoArquivo != null) {
                            File file = new File(caminhoArquivo);

                            // The file must lie within a path configured for the provider with
                            // authority package name plus ".provider", or getUriForFile throws
                            // IllegalArgumentException.
                            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

                            Intent share = new Intent();

                            // The share title is the file name reported by the download service.
                            share.putExtra(Intent.EXTRA_TITLE, service.getFileName());

                            share.setAction(Intent.ACTION_SEND); // Action to perform

                            share.setType("application/pdf"); // Type of file to share

                            share.putExtra(
                                    Intent.EXTRA_STREAM, // Pass file reference here
                                    photoURI);

                            showErro = false;

                            // The send intent is started directly, without a chooser.
                            startActivity(share);
                        }
                    }
                }
                // The cursor is closed on both the success and non-success paths of this block.
                c.close();
            }
        }

        if (showErro) {
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.erro_download_recibo));
        }
    }

    /**
     * Polls the pending receipt download. A download paused while waiting to retry or for network
     * is removed from DownloadManager and the dialog closed, without an error message. A download
     * still pending or running is checked again after DOWNLOAD_RETRY_TIMEOUT. Successful or failed
     * downloads end the polling and are left to the completion receiver. For example, running at
     * 10 s repolls at 20 s, and waiting for network at 20 s is removed.
     */
    private void verificarDownload() {
        if (service != null && service.getDownloadId() >= 0) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(service.getDownloadId());

            Cursor c = service.getDownloadManager().query(q);

            // Check if download is stuck or still in progress
            int columnIndexStatus = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int columnIndexReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);

            // Polling stops when either column is missing or the cursor has no row, since nothing
            // is rescheduled.
            if (columnIndexStatus > 0 && columnIndexReason > 0 && c.moveToFirst()) {
                int status = c.getInt(columnIndexStatus);
                int reason = c.getInt(columnIndexReason);
                if (status == DownloadManager.STATUS_PAUSED
                        && (reason == DownloadManager.PAUSED_WAITING_TO_RETRY || reason == DownloadManager.PAUSED_WAITING_FOR_NETWORK)) {
                    service.getDownloadManager().remove(service.getDownloadId());

                    if (pdBaixandoRecibo != null) {
                        pdBaixandoRecibo.dismiss();
                        pdBaixandoRecibo = null;
                    }
                } else if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    handler.postDelayed(verificarDownloadRunnable, DOWNLOAD_RETRY_TIMEOUT);
                }

            }
            c.close();
        }
    }

    /**
     * Shared click handler for the star icons and the action button, chosen by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnAcaoMinhasCorridas) {
                contestarCobranca();
            } else if (id == R.id.imgEstrelaDestino) {
                // Destination favouriting is attempted only when both destination coordinates
                // exist.
                if (corrida.getLat_destino() != null && corrida.getLng_destino() != null)
                    favoritarEndereco(corrida, false, new ICallback() {
                        @Override
                        public void callback(String data, Serializable object) {
                            // A non-null result means the address was saved, so the star turns
                            // filled and disabled; the null error callback leaves it unchanged.
                            if (object != null)
                                setAddressView(imgEstrelaDestino, true);
                        }
                    });
            } else if (id == R.id.imgEstrelaOrigem) {
                favoritarEndereco(corrida, true, new ICallback() {
                    @Override
                    public void callback(String data, Serializable object) {
                        if (object != null)
                            setAddressView(imgEstrelaOrigem, true);
                    }
                });
            }
        }
    };

    /**
     * Opens the lost-objects screen with this ride's id, its filtered occurrences and the
     * finished-ride history; its result comes back through objetosPerdidosResultLauncher.
     */
    private void abrirTelaObjetosPerdidos() {
        Intent intent = new Intent(this, ObjetosPerdidosActivity.class);
        intent.putExtra("SOLICITACAO_ID", corrida.getId());
        intent.putExtra("INTENT_OCORRENCIAS", objetosPerdidos);
        intent.putExtra("INTENT_HISTORICO", historicoCorridas);
        objetosPerdidosResultLauncher.launch(intent);
    }

    /**
     * First step of the lost-objects flow. It loads all occurrences, keeps those whose
     * solicitation id matches this ride, then continues to obterHistoricoCorridas. The service is
     * created once; isRunning prevents a second request while one is in flight. Cached occurrences
     * skip straight to the history step.
     */
    private void obterObjetosPerdidos() {
        if (objetosPerdidosService == null) {
            // Create, set properties and fire the async call
            objetosPerdidosService = new OcorrenciasObjetosPerdidosService(this, new ICallback() {
                @Override
                public void callback(String info, Serializable result) {
                    boolean isSuccess = false;
                    // Success needs an empty info message and a non-null result; a null response
                    // body turns it back into a failure.
                    if (Util.ehVazio(info) && result != null) {
                        isSuccess = true;

                        OcorrenciasObjetosPerdidosObj.OcorrenciasObjetosPerdidosJson response = ((OcorrenciasObjetosPerdidosObj) result).getResponse();
                        if (response != null) {
                            OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] ocorrenciaObjetosPerdidos = response.getObjetosPerdidos();

                            List<OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido> objetosPerdidosDestaCorrida = new ArrayList<>();
                            if (ocorrenciaObjetosPerdidos != null) {
                                for (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido objeto : ocorrenciaObjetosPerdidos) {
                                    // Only occurrences whose solicitation id equals this ride's id
                                    // are kept.
                                    if (MinhasCorridasDetalhesActivity.this.corrida.getId().equals(objeto.getSolicitacaoId()))
                                        objetosPerdidosDestaCorrida.add(objeto);
                                }
                            }

                            // An empty array is stored when nothing matches, so a later tap treats
                            // the occurrences as already loaded.
                            MinhasCorridasDetalhesActivity.this.objetosPerdidos = objetosPerdidosDestaCorrida.toArray(new OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[]{});

                            // The progress dialog stays open while the history request follows; it
                            // is closed only when the screen opens directly.
                            if (MinhasCorridasDetalhesActivity.this.historicoCorridas == null)
                                obterHistoricoCorridas();
                            else {
                                ocultarProgressDialog();
                                abrirTelaObjetosPerdidos();
                            }
                        } else {
                            isSuccess = false;
                        }
                    }
                    if (!isSuccess) {

                        // Shows the server message when present, otherwise the generic
                        // unexpected-error text.
                        ModalBottomSheet.show(MinhasCorridasDetalhesActivity.this,
                                getString(R.string.aviso), Util.ehVazio(info) ? getString(R.string.erroinesperado) : info);

                        ocultarProgressDialog();
                    }
                }
            });
            // The service's own progress is disabled because the activity keeps one dialog open
            // across both chained requests.
            objetosPerdidosService.setShowProgress(false);
        }
        if (this.objetosPerdidos != null)
            obterHistoricoCorridas();
        else if (!objetosPerdidosService.isRunning()) {
            OcorrenciasObjetosPerdidosObj ocorrenciasObjetosPerdidosObj = new OcorrenciasObjetosPerdidosObj();

            if (objetosPerdidosService.enviar(ocorrenciasObjetosPerdidosObj)) {
                exibirProgressDialog();
            } else {
                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
                ocultarProgressDialog();
            }
        }
    }

    /**
     * Second step of the lost-objects flow: fetches only finished rides for the client, caches
     * them and opens ObjetosPerdidosActivity. It opens at once when the history is already cached.
     * A null response array is stored as is, so a later tap requests again.
     */
    private void obterHistoricoCorridas() {
        if (historicoService == null) {
            // Create, set properties and fire the async call
            historicoService = new HistoricoCorridasFinalizadasService(this, new ICallback() {
                @Override
                public void callback(String info, Serializable result) {
                    boolean sucessoApi = false;
                    if (Util.ehVazio(info) && result != null) {
                        HistoricoCorridasFinalizadasObj obj = (HistoricoCorridasFinalizadasObj) result;
                        if (obj.isSuccess()) {
                            sucessoApi = true;
                            HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] response = obj.getResponse();
                            MinhasCorridasDetalhesActivity.this.historicoCorridas = response;
                            ocultarProgressDialog();
                            abrirTelaObjetosPerdidos();
                        }
                    }
                    if (!sucessoApi) {
                        ModalBottomSheet.show(MinhasCorridasDetalhesActivity.this,
                                getString(R.string.aviso), Util.ehVazio(info) ? getString(R.string.erroinesperado) : info);

                        ocultarProgressDialog();
                    }
                }
            });
            historicoService.setShowProgress(false);
            // Service errors are not shown by the service itself; the callback below shows its own
            // warning sheet.
            historicoService.setShowError(false);
        }

        if (this.historicoCorridas != null)
            abrirTelaObjetosPerdidos();
        else if (!historicoService.isRunning()) {
            HistoricoCorridasFinalizadasObj historicoCorridasObj = new HistoricoCorridasFinalizadasObj();
            // Client id and token are reloaded from storage here instead of using the fields
            // loaded in onCreate.
            historicoCorridasObj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
            historicoCorridasObj.setUser_id(FcmConfigObj.carregar(this).getToken());
            historicoCorridasObj.setApenasFinalizadas(true);
            if (historicoService.enviar(historicoCorridasObj)) {
                exibirProgressDialog();
            } else {
                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
                ocultarProgressDialog();
            }
        }
    }

    private void exibirProgressDialog() {
        // A new dialog is created only when none is showing, so the chained requests reuse one
        // visible dialog.
        if (pdCarregando == null || !pdCarregando.isShowing()) {
            pdCarregando = Util.getProgressDialog(this);
            pdCarregando.setMessage(getString(R.string.carregando));
            pdCarregando.setCancelable(false);
            pdCarregando.show();
        }
    }

    private void ocultarProgressDialog() {
        // The field is cleared after dismissing, so the next exibirProgressDialog call builds a
        // fresh dialog.
        if (pdCarregando != null) {
            pdCarregando.dismiss();
            pdCarregando = null;
        }
    }

}
