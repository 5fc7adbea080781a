/*
 * Lists the passenger's scheduled rides from solicitacao20/listaProgramadasPassageiro, sending
 * only user id and client id, and parses the reply into a ListaCorridasAgendadasObj. enviar stores
 * the request that prepareToSend reads, and prepareToReceive overwrites the same field with the
 * parsed list. A progress indicator is shown while loading.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaCorridasAgendadasObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CorridasAgendadasService extends CoreCommJ {

    private static final String URL = "solicitacao20/listaProgramadasPassageiro";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private ListaCorridasAgendadasObj objeto;

    public CorridasAgendadasService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        Gson gson = new Gson();
        this.objeto = gson.fromJson(retorno, ListaCorridasAgendadasObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, USER_ID, this.objeto.getUser_id());
        addParam(paramList, CLIENTE_ID, this.objeto.getCliente_id());

        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Any DefaultObj other than a ListaCorridasAgendadasObj makes this cast throw before
        // anything is sent.
        this.objeto = (ListaCorridasAgendadasObj) objeto;
        return super.enviar();
    }

}
