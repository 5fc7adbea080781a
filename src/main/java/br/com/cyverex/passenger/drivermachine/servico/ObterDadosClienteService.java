/*
 * Fetches the logged-in client's data from the server and returns the parsed LoginObj to the
 * callback, with no progress or error display. The request parameters come from stored settings,
 * not from the object passed to enviar.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.LoginObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterDadosClienteService extends CoreCommJ {
    private static final String URL_VERIFICAR_LOGIN = "passageiro/obterDadosCliente";
    private LoginObj objeto;
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    public ObterDadosClienteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_VERIFICAR_LOGIN, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String rawData) {

        Gson gson = new Gson();
        // The parsed reply replaces the object given to enviar; an empty body yields null.
        objeto = gson.fromJson(rawData, LoginObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object>   prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        // Identity is read from stored settings at send time: the FCM token as user_id and the
        // saved client id as cliente_id.
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);

        addParam(params, USER_ID, fcmConfigObj.getToken());
        addParam(params, CLIENTE_ID, clienteSetupObj.getClienteID());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Kept only through the cast; none of its fields are read when building the request.
        objeto = (LoginObj) obj;
        return super.enviar();
    }
}
