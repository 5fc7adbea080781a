/*
 * Requests nearby taxis for a user's position and records on the saved client setup whether the
 * server asked for a forced logout. enviar stores the request in the objeto field. prepareToSend
 * reads user id, latitude and longitude from that field. prepareToReceive replaces the field with
 * the parsed response, so objeto holds the request before a call and the response after it.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TaxiProximoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiProximoService extends CoreCommJ {

    private final static String URL = "taxi/proximos";
    private final static String USER_ID = "user_id";
    private final static String LATITUDE = "lat";
    private final static String LONGITUDE = "lng";
    private TaxiProximoObj objeto;

    public TaxiProximoService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // The parsed response overwrites the request object, so a later send that skips enviar
        // would read the response's fields instead.
        objeto = new Gson().fromJson(result, TaxiProximoObj.class);

        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
        // A null response or a false flag clears the stored logout state. Any exception thrown
        // while reading or setting the flag is ignored, so the parsed object is still returned.
        try {
            if (objeto != null && objeto.getForce_logout()) {
                clienteSetupObj.setForceLogout(true);
                clienteSetupObj.setMessageLogout(objeto.getMessage());
            }else{
                clienteSetupObj.setForceLogout(false);
            }
        }catch (Exception e){
        }

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, LATITUDE, objeto.getLatitude());
        addParam(params, LONGITUDE, objeto.getLongitude());

        return params;
    }

    public boolean enviar(DefaultObj objeto) {
        this.objeto = (TaxiProximoObj) objeto;
        return super.enviar();
    }
}
