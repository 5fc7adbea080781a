/*
 * Loads driver details for a ride request from solicitacao/detalhesTaxista. enviar stores the
 * DetalhesTaxistaObj. prepareToSend sends its user_id, cliente_id and id and keeps copies in u_id,
 * c_id and s_id. prepareToReceive parses the reply into a new objeto and writes those copies back,
 * so the result carries both the server's data and the ids of the request it answers.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Webservice para obter detalhes do taxista
 */
public class DetalhesTaxistaService extends CoreCommJ {

    private static final String URL_DETALHES = "solicitacao/detalhesTaxista";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "id";
    private DetalhesTaxistaObj objeto;
    /**
     * These three are set only by prepareToSend and read only by prepareToReceive, so they hold
     * the values of the most recently built request.
     */
    private String u_id; //user_id
    private String s_id; //id da solicitacao
    private String c_id; //cliente_id

    public DetalhesTaxistaService(Context ctx, ICallback caller) {
        super(ctx, caller, URL_DETALHES, true);

        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        Gson gson = new Gson();
        // Parsing replaces the object that was sent, which is why the ids saved in prepareToSend
        // are restored on the next lines.
        this.objeto = gson.fromJson(result, DetalhesTaxistaObj.class);
        objeto.setCliente_id(c_id);
        objeto.setId(s_id);
        objeto.setUser_id(u_id);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        addParam(map, SOLICITACAO_ID, objeto.getId());

        //Guarda essa informacao para usar no prepareToReceive()
        c_id = objeto.getCliente_id();
        u_id = objeto.getUser_id();
        s_id = objeto.getId();

        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // objeto must be set here, since prepareToSend reads all three parameters from it and
        // nothing else assigns it before a send.
        this.objeto = (DetalhesTaxistaObj) obj;
        return super.enviar();
    }
}
