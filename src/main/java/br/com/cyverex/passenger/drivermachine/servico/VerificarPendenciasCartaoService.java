/*
 * Sends only the client id from the saved ClienteSetupObj and parses the reply as a plain
 * DefaultObj. prepareToSend never reads the object passed to enviar, so its contents do not affect
 * the request.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Verifica se o cliente está ok para realizar a tarefa de cadastro de cartão
 */
public class VerificarPendenciasCartaoService extends CoreCommJ {

    private final static String URL = "cartao/viabilidadeCadastroCartaoCliente";
    private final static String CLIENTE_ID = "cliente_id";

    private DefaultObj objeto;

    public VerificarPendenciasCartaoService(Context context, BaseCallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // Parsing into the base DefaultObj keeps only the fields that type declares, and Gson
        // drops any extra JSON fields in the reply.
        objeto = new Gson().fromJson(result, DefaultObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        return params;
    }

    public boolean enviar(DefaultObj objeto) {
        this.objeto = objeto;
        return super.enviar();
    }
}
