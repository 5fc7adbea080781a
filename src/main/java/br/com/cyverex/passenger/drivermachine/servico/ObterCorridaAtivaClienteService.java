/*
 * Queries the server for the client's active ride and either hands the parsed reply to a caller
 * or, through checkStatus, compares it with the ride stored on the device. enviar stores the
 * request object, and prepareToSend turns its user and client ids into parameters and remembers
 * them. prepareToReceive parses the JSON reply, stamps those ids back onto it and writes a summary
 * to the ride log. The static check methods build the request from the stored FCM token and client
 * id, then post SAME_STATUS or DIFF_STATUS to the caller on the main thread.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.LogCorrida;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterCorridaAtivaClienteService extends CoreCommJ {
    /**
     * Relative endpoint; removing the solicitacao20/ prefix from it gives the origin tag put on
     * each response.
     */
    private static final String URL_DETALHES = "solicitacao20/ativa";
    private DetalhesCorridaClienteObj objeto;
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    /**
     * Ids copied from the request in prepareToSend, because the parsed reply replaces objeto and
     * would otherwise lose them.
     */
    private String clienteId;
    private String userId;
    /**
     * One-shot flag: when set, the next getProgressMessage call returns the poor-connection text
     * and clears it.
     */
    private boolean retry;

    public ObterCorridaAtivaClienteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        retry = false;
        // Runs with no progress dialog and no error display, so callers learn the outcome only
        // through the callback.
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected String getProgressMessage() {
        // Reading the flag resets it, so only one message after each set uses the poor-connection
        // text; later calls fall back to the base message.
        if (retry) {
            retry = false;
            return ctx.getResources().getString(R.string.internetRuim);
        }
        return super.getProgressMessage();
    }

    @Override
    protected Serializable prepareToReceive(String rawData) {

        Util.log("ObtendoCorrida --- PREPARETORECEIVE");

        Gson gson = new Gson();
        // Gson yields null for an empty body, so each following step guards against a null object.
        objeto = gson.fromJson(rawData, DetalhesCorridaClienteObj.class);
        if(objeto != null) {
            // Restores the ids sent in the request, which the reply itself may not carry.
            objeto.setCliente_id(this.clienteId);
            objeto.setUser_id(this.userId);
        }
        if(objeto != null && objeto.getResponse() != null) {
            // Tags the reply with its source: "solicitacao20/ativa" minus the prefix gives
            // "ativa".
            objeto.getResponse().setApiOrigem(URL_DETALHES.replace("solicitacao20/", ""));//define a origem da resposta
        }

        Util.log("ObtendoCorrida --- RECEIVED");

        // Runs after the ids and origin are set; the logger returns early on a null object.
        registrarRespostaNoLogCorrida();

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        // Reads objeto, which enviar assigns before delegating the send.
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        this.clienteId = objeto.getCliente_id();
        this.userId = objeto.getUser_id();

        Util.log("ObtendoCorrida --- PREPARETOSEND");

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast requires a DetalhesCorridaClienteObj; any other DefaultObj raises
        // ClassCastException here.
        objeto = (DetalhesCorridaClienteObj) obj;

        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
        // Logs the call only while a ride request id is stored.
        if(!Util.ehVazio(solObj.getSolicitacaoID())) {
            //se tem registro de corrida iniciada, loga a execução da API
            String msg = "Acionando API " + URL_DETALHES + "...";
            LogCorrida.getInstance().registrarMensagem(ctx, msg);
        }

        return super.enviar();
    }

    /**
     * Verifica se foi registrada outra corrida para este cliente, acionando a API de corrida ativa
     * @param ctx - Context
     * @param callback - Callback que será acionado quando tiver resposta ou erro
     */
    public static void checkStatusRegistroCorrida(final Context ctx, final ICallback callback) {
        // Compares the ride registration string rather than the status.
        checkStatus(ctx, true, callback);
    }

    /**
     * Este método verifica se houve alteração no status da solicitação sob análise.
     * @param ctx - Context
     * @param callback - Callback que será acionado quando tiver resposta ou erro
     */
    public static void checkStatusSolicitacao(final Context ctx, final ICallback callback) {
        // Compares the request status string rather than the registration.
        checkStatus(ctx, false, callback);
    }

    /**
     * Este método verifica se houve alteração no status ou no registro da solicitação sob análise.
     * @param ctx - Context
     * @param verificarRegistroCorrida - Indica se o registro da corrida atual deve ser verificado (solicitação se false)
     * @param callback - Callback que será acionado quando tiver resposta ou erro
     */
    private static void checkStatus(final Context ctx, final boolean verificarRegistroCorrida, final ICallback callback) {
        // Without a callback there is nobody to report to, so no request is made.
        if(callback == null) {
            return;
        }

        // Snapshot of the stored request taken before the call; the reply is compared against this
        // state.
        final SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
        // Results are posted to the main looper, so the callback runs on the UI thread whichever
        // thread delivered the reply.
        final Handler handler = new Handler(Looper.getMainLooper());

        ObterCorridaAtivaClienteService service = new ObterCorridaAtivaClienteService(ctx,new ICallback() {
            @Override
            public void callback(String errMsg, final Serializable objResposta) {
                // Any exception here, such as a missing stored request, status or registration,
                // drops to the catch and is reported as DIFF_STATUS.
                try {
                    final String solicitacaoID = solObj.getSolicitacaoID();
                    final String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();

                    if (objResposta != null) {
                        DetalhesCorridaClienteObj objAtual = (DetalhesCorridaClienteObj) objResposta;
                        // SAME_STATUS needs a successful reply with a body whose id equals the
                        // stored request id; a failed reply, a null body or another id all end in
                        // DIFF_STATUS. The error message argument is not examined.
                        if (objAtual.isSuccess() && objAtual.getResponse() != null && solicitacaoID.equals(objAtual.getResponse().getId())) {
                            //só verifica se é DIFF_STATUS se solicitacao_id for igual para ambas solicitações
                            if(!verificarRegistroCorrida) {
                                //nesta verificação deve-se considerar os status
                                if (objAtual.getResponse().getStatusSolicitacao().getStatus().equals(status)) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.log("----- checkStatusSolicitação: NÃO HOUVE ALTERAÇÃO DE STATUS");
                                            callback.callback(null, ErrConnStatusEnum.SAME_STATUS);
                                        }
                                    });
                                    return;
                                }
                            } else {
                                //nesta verificação deve-se considerar a string do registro
                                if (objAtual.getResponse().getRegistroCorrida().getRegistro().equals(solObj.getRegistroCorrida().getRegistro())) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.log("----- checkStatusRegistro: NÃO HOUVE ALTERAÇÃO DO REGISTRO DA CORRIDA");
                                            callback.callback(null, ErrConnStatusEnum.SAME_STATUS);
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    //se acontecer alguma mudança fora da expectativa, considera-se que houve diferença de status
                }

                // Reached in every case not returned above, including a null reply and caught
                // exceptions.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!verificarRegistroCorrida) {
                            Util.log("----- checkStatusSolicitação: STATUS ALTERADO");
                        } else {
                            Util.log("----- checkStatusRegistro: STATUS ALTERADO");
                        }
                        callback.callback(null, ErrConnStatusEnum.DIFF_STATUS);
                    }
                });
            }
        });

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);

        DetalhesCorridaClienteObj requestObj = new DetalhesCorridaClienteObj();
        // The FCM token is sent as user_id and the stored client id as cliente_id.
        requestObj.setUser_id(fcmConfigObj.getToken());
        requestObj.setCliente_id(clienteSetupObj.getClienteID());

        service.retry = true;
        service.getProgressMessage();
        service.enviar(requestObj);
    }

    /**
     * Registra a resposta recebida ou erro da API no log da corrida
     */
    private void registrarRespostaNoLogCorrida() {
        // Nothing is logged when parsing produced no object.
        if(objeto == null) {
            return;
        }

        DetalhesCorridaClienteObj.DetalhesCorridaJson dadosCorrida = objeto.getResponse();

        // Gathers every error source into one string, each entry ending in "; ". For example,
        // error message "X" plus erros ["a"] gives "X; a; ".
        StringBuilder erro = new StringBuilder();
        if(!Util.ehVazio(objeto.getErrorMessage())) {
            erro.append(objeto.getErrorMessage());
            erro.append("; ");
        }
        if(!Util.ehVazio(objeto.getErros())) {
            for(String erroItem : objeto.getErros()) {
                erro.append(erroItem);
                erro.append("; ");
            }
        }
        if(!Util.ehVazio(objeto.getValidationErrors())) {
            for(ValidationErrors campo : objeto.getValidationErrors()) {
                erro.append(campo.getField());
                erro.append(" - ");
                erro.append(campo.getMessage());
                erro.append("; ");
            }
        }
        // Errors take priority: a reply with any error text is logged as an error even if it also
        // carries ride data.
        if(!Util.ehVazio(erro.toString())) {
            String msg = "Recebeu erro da API " + URL_DETALHES + ": " + erro;
            LogCorrida.getInstance().registrarMensagem(ctx, msg);
        } else if(dadosCorrida != null){
            String logInfo = " Id: " + dadosCorrida.getId();
            // A missing status or driver object is written as "null" rather than failing.
            logInfo += " Status: " + (dadosCorrida.getStatusSolicitacao() != null ? dadosCorrida.getStatusSolicitacao().getStatus() : null);
            logInfo += " Taxista_id: " + (dadosCorrida.getTaxista() != null ? dadosCorrida.getTaxista().getId() : null);
            logInfo += " LatLng condutor: ("+dadosCorrida.getLat_taxi()+", "+dadosCorrida.getLng_taxi()+")";

            String msg = "Recebeu resposta da API " + URL_DETALHES + ": " + logInfo;
            LogCorrida.getInstance().registrarMensagem(ctx, msg);
        } else {
            // With neither errors nor a body, the reply is logged as null.
            String msg = "Resposta da API " + URL_DETALHES + " nula";
            LogCorrida.getInstance().registrarMensagem(ctx, msg);
        }
    }
}
