/*
 * Cancels a ride request on behalf of a driver through the shared solicitacao/cancelamento
 * endpoint, sending user id, driver id, request id and cancellation reason id. enviar stores the
 * CancelarCorridaTaxiObj that prepareToSend reads, and prepareToReceive replaces it with the
 * parsed reply. A progress indicator is shown during the call.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CancelarCorridaTaxiService extends CoreCommJ {

    private static final String URL = "solicitacao/cancelamento";
    private static final String USER_ID = "user_id";
    /**
     * The driver id is sent as taxista_id, which distinguishes this call from the passenger
     * cancellation that sends cliente_id.
     */
    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "id";
    private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";
    private CancelarCorridaTaxiObj objeto;

    public CancelarCorridaTaxiService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        Gson gson = new Gson();
        this.objeto = gson.fromJson(retorno, CancelarCorridaTaxiObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, USER_ID, this.objeto.getUser_id());
        addParam(paramList, TAXI_ID, this.objeto.getTaxista_id());
        addParam(paramList, SOLICITACAO_ID, this.objeto.getId());
        addParam(paramList, MOTIVO_CANCELAMENTO_ID, this.objeto.getMotivo_cancelamento_id());

        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The field must be set before super.enviar(), since prepareToSend reads every parameter
        // from it.
        this.objeto = (CancelarCorridaTaxiObj) objeto;
        return super.enviar();
    }

}
