/*
 * Requests the client's credit statement and returns it as an ObterExtratoCreditoObj. enviar keeps
 * the request object, and prepareToSend combines its qtd and posicao_partida with the stored
 * client id and FCM token. prepareToReceive parses the reply with a custom Boolean adapter. No
 * progress dialog or error display is shown.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BooleanJsonAdapter;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterExtratoCreditosService extends CoreCommJ {
    private static final String URL = "passageiro/obterExtratoCreditos";
    private ObterExtratoCreditoObj objeto;
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String QTD = "qtd";
    private static final String POSICAO_PARTIDA = "posicao_partida";

    public ObterExtratoCreditosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String rawData) {
        // BooleanJsonAdapter converts every Boolean field of the reply in place of Gson's default
        // handling.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanJsonAdapter())
                .create();

        objeto = gson.fromJson(rawData, ObterExtratoCreditoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);

        // Identity comes from stored settings, not from the request object.
        addParam(params, CLIENTE_ID, clienteSetupObj.getClienteID());
        addParam(params, USER_ID, fcmConfigObj.getToken());
        // These two values come from the object passed to enviar, which is assigned before the
        // send.
        addParam(params, QTD, objeto.getQtd());
        addParam(params, POSICAO_PARTIDA, objeto.getPosicaoPartida());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast fails with ClassCastException for any other DefaultObj type.
        objeto = (ObterExtratoCreditoObj) obj;
        return super.enviar();
    }
}
