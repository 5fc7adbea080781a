/*
 * Posts the user and client ids from an AutorizacaoPendenteObj to solicitacao/pendenteAutorizacao.
 * The reply is parsed into a different type, DetalhesCorridaClienteObj. enviar must store the
 * request before the base send, because prepareToSend reads it.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AutorizacaoPendenteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AutorizacaoPendenteService extends CoreCommJ {

    private AutorizacaoPendenteObj objeto;
    /**
     * Holds the parsed reply, separate from objeto, which keeps the request.
     */
    private DetalhesCorridaClienteObj obj;

    private static final String URL = "solicitacao/pendenteAutorizacao";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    public AutorizacaoPendenteService(Context ctx, ICallback baseCallback) {
        super(ctx, baseCallback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        // Storing the reply in obj leaves objeto untouched, so the same request ids remain
        // available for another send.
        return obj = new Gson().fromJson(response, DetalhesCorridaClienteObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        return params;
    }

    /**
     * Método que irá enviar a mensagem
     *
     * @return <code>true</code>true caso o envio =tenha sido realizado
     * <code>false</code> false caso n?o foi poss?vel enviar
     */
    public boolean enviar(DefaultObj objeto) {
        // Any DefaultObj that is not an AutorizacaoPendenteObj throws ClassCastException here.
        this.objeto = (AutorizacaoPendenteObj) objeto;
        return super.enviar();
    }

}
