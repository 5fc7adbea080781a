/*
 * Asks solicitacao/estimativaValor for a price estimate for a distance in a city. enviar stores
 * the EstimativaObj, prepareToSend sends its user_id, cidade_id and distancia_metros, and
 * prepareToReceive replaces it with the parsed reply.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativaObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Webservice para obter a estimativa de valor pela distancia.
 */
@Deprecated
public class EstimativaService extends CoreCommJ {

    private static final String URL = "solicitacao/estimativaValor";
    private static final String USER_ID = "user_id";
    private static final String CIDADE_ID = "cidade_id";
    private static final String DISTANCIA = "distancia_metros";

    private EstimativaObj objeto;

    public EstimativaService(Context context, ICallback caller) {
        // Passes true as the fourth constructor argument, as DetalhesCorridaClienteService and
        // DetalhesTaxistaService do. The card, rating, password, trip-estimate, category-estimate
        // and scheduling services pass false.
        super(context, caller, URL, true);

        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        Gson gson = new Gson();
        // The result holds only what the reply fills in; the distance and city that were sent are
        // not copied back.
        objeto = gson.fromJson(result, EstimativaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String,Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CIDADE_ID, objeto.getCidade_id());
        addParam(map, DISTANCIA, objeto.getDistancia_metros());

        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Must run before prepareToSend, which reads all three parameters from objeto.
        this.objeto = (EstimativaObj) obj;
        return super.enviar();
    }
}
