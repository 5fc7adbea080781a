/*
 * Backs the passenger's ride-details screen: updateData reads the stored client and request setup
 * from the Context and pushes driver, status, payment, estimate and route values into LiveData
 * pairs that the view observes. The click handlers take the tapped View and use its Context to
 * open the messages, photo and route-change screens, or to place a call either by dialing the
 * driver's phone or through LigarViaIntegracaoService. Cancellation runs as a chain:
 * onClickCancelar resets the confirmation flags, iniciarCancelamento fetches the cancellation
 * reasons, mostrarDialogoCancelamento lets the user pick one, and chamarServicoCancelamento posts
 * it. The service callback then finishes, retries or asks for confirmation depending on the
 * server's answer. updateData must run before any click handler, because the handlers read solObj
 * and clienteSetupObj, which only updateData loads.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.MensagensActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.VerFotoActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoActivity;
import br.com.cyverex.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.cyverex.passenger.drivermachine.servico.LigarViaIntegracaoService;
import br.com.cyverex.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.cyverex.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.LogCorrida;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

public class DetalhesCorridaViewModel extends ViewModel {

    /**
     * Client setup loaded in updateData; supplies the client id, payment-type names and the
     * currency abbreviation used when formatting money.
     */
    private ClienteSetupObj clienteSetupObj;
    /**
     * Request snapshot loaded in updateData and read by every click handler and by the cancel
     * flow; a successful cancellation mutates it and saves it back.
     */
    private SolicitacaoSetupObj solObj;
    /**
     * Bottom sheet shown while the integration call connects; the service's error callback
     * dismisses it before showing the warning.
     */
    private BottomSheetDialog dialogLigacaoIntegracao;
    /**
     * Reason picked in the cancel dialog. It is reset to null each time the dialog is built, and
     * its id is what chamarServicoCancelamento sends.
     */
    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;
    /**
     * Both services are created lazily by iniciarCancelamento and discarded whenever it is called
     * with a different Context.
     */
    MotivoCancelamentoClienteService motivoCancelamentoService;
    CancelarCorridaPassageiroService cancelarService;
    /**
     * Kept so mostrarDialogoCancelamento can refuse to open a second dialog while this one is
     * still showing.
     */
    private AlertDialog dialogCancelamento;
    /**
     * Latest reasons response: the list of reasons plus an optional cancellation fee.
     */
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
    /**
     * These two flags travel with the cancel request. onClickCancelar and the "back" choice of the
     * confirmation message clear them, and chamarServicoCancelamento overwrites them with its
     * arguments so a retry after an incomplete post reuses the same values.
     */
    private boolean visualizouTaxaCancelamento;
    private boolean confirmouMensagemCancelamento;
    /**
     * Listener notified when the cancellation succeeds or when the server reports a different
     * status after a failed post.
     */
    private OnCancelarCorridaCallback onCancelarCorridaCallback;

    /**
     * Reused while a call request is in flight; rebuilt only when absent or idle.
     */
    private LigarViaIntegracaoService ligarViaIntegracaoService;
    /**
     * Context the cancel services and dialog were built with. It is compared by identity, so a new
     * Activity instance forces them to be rebuilt with callbacks bound to the new Context.
     */
    private Context contextoServicosCancelamento;


    /**
     * Implemented by the screen to react once the ride counts as cancelled.
     */
    public interface OnCancelarCorridaCallback {
        void onCancelarCorrida();
    }

    /**
     * Each private MutableLiveData is written only inside this class and exposed read-only through
     * the public LiveData field that wraps the same instance.
     */
    private MutableLiveData<String> _tituloStatusCorrida = new MutableLiveData<>();
    public LiveData<String> tituloStatusCorrida = _tituloStatusCorrida;

    private MutableLiveData<String> _subtituloStatusCorrida = new MutableLiveData<>();
    public LiveData<String> subtituloStatusCorrida = _subtituloStatusCorrida;

    private MutableLiveData<String> _nomeTaxista = new MutableLiveData<>();
    public LiveData<String> nomeTaxista = _nomeTaxista;

    private MutableLiveData<String> _placaTaxista = new MutableLiveData<>();
    public LiveData<String> placaTaxista = _placaTaxista;

    /**
     * Holds the driver photo loaded by Glide, or the default user icon when there is no URL or the
     * load is cleared.
     */
    private MutableLiveData<Drawable> _fotoTaxista = new MutableLiveData<>();
    public LiveData<Drawable> fotoTaxista = _fotoTaxista;

    private MutableLiveData<String> _avaliacaoTaxista = new MutableLiveData<>();
    public LiveData<String> avaliacaoTaxista = _avaliacaoTaxista;

    private MutableLiveData<String> _tituloBotaoMensagens = new MutableLiveData<>();
    public LiveData<String> tituloBotaoMensagens = _tituloBotaoMensagens;

    private MutableLiveData<String> _enderecoPartida = new MutableLiveData<>();
    public LiveData<String> enderecoPartida = _enderecoPartida;

    private MutableLiveData<String> _enderecoParada = new MutableLiveData<>();
    public LiveData<String> enderecoParada = _enderecoParada;

    private MutableLiveData<String> _enderecoDestino = new MutableLiveData<>();
    public LiveData<String> enderecoDestino = _enderecoDestino;

    private MutableLiveData<String> _numeroSolicitacao = new MutableLiveData<>();
    public LiveData<String> numeroSolicitacao = _numeroSolicitacao;

    private MutableLiveData<String> _formaPagamento = new MutableLiveData<>();
    public LiveData<String> formaPagamento = _formaPagamento;

    private MutableLiveData<String> _valorEstimado = new MutableLiveData<>();
    public LiveData<String> valorEstimado = _valorEstimado;

    /**
     * Adapter for the address list, handed in from outside through setAdapter rather than built
     * here.
     */
    private MutableLiveData<DetalhesCorridaEnderecoAdapter> _enderecosAdapter = new MutableLiveData<>();
    public LiveData<DetalhesCorridaEnderecoAdapter> enderecosAdapter = _enderecosAdapter;

    /**
     * True when the request status counts as in progress; the cancel button is inert in that
     * state.
     */
    private MutableLiveData<Boolean> _solicitacaoEmAndamento = new MutableLiveData<>();
    public LiveData<Boolean> solicitacaoEmAndamento = _solicitacaoEmAndamento;

    /**
     * True only when the request allows changing the destination and there is more than one stop
     * (see qtdeDestinos).
     */
    private MutableLiveData<Boolean> _permiteAlterarPercurso = new MutableLiveData<>();
    public LiveData<Boolean> permiteAlterarPercurso = _permiteAlterarPercurso;

    private MutableLiveData<Boolean> _trajetoAlterado = new MutableLiveData<>();
    public LiveData<Boolean> trajetoAlterado = _trajetoAlterado;


    /**
     * Opens the chat screen with no extras, so the conversation shown depends entirely on that
     * screen.
     */
    public void onClickMensagens(View view) {
        Intent it = new Intent(view.getContext(),
                MensagensActivity.class);
        view.getContext().startActivity(it);
    }

    /**
     * Chooses between an integration call and dialing directly, based on the request's
     * isLigacaoViaIntegracao flag.
     */
    public void onClickLigar(View view) {
        final Context ctx = view.getContext();
        if (solObj.isLigacaoViaIntegracao()) {
            // A fresh service is built only when none exists or the previous one has finished, so
            // repeated taps don't replace a callback whose request is still pending.
            if (ligarViaIntegracaoService==null || !ligarViaIntegracaoService.isRunning()) {
                ligarViaIntegracaoService = new LigarViaIntegracaoService(ctx, new ICallback() {
                    @Override
                    public void callback(String message, Serializable extra) {
                        if (ctx==null) {
                            return;
                        }
                        // Failure when there is no response or it is not a success; the server's
                        // message is shown if present, otherwise a generic localized error.
                        boolean erro = extra == null || !((DefaultObj)extra).isSuccess();
                        if (erro) {
                            if (dialogLigacaoIntegracao != null) {
                                dialogLigacaoIntegracao.dismiss();
                            }
                            ModalBottomSheet.show(ctx, ctx.getString(R.string.aviso), Util.ehVazio(message)? ctx.getString(R.string.erroAoLigarIntegracao) : message);
                        }
                    }
                });
            }
            // Sends only when no request is running, so a second tap during a pending call neither
            // resends nor opens another sheet.
            if (!ligarViaIntegracaoService.isRunning()) {
                LigarViaIntegracaoObj obj = new LigarViaIntegracaoObj();
                obj.setSolicitacaoId(solObj.getSolicitacaoID());
                ligarViaIntegracaoService.enviar(obj);
                // The sheet returned here is kept in dialogLigacaoIntegracao so the error path can
                // close it.
                dialogLigacaoIntegracao = ModalBottomSheet.show(ctx, Util.getStringSubstituida(ctx, R.string.voceReceberaLigacaoTaxista), Util.getStringSubstituida(ctx, R.string.conectandoComTaxista), null, View.INVISIBLE, View.VISIBLE, null, null, ctx.getString(R.string.ok), null, true, null);
            }
        } else {
            // Without a driver or phone the tap is only logged through CrashUtil; the message says
            // "telefone" when the driver exists but has no phone, and "taxista" otherwise.
            if (solObj.getTaxista() == null || solObj.getTaxista().getTelefone()==null) {
                CrashUtil.logException(
                        new Exception("Tentativa de ligação para "+(solObj.getTaxista()!=null?"telefone":"taxista")+"nulo")
                );
                return;
            }
            String phoneNumber = solObj.getTaxista().getTelefone();
            // The number is reduced to alphanumerics both for validation and for the URI; an
            // invalid number is silently ignored. ACTION_VIEW on a tel: URI opens the dialer with
            // the number rather than placing the call.
            if (Util.validarTelefone(Util.apenasAlfanumericos(phoneNumber))) {
                String uri = "tel:" + Util.apenasAlfanumericos(phoneNumber);

                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }
        }
    }

    /**
     * Starts the route-change screen with no extras.
     */
    public void onClickAlterarPercurso(View view) {
        Context ctx = view.getContext();
        ctx.startActivity(new Intent(ctx, AlterarPercursoActivity.class));
    }

    /**
     * Ignored while the request is in progress. The flags are cleared so a new attempt does not
     * carry confirmations from an earlier one.
     */
    public void onClickCancelar(View view) {
        if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            return;
        }
        confirmouMensagemCancelamento = false;
        visualizouTaxaCancelamento = false;
        iniciarCancelamento(view.getContext());
    }

    /**
     * Passes the driver's photo URL under the "intent_url" extra.
     */
    public void onClickVerFoto(View view) {
        Intent it = new Intent(view.getContext(),
                VerFotoActivity.class);
        it.putExtra("intent_url", solObj.getTaxista().getFoto_rosto_url());
        view.getContext().startActivity(it);

    }

    /**
     * Publishes the adapter so observers bind it to the address list.
     */
    public void setAdapter(DetalhesCorridaEnderecoAdapter adapter) {
        _enderecosAdapter.setValue(adapter);
    }

    /**
     * Reloads both setup objects from storage on every call, so values saved by other code since
     * the last call are picked up.
     */
    public void updateData(final Context ctx) {
        clienteSetupObj = ClienteSetupObj.carregar(ctx);
        solObj = SolicitacaoSetupObj.carregar(ctx);

        // With no driver assigned, only name and plate are cleared and the method stops; every
        // other LiveData keeps its previous value.
        if (solObj.getTaxista() == null) {
            _placaTaxista.setValue("");
            _nomeTaxista.setValue("");
            return;
        }

        _nomeTaxista.setValue(solObj.getTaxista().getNome());
        // Builds "plate - model color"; for plate XYZ1234, model Sedan and color Blue the value is
        // "XYZ1234 - Sedan Blue", and with an empty color it is "XYZ1234 - Sedan".
        String placa = "";
        String carro = "";
        DetalhesCorridaClienteObj.Veiculo veiculo = solObj.getTaxista().getVeiculo();
        if (veiculo != null) {
            carro = veiculo.getModelo();
            if (!Util.ehVazio(veiculo.getNome_cor())) {
                carro += " " + veiculo.getNome_cor();
            }
            placa = veiculo.getPlaca();
            _placaTaxista.setValue(placa + " - " + carro);
        } else {
            _placaTaxista.setValue("");
        }

        _tituloStatusCorrida.setValue(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());

        // Accepted ride: if the driver's latest record is arrival at or near the pickup, the
        // "arrived" text wins. Otherwise the ETA comes from the static response, and only when
        // both seconds and km are non-empty; if not, the subtitle keeps its old value.
        if (StatusSolicitacaoEnum.isAceito(ctx)) {
            if (solObj.getRegistroCorrida() != null && (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()) || RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()))) {
                _subtituloStatusCorrida.setValue(ctx.getString(R.string.mensagem_status_chegou_local));
            } else if (DetalhesCorridaClienteObj.getStaticResponse() != null) {

                String segundos = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
                String kms = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();
                if (!Util.ehVazio(kms) && !Util.ehVazio(segundos)) {
                    String previsao = ctx.getResources().getString(R.string.previsao);
                    // Appends "%1$s - %2$s" to the localized prefix. km is turned into meters, so
                    // "2.5" becomes 2500.0 before Util.getDistanciaFormatada formats it.
                    previsao = previsao + " %1$s - %2$s";

                    String tempo = Util.formataTempo(ctx, String
                            .valueOf(segundos));
                    double distance = Double.parseDouble(kms) * 1000;
                    String distancia = Util.getDistanciaFormatada(distance);
                    String text = String.format(previsao, tempo, distancia);
                    _subtituloStatusCorrida.setValue(text);
                }
            }
        } else if (StatusSolicitacaoEnum.isEmAndamento(ctx)) {
            _subtituloStatusCorrida.setValue(ctx.getString(R.string.mensagem_status_em_andamento));
        }

        _numeroSolicitacao.setValue(solObj.getSolicitacaoID());


        // Looks up the payment type by its stored code and falls back to the raw code when the
        // client setup has no match. With wallet credits, the lowercased name is wrapped by
        // formatarPagamentoComSaldo.
        TipoPagamentoObj tpObj = clienteSetupObj.getTipoPagamento(solObj.getTipo_pagamento());
        String forma = tpObj != null ? tpObj.getNome()
                : solObj.getTipo_pagamento();
        if (solObj.isUtilizarCarteiraCreditos()) {
            forma = TipoPagamentoObj.formatarPagamentoComSaldo(ctx, forma.toLowerCase());
        }
        _formaPagamento.setValue(forma);


        // Average rating formatted with one decimal digit.
        _avaliacaoTaxista.setValue(Util.getNumberFormattedValue(solObj.getTaxista().getAvaliacao_media(), 1, true));

        // The estimate is published only when present and non-negative, otherwise the old value
        // stays. A non-numeric string makes parseDouble throw a NumberFormatException.
        if (!Util.ehVazio(solObj.getEstimativa_valor())) {
            double estimativa_valor = Double
                    .parseDouble(solObj.getEstimativa_valor());
            if (estimativa_valor >= 0) {
                _valorEstimado.setValue(Util.formatarMoeda(estimativa_valor,
                        clienteSetupObj.getSiglaMoeda()));
            }
        }

        // Combines the localized conversations label with the unread count, e.g. label L and 3
        // unread give "L (3)".
        _tituloBotaoMensagens.setValue(String.format("%1$s (%2$d)", ctx.getString(R.string.conversas), solObj.getNaoLidas()));
        _solicitacaoEmAndamento.setValue(StatusSolicitacaoEnum.isEmAndamento(solObj));

        // Counts stops plus the mandatory destination plus the desired address when valid. For
        // example, 2 stops and a valid desired address give 4, while no stops and no valid address
        // give 1, which disables route changes.
        int qtdeDestinos = (solObj.getSolicitacaoParadas()!=null?solObj.getSolicitacaoParadas().length:0) + 1 + ((solObj.getEndereco_desejado()!=null && solObj.getEndereco_desejado().isValid())?1:0);

        _permiteAlterarPercurso.setValue((solObj.getPermite_alterar_destino() && qtdeDestinos > 1));
        _trajetoAlterado.setValue(solObj.getTrajeto_alterado());

        // Glide loads the photo asynchronously into a CustomTarget. A ready drawable replaces the
        // value, and a cleared load falls back to the default icon, which is also used when the
        // URL is empty.
        if (!Util.ehVazio(solObj.getTaxista().getFoto_rosto_url())) {
            Glide.with(ctx)
                    .asDrawable()
                    .load(solObj.getTaxista().getFoto_rosto_url())
                    .into(new CustomTarget<Drawable>() {

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            _fotoTaxista.setValue(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            _fotoTaxista.setValue(ContextCompat.getDrawable(ctx, R.drawable.ic_user_novo));
                        }
                    });
        } else {
            _fotoTaxista.setValue(ContextCompat.getDrawable(ctx, R.drawable.ic_user_novo));
        }
    }

    /**
     * Stores the flags first so a retry from onIncompletePost sends the same values. The request
     * combines the request id, the FCM token as user_id, the client id and the chosen reason id.
     */
    private void chamarServicoCancelamento(final Context ctx, boolean visualizouTaxaCancelamento, boolean confirmouMensagemCancelamento) {
        this.visualizouTaxaCancelamento = visualizouTaxaCancelamento;
        this.confirmouMensagemCancelamento = confirmouMensagemCancelamento;
        FcmConfigObj fcmObj = FcmConfigObj.carregar(ctx);
        CancelarCorridaPassageiroObj obj = new CancelarCorridaPassageiroObj();
        obj.setId(solObj.getSolicitacaoID());
        obj.setUser_id(fcmObj.getToken());
        obj.setCliente_id(clienteSetupObj.getClienteID());
        obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
        obj.setVisualizouTaxaCancelamento(visualizouTaxaCancelamento);
        obj.setConfirmouMensagem(confirmouMensagemCancelamento);
        cancelarService.enviar(obj);
    }

    /**
     * Entry point of the cancel flow, also re-entered when the server asks for the fee to be seen
     * again.
     */
    private void iniciarCancelamento(final Context ctx) {
        // Identity check on the Context: a different one drops the services and dialog so their
        // callbacks don't keep using a stale Context.
        if (contextoServicosCancelamento != ctx) {
            cancelarService = null;
            motivoCancelamentoService = null;
            dialogCancelamento = null;
            contextoServicosCancelamento = ctx;
        }
        if (cancelarService == null) {
            cancelarService = new CancelarCorridaPassageiroService(ctx,
                    new ICallbackIncompletePost() {

                        @Override
                        public void callback(String message, Serializable extra) {
                            // On success the local copy is marked cancelled, the client messages
                            // in all three languages are cleared and the copy is saved. The event
                            // is logged with the reason text, or "vazio" when none was chosen, and
                            // the listener is notified.
                            if (extra != null) {
                                DefaultObj obj = (DefaultObj) extra;
                                if (obj.isSuccess()) {
                                    solObj.getSolicitacao()
                                            .getStatusSolicitacao()
                                            .setStatus(
                                                    StatusSolicitacaoEnum.CANCELADO
                                                            .getData());
                                    solObj.getSolicitacao()
                                            .getStatusSolicitacao()
                                            .setMensagem_cliente(null);
                                    solObj.getSolicitacao()
                                            .getStatusSolicitacao()
                                            .setMensagem_cliente_en(null);
                                    solObj.getSolicitacao()
                                            .getStatusSolicitacao()
                                            .setMensagem_cliente_es(null);
                                    solObj.salvar(ctx);
                                    String motivo = (motivoEscolhido != null ? motivoEscolhido.getMotivo() : "vazio");
                                    LogCorrida
                                            .getInstance()
                                            .registrarMensagem(
                                                    ctx,
                                                    "Solicitação cancelada pelo passageiro - "
                                                            + motivo);
                                    onCancelarCorridaCallback.onCancelarCorrida();
                                    return;
                                } else {
                                    // A first validation error on "visualizou_taxa_cancelamento"
                                    // restarts the flow, which reloads the reasons and reopens the
                                    // dialog showing the fee returned with them.
                                    if (((DefaultObj)extra).getValidationErrors() != null && ((DefaultObj)extra).getValidationErrors().length > 0
                                            && "visualizou_taxa_cancelamento".equals(((DefaultObj)extra).getValidationErrors()[0].getField())) {
                                        iniciarCancelamento(ctx);
                                        return;
                                    }
                                    // A first validation error on
                                    // "confirmou_mensagem_cancelamento" shows the server's
                                    // message. Confirm resends with the confirmation flag set and
                                    // the current fee flag, and "back" clears both flags.
                                    if (((DefaultObj)extra).getValidationErrors() != null && ((DefaultObj)extra).getValidationErrors().length > 0
                                            && "confirmou_mensagem_cancelamento".equals(((DefaultObj)extra).getValidationErrors()[0].getField())) {
                                        Util.showMessage(ctx,
                                                ((DefaultObj)extra).getValidationErrors()[0].getMessage(),
                                                0,
                                                ctx.getString(R.string.aviso),
                                                false,
                                                ctx.getString(R.string.confirmar),
                                                (v, data) -> {
                                                    chamarServicoCancelamento(ctx, visualizouTaxaCancelamento, true);
                                                }, ctx.getString(R.string.voltar),
                                                (v, data) -> {
                                                    confirmouMensagemCancelamento = false;
                                                    visualizouTaxaCancelamento = false;
                                                });
                                        return;
                                    }
                                }
                            }
                            // Any other failure, or a missing response, only shows the message
                            // when it is non-empty.
                            if (!Util.ehVazio(message)) {
                                Util.showMessageAviso(ctx, message);
                            }
                        }

                        // When the post did not complete, the server status is checked instead of
                        // failing. DIFF_STATUS is treated as already cancelled; any other answer
                        // resends with the stored flags. Exceptions in this path are swallowed.
                        @Override
                        public void onIncompletePost(Throwable t) {
                            ObterCorridaAtivaClienteService.checkStatusSolicitacao(ctx, new ICallback() {

                                @Override
                                public void callback(String message,
                                                     Serializable extra) {
                                    try {
                                        if (extra == ErrConnStatusEnum.DIFF_STATUS) {
                                            if (onCancelarCorridaCallback != null) {
                                                onCancelarCorridaCallback.onCancelarCorrida();
                                            }
                                        } else {
                                            chamarServicoCancelamento(ctx, visualizouTaxaCancelamento, confirmouMensagemCancelamento);
                                        }
                                    } catch (Exception ex) {
                                        // ignora
                                    }
                                }
                            });
                        }
                    });
        }
        cancelarService.setShowError(false);

        // Reasons callback: a non-null message is shown as a warning. Otherwise a successful
        // response is stored and opens the dialog, and a failed one does nothing.
        if (motivoCancelamentoService == null) {
            motivoCancelamentoService = new MotivoCancelamentoClienteService(
                    ctx, new ICallback() {

                @Override
                public void callback(String message, Serializable extra) {
                    if (message != null) {
                        Util.showMessageAviso(ctx, message);
                    } else if (extra != null) {
                        MotivoCancelamentoObj obj = (MotivoCancelamentoObj) extra;
                        if (obj.isSuccess()) {
                            motivosCancelamento = obj.getResponse();
                            mostrarDialogoCancelamento(ctx);
                        }
                    }
                }
            });
        }
        // The reasons are requested on every call, so each attempt gets a fresh list and fee.
        MotivoCancelamentoObj obj = new MotivoCancelamentoObj();
        obj.setCliente_id(clienteSetupObj.getClienteID());
        obj.setSolicitacao_id(solObj.getSolicitacaoID());
        motivoCancelamentoService.enviar(obj);
    }

    private void mostrarDialogoCancelamento(final Context context) {
        //valida também se é uma instância de BaseFragmentActivity, para pegar o isDestroyed
        if (context == null || context instanceof BaseFragmentActivity && ((BaseFragmentActivity)context).isDestroyed()) {
            return;
        }
        if (dialogCancelamento != null && dialogCancelamento.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.cancelamento_dialog, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setTypeface(Util.getCustomFontNextHeavy(context));
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
        subtitle.setTypeface(Util.getCustomFontMedium(context));
        Button btnConfirmarCancelamento = (Button) v.findViewById(R.id.btnOK);
        btnConfirmarCancelamento.setTypeface(Util.getCustomFontBold(context));
        StyleUtil.drawThemeColoredButton(context, btnConfirmarCancelamento);
        // A fee above 0.001 counts as charged: the subtitle shows the formatted fee and cobraTaxa
        // becomes true, which is later sent as visualizouTaxaCancelamento. Without a fee, the
        // subtitle is hidden only while payment is pending. Any exception here leaves the default
        // subtitle and cobraTaxa false.
        boolean cobraTaxa = false;
        // Confirm stays disabled until a reason is tapped.
        btnConfirmarCancelamento.setEnabled(false);
        try {
            if (motivosCancelamento.getTaxa_cancelamento() != null && motivosCancelamento.getTaxa_cancelamento() > 0.001) {
                subtitle.setText(context.getString(R.string.cancelamento_com_cobranca, Util.formatarMoeda(motivosCancelamento.getTaxa_cancelamento(), clienteSetupObj.getSiglaMoeda())));
                cobraTaxa = true;
            } else {
                if (StatusSolicitacaoEnum.isAguardandoPagamento(context)) {
                    subtitle.setVisibility(View.GONE);
                }
            }
        } catch (Throwable t) {}
        builder.setView(v);
        dialogCancelamento = builder.create();

        CancelamentoAdapter listAdapter = new CancelamentoAdapter(context, motivosCancelamento.getMotivos());
        ListView lista = (ListView)v.findViewById(R.id.list);
        lista.setAdapter(listAdapter);
        lista.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Cleared so a reason from a previous dialog can't be sent from this one.
        motivoEscolhido = null;
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                btnConfirmarCancelamento.setEnabled(true);
                // The reason is taken from the row id cast to int, indexing the motivos array,
                // while the adapter highlights the tapped position i.
                motivoEscolhido = motivosCancelamento.getMotivos()[(int)l];
                listAdapter.setSelectedItemPosition(i);
                listAdapter.notifyDataSetChanged();
            }
        });

        Button btnCancelar = (Button) v.findViewById(R.id.btnCancelar);
        btnCancelar.setTypeface(Util.getCustomFontBold(context));
        // Effectively-final copy so the click lambdas can capture the fee decision.
        boolean finalCobraTaxa = cobraTaxa;
        btnConfirmarCancelamento.setOnClickListener(view->{
            if (motivoEscolhido == null) {
                return;
            }
            // Reason id "12" first shows a warning with two actions: talk to the driver, which
            // opens the chat with a preset greeting, or cancel anyway, which sends the request. In
            // both branches the cancel dialog is dismissed right after.
            if ("12".equals(motivoEscolhido.getId())) {
                Util.showMessage(context, context.getString(R.string.mapaPodeEstarDesatualizado) + ' ' + Util.getStringSubstituida(context, R.string.motoristaPodeEstarProximo), 0, context.getString(R.string.aviso), false, Util.getStringSubstituida(context, R.string.falarComMotorista), (v1, data)->{
                    Intent it = new Intent(context, MensagensActivity.class);
                    it.putExtra(MensagensActivity.INTENT_MSG_AUTOMATICA, context.getString(R.string.olaEstaACaminho));
                    context.startActivity(it);
                }, context.getString(R.string.cancelarMesmoAssim), (v2, data)->chamarServicoCancelamento(context, finalCobraTaxa, confirmouMensagemCancelamento));
            } else {
                chamarServicoCancelamento(context, finalCobraTaxa, confirmouMensagemCancelamento);
            }
            dialogCancelamento.dismiss();
        });
        btnCancelar.setOnClickListener(view->{
            dialogCancelamento.dismiss();
        });

        // The dialog is created in any case but shown only when Util.isRunning reports true for
        // the Context.
        if (Util.isRunning(context)) {
            dialogCancelamento.show();
        }
    }

    public OnCancelarCorridaCallback getOnCancelarCorridaCallback() {
        return onCancelarCorridaCallback;
    }

    /**
     * Must be set before a cancellation succeeds, because the success path calls the listener
     * directly.
     */
    public void setOnCancelarCorridaCallback(OnCancelarCorridaCallback onCancelarCorridaCallback) {
        this.onCancelarCorridaCallback = onCancelarCorridaCallback;
    }

    /**
     * ORs the strike-through bit in or masks it out, leaving the TextView's other paint flags
     * untouched; enabling twice has the same effect as once.
     */
    public static void strikeThrough(final TextView textView, boolean enable) {
        if (enable) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
