package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AceitarFinalizacaoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the solicitacao object as a JSON string together with user_id.
 */
public class AceitarFinalizacaoService extends CoreCommJ {
    private AceitarFinalizacaoObj objeto;
    private static final String URL = "solicitacao/aceitarFinalizacao";
    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO = "solicitacao";

    /**
     * Responsável por receber todos os dados locais e criar a
     * url necessária para chamar o WS
     *
     * @param ctx             Contexto da aplicação
     * @param baseCallback    Responsável por receber
     *                        as notificações de todos os processos
     */
    public AceitarFinalizacaoService(Context ctx, ICallback baseCallback) {
        super(ctx, baseCallback, URL, false);
        setShowProgress(true);
    }

    /**
     * The parsed response replaces the object that enviar stored, so prepareToSend must already
     * have read it.
     */
    @Override
    protected Serializable prepareToReceive(String response) {
        return objeto = new Gson().fromJson(response, AceitarFinalizacaoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<>();
        // The solicitacao goes as one JSON-encoded string parameter, not as separate fields.
        addParam(params, USER_ID, objeto.getUser_id());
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
        // Stored before the base send, because prepareToSend reads this field. Any DefaultObj that
        // is not an AceitarFinalizacaoObj throws ClassCastException here.
        this.objeto = (AceitarFinalizacaoObj) objeto;
        return super.enviar();
    }

}
