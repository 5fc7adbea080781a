/*
 * Logs the client in again with the login and password held in the given LoginObj, silently, and
 * returns the server's LoginObj to the callback. The password that was sent is copied onto the
 * parsed reply.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.LoginObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RefreshClientService extends CoreCommJ {
    private static final String URL_LOGIN = "passageiro/login";
    private LoginObj objeto;
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String SENHA = "senha";

    public RefreshClientService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_LOGIN, false);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String rawData) {

        Gson gson = new Gson();

        //mantém a senha enviada no objeto recebido
        String senha = objeto.getSenha();
        // The password is read before this line replaces objeto with the reply; restoring it
        // afterwards lets callers reuse it from the returned object.
        objeto = gson.fromJson(rawData, LoginObj.class);
        objeto.setSenha(senha);

        return objeto;
    }

    @Override
    protected Map<String, Object>   prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        // All three values come from the object passed to enviar.
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, LOGIN, objeto.getLogin());
        addParam(params, SENHA, objeto.getSenha());
        return params;
    }


    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (LoginObj) obj;
        return super.enviar();
    }
}
