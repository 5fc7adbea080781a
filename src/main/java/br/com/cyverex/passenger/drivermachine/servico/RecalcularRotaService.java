/*
 * Asks the server to recalculate the route of the current ride request and returns the parsed
 * RecalculoRotaObj. enviar logs the call to the ride log and stores the request object.
 * prepareToSend sends the stored FCM token, client id and request id. prepareToReceive parses the
 * reply with a LatLng adapter and logs the outcome, with no progress dialog or error display.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.RecalculoRotaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.LatLngJsonAdapter;
import br.com.cyverex.passenger.drivermachine.util.LogCorrida;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RecalcularRotaService extends CoreCommJ {
    private static final String URL = "solicitacao20/recalculoRota";
    private RecalculoRotaObj objeto;
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";

    public RecalcularRotaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String rawData) {
        // LatLngJsonAdapter converts every LatLng field of the reply.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(LatLng.class, new LatLngJsonAdapter())
                .create();
        objeto = gson.fromJson(rawData, RecalculoRotaObj.class);

        // Logs the result before returning it; the logger returns early on a null object.
        registrarRespostaNoLogCorrida();

        return objeto;
    }

    @Override
    protected Map<String, Object>   prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
        // All three parameters come from stored settings; the request object's fields are not
        // read.
        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(ctx);

        addParam(params, USER_ID, fcmConfigObj.getToken());
        addParam(params, CLIENTE_ID, clienteSetupObj.getClienteID());
        // The stored request id ties the recalculation to the ride currently saved on the device.
        addParam(params, SOLICITACAO_ID, solicitacaoSetupObj.getSolicitacaoID());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (RecalculoRotaObj) obj;

        // Unlike the active-ride service, this logs every call, whether or not a ride request id
        // is stored.
        String msg = "Acionando API " + URL + "...";
        LogCorrida.getInstance().registrarMensagem(ctx, msg);

        return super.enviar();
    }

    /**
     * Registra a resposta recebida ou erro da API no log da corrida
     */
    private void registrarRespostaNoLogCorrida() {
        if(objeto == null) {
            return;
        }

        RecalculoRotaObj.RecalculoRotaJson dadosRota = objeto.getResponse();

        // Merges every error source, each entry ending in "; ". For example, a validation error
        // with field "a" and message "b" adds "a - b; ".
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
        // Any error text wins over route data, so a reply carrying both is logged only as an
        // error.
        if(!Util.ehVazio(erro.toString())) {
            String msg = "Recebeu erro da API " + URL + ": " + erro;
            LogCorrida.getInstance().registrarMensagem(ctx, msg);
        } else if(dadosRota != null){
            // Only the driver position is logged from the route data.
            String logInfo = " LatLng condutor: " + dadosRota.getLatLngCondutor();
            String msg = "Recebeu resposta da API " + URL + ": " + logInfo;
            LogCorrida.getInstance().registrarMensagem(ctx, msg);
        } else {
            // With neither errors nor data, the reply is logged as null.
            String msg = "Resposta da API " + URL + " nula";
            LogCorrida.getInstance().registrarMensagem(ctx, msg);
        }
    }
}
