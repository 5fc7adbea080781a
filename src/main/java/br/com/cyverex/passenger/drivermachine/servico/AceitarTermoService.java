/*
 * Posts the terms acceptance to termos/aceitarTermos through CoreCommJ. enviar stores the request
 * object that prepareToSend reads to build the parameters, then delegates the send.
 * prepareToReceive parses the reply with Gson into the same type and keeps it in the same field.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AceitarTermoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AceitarTermoService extends CoreCommJ {
    private AceitarTermoObj objeto;
    private static final String URL = "termos/aceitarTermos";
    private static final String BANDEIRA_ID = "bandeira_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String TERMOS_USO_ID = "termos_uso_id";
    private static final String POLITICA_PRIVACIDADE_ID = "politica_privacidade_id";

    public AceitarTermoService(Context ctx, ICallback baseCallback) {
        super(ctx, baseCallback, URL, false);
        setShowProgress(true);
        setShowError(false); // erro não aparece para o usuário
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        return objeto = new Gson().fromJson(response, AceitarTermoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, BANDEIRA_ID, objeto.getBandeira_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        // Both policy ids are optional: an id that Util.ehVazio reports as empty is left out of
        // the request. The brand and client ids are always added.
        if (!Util.ehVazio(objeto.getTermos_uso_id()))
            addParam(params, TERMOS_USO_ID, objeto.getTermos_uso_id());
        if (!Util.ehVazio(objeto.getPolitica_privacidade_id()))
            addParam(params, POLITICA_PRIVACIDADE_ID, objeto.getPolitica_privacidade_id());
        return params;
    }

    public boolean enviar(DefaultObj objeto) {
        // Any DefaultObj that is not an AceitarTermoObj throws ClassCastException here, before
        // anything is sent.
        this.objeto = (AceitarTermoObj) objeto;
        return super.enviar();
    }
}
