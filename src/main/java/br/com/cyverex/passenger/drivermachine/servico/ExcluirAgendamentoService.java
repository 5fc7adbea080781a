/*
 * Cancels a scheduled ride through solicitacao/cancelamentoProgramada. enviar stores the
 * ExcluirAgendamentoObj, prepareToSend sends its user_id, cliente_id and id, and prepareToReceive
 * returns the parsed reply in place of the sent object. It is the only service here that supplies
 * its own progress message.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ExcluirAgendamentoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Webservice para cancelar agendamento
 */
public class ExcluirAgendamentoService extends CoreCommJ {

    private static final String URL = "solicitacao/cancelamentoProgramada";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String ID = "id";
    private ExcluirAgendamentoObj objeto;

    public ExcluirAgendamentoService(Context ctx, ICallback caller) {
        super(ctx, caller, URL, false);

        setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        // The text comes from the string resource exclusaoAgendamento, so Android resolves it for
        // the device's current locale.
        return ctx.getResources().getString(R.string.exclusaoAgendamento);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        Gson gson = new Gson();
        objeto.getId();
        // None of the sent fields are copied back, so the scheduled ride's id is in the result
        // only if the reply contains it.
        objeto = gson.fromJson(result, ExcluirAgendamentoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        addParam(map, ID, objeto.getId());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // objeto must be set here, since prepareToSend reads all three parameters from it and
        // nothing else assigns it before a send.
        this.objeto = (ExcluirAgendamentoObj) obj;
        return super.enviar();
    }
}
