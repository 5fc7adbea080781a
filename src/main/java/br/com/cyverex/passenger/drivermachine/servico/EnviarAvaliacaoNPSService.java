/*
 * Sends a passenger's NPS survey answer to nps/salvarResposta. enviar keeps the
 * EnviarAvaliacaoNPSObj in objeto. prepareToSend maps its cliente_id, nota, negado and
 * justificativa to request parameters, and prepareToReceive returns the parsed reply in its place.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnviarAvaliacaoNPSService extends CoreCommJ {

    private static final String URL = "nps/salvarResposta";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String NOTA = "nota";
    private static final String NEGADO = "negado";
    private static final String JUSTIFICATIVA = "justificativa";

    private EnviarAvaliacaoNPSObj objeto;

    public EnviarAvaliacaoNPSService(Context context, ICallback caller) {
        super(context, caller, URL, false);

        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        Gson gson = new Gson();
        // No request values are copied back, so the returned object holds only what the reply JSON
        // fills in.
        this.objeto = gson.fromJson(result, EnviarAvaliacaoNPSObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        // Each getter's value goes to addParam without conversion here, including the score and
        // the negado value.
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        addParam(map, NOTA, objeto.getNota());
        addParam(map, NEGADO, objeto.getNegado());
        addParam(map, JUSTIFICATIVA, objeto.getJustificativa());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast requires an EnviarAvaliacaoNPSObj; objeto stays set until the reply replaces
        // it.
        this.objeto = (EnviarAvaliacaoNPSObj) obj;
        return super.enviar();
    }
}
