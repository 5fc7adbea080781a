/*
 * Requests a password-recovery code for a login through passageiro/esqueci. enviar stores the
 * EsqueciSenhaObj, prepareToSend sends its user_id and login, and prepareToReceive returns the
 * parsed reply. The request is configured not to send a session token.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Webservice para enviar codigo de recuperacao de senha.
 */
public class EsqueciSenhaService extends CoreCommJ {

    private static final String URL_ESQUECI = "passageiro/esqueci";
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private EsqueciSenhaObj objeto;

    public EsqueciSenhaService(Context ctx, ICallback caller) {
        super(ctx, caller, URL_ESQUECI, false);
        // Among these services, only this one passes false to setSendSessionToken. It is set right
        // after the base constructor, so it is in place before any enviar call.
        super.setSendSessionToken(false);

        // Seta como true para mostrar o loading
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        Gson gson = new Gson();
        // The reply replaces the sent object, so the login appears in the result only if the
        // server includes it.
        this.objeto = gson.fromJson(result, EsqueciSenhaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, LOGIN, objeto.getLogin());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (EsqueciSenhaObj) obj;
        return super.enviar();
    }
}
