/*
 * Sends a login and its type to the login-check endpoint and returns the parsed VerificarLoginObj.
 * enviar stores the request, prepareToSend builds user_id, tipo_login and login from it, and
 * prepareToReceive replaces the field with the reply.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.VerificarLoginObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VerificarLoginService extends CoreCommJ {

    private final static String URL_VERIFICAR_LOGIN = "passageiro/verificarLogin";
    private final static String USER_ID = "user_id";
    private final static String TIPO_LOGIN = "tipo_login";
    private final static String LOGIN = "login";
    private VerificarLoginObj objeto;

    public VerificarLoginService(Context context, ICallback callback){
        super(context, callback, URL_VERIFICAR_LOGIN, true);
        super.setSendSessionToken(false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, VerificarLoginObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        // user_id does not come from the request object. It is the token held in the saved
        // FcmConfigObj, loaded again on each send.
        addParam(params, USER_ID, FcmConfigObj.carregar(ctx).getToken());
        addParam(params, TIPO_LOGIN, objeto.getTipoLogin());
        String login;
        // Type "T" passes the login through Util.obterTelefoneFormatadoComZero, while any other
        // type, including null, sends the login unchanged. The literal comes first in equals, so a
        // null type does not throw.
        if ("T".equals(objeto.getTipoLogin())){
            login = Util.obterTelefoneFormatadoComZero(objeto.getLogin());
        }else{
            login = objeto.getLogin();
        }
        addParam(params, LOGIN, login);

        return params;
    }

    public boolean enviar(DefaultObj objeto) {
        this.objeto = (VerificarLoginObj) objeto;
        return super.enviar();
    }
}
