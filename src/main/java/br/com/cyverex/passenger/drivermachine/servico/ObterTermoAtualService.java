/*
 * Fetches the current terms and returns them as an ObterTermoAtualObj, with a progress dialog and
 * without the session token. The parameters come from the object passed to enviar.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterTermoAtualService extends CoreCommJ {
    private static final String URL = "termos/obterTermos";
    private ObterTermoAtualObj objeto;
    private static final String BANDEIRA_ID = "bandeira_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String TIPO = "tipo";

    public ObterTermoAtualService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
        setShowError(false);
        // Unlike the other services here, this one turns off sending the session token.
        super.setSendSessionToken(false);
    }

    @Override
    protected Serializable prepareToReceive(String rawData) {
        Gson gson = new Gson();
        objeto = gson.fromJson(rawData, ObterTermoAtualObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        addParam(params, BANDEIRA_ID, objeto.getBandeira_id());
        // cliente_id is sent only when non-empty, while bandeira_id is always sent.
        if(!Util.ehVazio(objeto.getCliente_id())) {
            addParam(params, CLIENTE_ID, objeto.getCliente_id());
        }
        // The tipo parameter is fixed at "C" for every call.
        addParam(params, TIPO, "C");

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (ObterTermoAtualObj) obj;
        return super.enviar();
    }
}
