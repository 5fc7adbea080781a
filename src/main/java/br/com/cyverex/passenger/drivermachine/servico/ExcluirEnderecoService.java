/*
 * Sends a POST form whose user, client and address ids all come from the ExcluirEnderecoObj given
 * to enviar, with the progress dialog shown. The reply is parsed into the same type and passed to
 * the callback. Because showError is off, any failure text arrives as the callback's message
 * argument instead of a dialog.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ExcluirEnderecoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Exclui um endereço favorito na API. O chamador mostra o erro.
 */
public class ExcluirEnderecoService extends CoreCommJ {

    private static final String URL = "endereco/excluir";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String ID = "id";
    private ExcluirEnderecoObj objeto;

    public ExcluirEnderecoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        objeto = new Gson().fromJson(json, ExcluirEnderecoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        // A null id is skipped by addParam, so that field is absent from the form rather than sent
        // empty.
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        addParam(map, ID, objeto.getId());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // prepareToSend reads this during super.enviar(). When the device is offline, enviar
        // returns false and the callback never runs.
        objeto = (ExcluirEnderecoObj) obj;
        return super.enviar();
    }
}
