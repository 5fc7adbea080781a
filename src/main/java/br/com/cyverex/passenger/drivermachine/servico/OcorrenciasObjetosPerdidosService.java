/*
 * Loads the client's lost-object reports, showing a loading message, and returns the parsed
 * OcorrenciasObjetosPerdidosObj. The only parameter is the client id from stored settings; the
 * object given to enviar adds nothing to the request.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OcorrenciasObjetosPerdidosService extends CoreCommJ {
    private static final String URL = "objetoPerdido/index";
    private OcorrenciasObjetosPerdidosObj objeto;
    private static final String CLIENTE_ID = "cliente_id";

    public OcorrenciasObjetosPerdidosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String rawData) {
        Gson gson = new Gson();
        // The parsed reply replaces the object given to enviar.
        objeto = gson.fromJson(rawData, OcorrenciasObjetosPerdidosObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
        // Read at send time, so the client id saved most recently is the one sent.
        addParam(params, CLIENTE_ID, clienteSetupObj.getClienteID());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (OcorrenciasObjetosPerdidosObj) obj;
        return super.enviar();
    }

    @Override
    protected String getProgressMessage() {
        // Shown because the constructor turns progress display on.
        return ctx.getString(R.string.carregando);
    }
}
