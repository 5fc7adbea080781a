/*
 * Posts user, client and request ids to fetch the drivers for a trip request, and returns the
 * parsed TaxistasProximosObj. enviar keeps the cast request object in objeto, prepareToSend turns
 * its three ids into parameters, and prepareToReceive replaces objeto with the response. The
 * constructor turns off both progress and error display.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TaxistasProximosObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxistasProximosService extends CoreCommJ {

    private final static String URL_PROXIMOS = "solicitacao20/TaxistasPartida";
    private final static String USER_ID = "user_id";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String SOLICITACAO_ID = "solicitacao_id";
    private TaxistasProximosObj objeto;

    public TaxistasProximosService(Context context, ICallback callback) {
        super(context, callback, URL_PROXIMOS, true);
        setShowProgress(false);
        setShowError(false);

    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, TaxistasProximosObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUserId());
        addParam(params, CLIENTE_ID, objeto.getClienteId());
        addParam(params, SOLICITACAO_ID, objeto.getSolicitacaoId());

        return params;
    }

    public boolean enviar(DefaultObj objeto) {
        // Passing any other DefaultObj subtype throws ClassCastException here, before any request
        // is made.
        this.objeto = (TaxistasProximosObj) objeto;
        return super.enviar();
    }
}
