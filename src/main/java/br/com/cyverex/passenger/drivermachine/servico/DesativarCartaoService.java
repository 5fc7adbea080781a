/*
 * Asks the server, at cartao/desativar, to deactivate one of a user's cards. enviar keeps the
 * DesativarCartaoObj in objeto and starts the base-class send. prepareToSend turns its user_id and
 * cartao_cliente_id into request parameters, and prepareToReceive replaces objeto with the parsed
 * reply.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DesativarCartaoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Webservice para desativar um cartão
 */
public class DesativarCartaoService extends CoreCommJ {

    private static final String URL = "cartao/desativar";
    private static final String USER_ID = "user_id";
    private static final String CARTAO_CLIENTE_ID = "cartao_cliente_id";

    private DesativarCartaoObj objeto;

    public DesativarCartaoService(Context context, BaseCallback caller) {
        super(context, caller, URL, false);

        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        Gson gson = new Gson();

        // Saves the sent card id before Gson builds a new object from the reply, then puts it
        // back. The result therefore names the card that was sent even when the JSON has no such
        // field.
        String id = objeto.getCartao_cliente_id();
        objeto = gson.fromJson(result, DesativarCartaoObj.class);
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
        // The cast throws ClassCastException if any other DefaultObj subtype is passed.
        this.objeto = (DesativarCartaoObj) obj;
        return super.enviar();
    }
}
