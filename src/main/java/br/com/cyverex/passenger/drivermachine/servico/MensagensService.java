/*
 * One class serves two endpoints chosen at construction. enviarMensagem true selects the send path
 * with a POST and the progress dialog. false selects the list path with a GET and no dialog. Both
 * read the ride id and message from the MensagensObj given to enviar and take user and client from
 * the stored push token and setup. The parsed MensagensObj reply replaces the field, and failures
 * use the base-class warning dialog.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MensagensObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversa com o motorista: lista as mensagens da corrida (GET) ou envia uma nova (POST). As duas
 * respostas trazem a conversa inteira.
 */
public class MensagensService extends CoreCommJ {

    private static final String URL_LISTAR = "mensagem/listar";
    private static final String URL_ENVIAR = "mensagem/enviar";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String MENSAGEM = "mensagem";
    private MensagensObj objeto;

    public MensagensService(Context ctx, ICallback callback, boolean enviarMensagem) {
        // The GET flag is the inverse of enviarMensagem: new MensagensService(ctx, cb, true) POSTs
        // to mensagem/enviar, while false sends a GET to mensagem/listar.
        super(ctx, callback, enviarMensagem ? URL_ENVIAR : URL_LISTAR, !enviarMensagem);
        // A lista e recarregada a cada mensagem nova, sem travar a tela
        setShowProgress(enviarMensagem);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        return this.objeto = new Gson().fromJson(retorno, MensagensObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, FcmConfigObj.carregar(ctx).getToken());
        addParam(params, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        addParam(params, SOLICITACAO_ID, objeto.getSolicitacao_id());
        // A null message is dropped by addParam, so a listing can pass an object holding only the
        // ride id.
        addParam(params, MENSAGEM, objeto.getMensagem());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Must be set before super.enviar(), which calls prepareToSend and reads it.
        this.objeto = (MensagensObj) objeto;
        return super.enviar();
    }
}
