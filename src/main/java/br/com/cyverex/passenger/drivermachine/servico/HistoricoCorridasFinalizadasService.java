/*
 * Fetches ride history with a GET, so the user, client, page and filter fields of the
 * HistoricoCorridasFinalizadasObj become query-string parameters. It runs silently, with neither a
 * progress dialog nor an error dialog, leaving both to the caller through the callback's message.
 * The parsed reply has the same type and replaces the request object in the field.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Histórico de corridas do passageiro, por página (a partir de 1; sem página, todas). Com
 * apenasFinalizadas só vêm as finalizadas. Os chamadores mostram o erro.
 */
public class HistoricoCorridasFinalizadasService extends CoreCommJ {

    private static final String URL = "solicitacao20/listaFinalizadasPassageiro";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String PAGINA = "pagina";
    private static final String APENAS_FINALIZADAS = "apenasFinalizadas";
    private HistoricoCorridasFinalizadasObj objeto;

    public HistoricoCorridasFinalizadasService(Context ctx, ICallback callback) {
        // true selects GET in the base class, so the parameters travel in the URL instead of a
        // form body.
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        objeto = new Gson().fromJson(json, HistoricoCorridasFinalizadasObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        // A null page is left out by addParam; a page of 2 goes out as the text "2" through
        // toParamString.
        addParam(map, PAGINA, objeto.getPagina());
        // Booleans are sent as the text "true" or "false".
        addParam(map, APENAS_FINALIZADAS, objeto.isApenasFinalizadas());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (HistoricoCorridasFinalizadasObj) obj;
        return super.enviar();
    }
}
