/*
 * Asks the server, at cartao/definirPrincipal, to make one of a user's saved cards the main one. A
 * caller passes a DefinirCartaoPrincipalObj to enviar, which stores it in objeto and starts the
 * base-class send. prepareToSend reads user_id and cartao_cliente_id from that object, and
 * prepareToReceive replaces objeto with the parsed reply.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DefinirCartaoPrincipalObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Webservice para definir um cartão do cliente como principal
 */
@Deprecated
public class DefinirCartaoPrincipalService extends CoreCommJ {

    private static final String URL = "cartao/definirPrincipal";
    private static final String USER_ID = "user_id";
    private static final String CARTAO_CLIENTE_ID = "cartao_cliente_id";

    /**
     * Holds the request object from enviar, then the parsed reply. Both hooks read it, and only
     * enviar sets it, so enviar must run first.
     */
    private DefinirCartaoPrincipalObj objeto;

    public DefinirCartaoPrincipalService(Context context, BaseCallback caller) {
        super(context, caller, URL, false);

        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        Gson gson = new Gson();

        // The card id is read before objeto is replaced, because Gson builds a fresh object from
        // the reply. Copying it back keeps the sent card id in the result even when the JSON
        // leaves it out.
        String id = objeto.getCartao_cliente_id();
        objeto = gson.fromJson(result, DefinirCartaoPrincipalObj.class);
        objeto.setCartao_cliente_id(id);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CARTAO_CLIENTE_ID, objeto.getCartao_cliente_id());

        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (DefinirCartaoPrincipalObj) obj;
        return super.enviar();
    }
}
