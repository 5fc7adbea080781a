/*
 * Fetches the current state of a passenger's ride request from the solicitacao20 endpoint and
 * writes each call and its outcome to the ride log. enviar stores the DetalhesCorridaClienteObj
 * and logs the request id. prepareToSend builds the user_id, cliente_id and id parameters and
 * saves those three values in u_id, c_id and s_id. prepareToReceive parses the reply into a new
 * objeto, copies the saved values back, sets apiOrigem on the response and logs a summary. The
 * saved ids live on the instance, so they reflect whichever request was built last.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.LogCorrida;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetalhesCorridaClienteService extends CoreCommJ {

    private static final String URL_INDEX = "solicitacao20";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "id";
    private DetalhesCorridaClienteObj objeto;
    /**
     * These three fields are set only in prepareToSend and read only in prepareToReceive. If a
     * reply were parsed without a prior prepareToSend, nulls would be copied into the result.
     */
    private String u_id; //user_id
    private String s_id; //id da solicitacao
    private String c_id; //cliente_id

    public DetalhesCorridaClienteService(Context ctx, ICallback caller) {
        super(ctx, caller, URL_INDEX, true);

        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        // Gson.fromJson returns null for an empty body. The next line then returns null instead of
        // reaching the setters below.
        this.objeto = new Gson().fromJson(result, DetalhesCorridaClienteObj.class);
        if (objeto == null) return null;
        objeto.setStaticResponse(objeto.getResponse());

        //Mantem no objeto de retorno os dados enviados
        objeto.setCliente_id(c_id);
        objeto.setId(s_id);
        objeto.setUser_id(u_id);

        //Garante atributo apiOrigem no response
        if (objeto.getResponse() != null) {
            objeto.getResponse().setApiOrigem("index");
        }

        // Runs for every non-null reply, including replies that carry only errors.
        registrarRespostaNoLogCorrida();

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        addParam(map, SOLICITACAO_ID, objeto.getId());

        //Guarda essa informacao para usar no prepareToReceive()
        c_id = objeto.getCliente_id();
        u_id = objeto.getUser_id();
        s_id = objeto.getId();
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (DetalhesCorridaClienteObj) obj;
        // Logged before the base-class send, so the attempt appears in the ride log whatever
        // happens afterwards. A null id is written as the text "null" by string concatenation.
        LogCorrida.getInstance().registrarMensagem(ctx, "Acionando API " + URL_INDEX + " com solicitacao_id " + objeto.getId() + "...");
        return super.enviar();
    }

    /**
     * Writes exactly one ride-log line per reply. It logs the error text if there is any,
     * otherwise a summary of the response, otherwise a note that the response was null. Errors
     * take precedence, so a reply with both errors and a response logs only the errors.
     */
    private void registrarRespostaNoLogCorrida() {
        if (objeto == null) return;
        DetalhesCorridaClienteObj.DetalhesCorridaJson response = objeto.getResponse();
        StringBuilder errosStringBuilder = new StringBuilder();

        //Concatena todos os erros que possam vir na resposta
        if (!Util.ehVazio(objeto.getErrorMessage())) {
            // Each piece ends with "; ". For example, errorMessage "Falha", erros ["A"] and a
            // validation error with field "nome" and message "vazio" give "Falha; A; nome - vazio;
            // ".
            errosStringBuilder.append(objeto.getErrorMessage()).append("; ");
        }

        if (!Util.ehVazio(objeto.getErros())) {
            for (String erro : objeto.getErros()) {
                errosStringBuilder.append(erro).append("; ");
            }
        }

        if (!Util.ehVazio(objeto.getValidationErrors())) {
            for (ValidationErrors validationError : objeto.getValidationErrors()) {
                errosStringBuilder.append(validationError.getField()).append(" - ").append(validationError.getMessage()).append("; ");
            }
        }

        // Empty text here means none of the three error sources had content.
        if (!Util.ehVazio(errosStringBuilder.toString())) {
            LogCorrida.getInstance().registrarMensagem(ctx, "Recebeu erro da API " + URL_INDEX + ": " + errosStringBuilder);
        } else if (response != null) {
            // Status and driver id fall back to null when their objects are missing, so a request
            // with no driver yet still logs a line with "Status: null Taxista_id: null".
            String mensagem = " Id: " + response.getId();
            mensagem += " Status: " + ((response.getStatusSolicitacao() != null) ? response.getStatusSolicitacao().getStatus() : null);
            mensagem += " Taxista_id: " + ((response.getTaxista() != null) ? response.getTaxista().getId() : null);
            mensagem += " LatLng condutor: (" + response.getLat_taxi() + ", " + response.getLng_taxi() + ")";
            LogCorrida.getInstance().registrarMensagem(ctx, "Recebeu resposta da API " + URL_INDEX + ": " + mensagem);
        } else {
            LogCorrida.getInstance().registrarMensagem(ctx, "Resposta da API " + URL_INDEX + " nula");
        }
    }

}
