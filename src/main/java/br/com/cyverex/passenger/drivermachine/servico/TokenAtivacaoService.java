/*
 * Sends a user id and login to the token-activation endpoint and returns the reply parsed as
 * LoginObj. enviar stores the request, prepareToSend reads user_id and login from it, and
 * prepareToReceive replaces the field with the response.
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

public class TokenAtivacaoService extends CoreCommJ {

    private final static String URL_LOGIN = "passageiro/tokenAtivacao";
    private final static String USER_ID = "user_id";
    private final static String LOGIN = "login";
    private LoginObj objeto;

    public TokenAtivacaoService(Context context, ICallback callback) {
        super(context, callback, URL_LOGIN, false);
        setShowProgress(true);
        // Session token sending is turned off here, as it is in the registration and login-check
        // services in this package.
        super.setSendSessionToken(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, LoginObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, LOGIN, objeto.getLogin());

        return params;
    }

    public boolean enviar(DefaultObj objeto) {
        // Only a LoginObj is accepted; any other DefaultObj type fails the cast.
        this.objeto = (LoginObj) objeto;
        return super.enviar();
    }
}
