/*
 * Lists ratings with a GET whose user and client ids come from the ListaAvaliacoesObj given to
 * enviar. The progress dialog is shown, but errors are not. The reply is parsed into a
 * ListaAvaliacoesObj that replaces the request object and goes to the callback.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaAvaliacoesObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lista as avaliações que o passageiro fez dos motoristas. O chamador mostra o erro.
 */
public class ListarAvaliacoesService extends CoreCommJ {

    private static final String URL = "avaliacao/listarPassageiro";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private ListaAvaliacoesObj objeto;

    public ListarAvaliacoesService(Context ctx, ICallback callback) {
        // true makes the base class send a GET with the ids in the query string.
        super(ctx, callback, URL, true);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        objeto = new Gson().fromJson(json, ListaAvaliacoesObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        // Null ids are skipped by addParam and never reach the server.
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Must precede super.enviar(), which reads the field in prepareToSend; a different subtype
        // fails with ClassCastException.
        objeto = (ListaAvaliacoesObj) obj;
        return super.enviar();
    }
}
