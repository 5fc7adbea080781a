/*
 * Posts a user id and a solicitacao object to solicitacao/avaliacaoTaxista and parses the reply
 * into an AvaliarTaxistaObj. enviar stores the request object in the shared field, prepareToSend
 * reads that field to build the parameters, and prepareToReceive then replaces the same field with
 * the parsed reply. Neither a progress indicator nor error display is used for this call.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AvaliarTaxistaService extends CoreCommJ {

    private static final String URL = "solicitacao/avaliacaoTaxista";
    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO = "solicitacao";
    private AvaliarTaxistaObj objeto;

    public AvaliarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);

        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        Gson gson = new Gson();
        this.objeto = gson.fromJson(retorno, AvaliarTaxistaObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, USER_ID, this.objeto.getUser_id());
        // The nested solicitacao object is turned into one JSON string with Gson and sent as a
        // single parameter, while user_id goes as is.
        addParam(paramList, SOLICITACAO, gson.toJson(this.objeto.getSolicitacao()));

        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // This must run before the request is built, because prepareToSend reads this field; the
        // cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (AvaliarTaxistaObj) objeto;
        return super.enviar();
    }

}
