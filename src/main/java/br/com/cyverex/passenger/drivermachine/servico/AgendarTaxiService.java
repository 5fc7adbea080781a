package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a new request through the solicitacao20/nova endpoint. The app version goes alongside
 * the JSON-encoded solicitacao.
 */
public class AgendarTaxiService extends CoreCommJ {
    private AgendarTaxiObj objeto;
    private static final String URL_SOLICITAR_TAXI = "solicitacao20/nova";
    private static final String USER_ID = "user_id";
    private static final String VERSAO = "versao";
    private static final String SOLICITACAO = "solicitacao";

    /**
     * Responsável por receber todos os dados locais e criar a
     * url necessária para chamar o WS
     *
     * @param ctx             Contexto da aplicação
     * @param baseCallback    Responsável por receber
     *                        as notificações de todos os processos
     */
    public AgendarTaxiService(Context ctx, ICallback baseCallback) {
        super(ctx, baseCallback, URL_SOLICITAR_TAXI, false);
        setShowProgress(true);
    }

    /**
     * The parsed response overwrites the request object held in objeto.
     */
    @Override
    protected Serializable prepareToReceive(String response) {
        return objeto = new Gson().fromJson(response, AgendarTaxiObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, VERSAO, objeto.getVersao());
        // The whole solicitacao travels as a single JSON string parameter.
        addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
        return params;
    }

    /**
     * Método que irá enviar a mensagem
     *
     * @return <code>true</code>true caso o envio =tenha sido realizado
     * <code>false</code> false caso n?o foi poss?vel enviar
     */
    public boolean enviar(DefaultObj objeto) {
        // Stored before sending, because prepareToSend builds the parameters from it. Passing any
        // other DefaultObj throws ClassCastException.
        this.objeto = (AgendarTaxiObj) objeto;
        return super.enviar();
    }
}
