/*
 * Sends a POST form built from the saved client id plus the ride id and description of the
 * ObjetoPerdidoObj given to enviar, with the blocking progress dialog on. The reply is parsed into
 * an ObjetoPerdidoObj and handed to the callback on the main thread. showError keeps its default,
 * so a failure message appears as a warning dialog.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObjetoPerdidoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Registra o aviso de um objeto perdido numa corrida finalizada do cliente salvo.
 */
public class CadastrarObjetoPerdidoService extends CoreCommJ {

    private static final String URL = "objetoPerdido/cadastrar";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String DESCRICAO = "descricao";
    private ObjetoPerdidoObj objeto;

    public CadastrarObjetoPerdidoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        // The parsed reply overwrites the request object in the field, and the callback receives
        // this same instance.
        return this.objeto = new Gson().fromJson(retorno, ObjetoPerdidoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        // The client id is read from stored setup, not from the request object.
        addParam(params, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        addParam(params, SOLICITACAO_ID, objeto.getSolicitacao_id());
        addParam(params, DESCRICAO, objeto.getDescricao());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Must be set before super.enviar(), which calls prepareToSend and reads this field.
        // Another DefaultObj subtype throws ClassCastException here.
        this.objeto = (ObjetoPerdidoObj) objeto;
        return super.enviar();
    }
}
