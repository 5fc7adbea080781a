package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AlterarTrajetoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a changed route for the current request: client id, user id and the solicitacao as JSON.
 * Progress and error display keep the CoreCommJ defaults.
 */
public class AlterarTrajetoService extends CoreCommJ {

    private AlterarTrajetoObj objeto;

    private static final String URL = "solicitacao/alterarTrajeto";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO = "solicitacao";


    /**
     * Responsável por receber todos os dados locais e criar a
     * url necessária para chamar o WS
     * <p>
     *  @param ctx             Contexto da aplicação
     * @param baseCallback    Responsável por receber
     *                        as notificações de todos os processos
     */
    public AlterarTrajetoService(Context ctx, ICallback baseCallback) {
        super(ctx, baseCallback, URL, false);
    }

    /**
     * The response is parsed into a fresh AlterarTrajetoObj that replaces the one used to send.
     */
    @Override
    protected Serializable prepareToReceive(String response) {
        return this.objeto = (new Gson()).fromJson(response, AlterarTrajetoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {

        Map<String, Object> params = new HashMap<>();
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        addParam(params, USER_ID, objeto.getUser_id());
        // Serialized with Gson as one string, so the server receives the route as a JSON text
        // field.
        addParam(params, SOLICITACAO, new Gson().toJson(objeto.getSolicitacao()));
        return params;
    }


    /**
     * Método que irá enviar a mensagem
     *
     * @return <code>true</code>true caso o envio =tenha sido realizado
     * <code>false</code> false caso n?o foi poss?vel enviar
     */
    public boolean enviar(DefaultObj objeto) {
        // prepareToSend depends on this field, so it must be assigned before super.enviar(). Any
        // other DefaultObj type fails the cast.
        this.objeto = (AlterarTrajetoObj) objeto;
        return super.enviar();
    }


}
