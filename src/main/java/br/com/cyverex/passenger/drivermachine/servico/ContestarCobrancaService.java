/*
 * Sends a charge contestation for a ride request to solicitacao/contestarCobranca, with request
 * id, client id, reason and app version, and parses the reply into a ContestarCobrancaObj. enviar
 * stores the request object for prepareToSend, and prepareToReceive replaces it with the reply.
 * Unlike the other services here, user_id is taken from the stored FcmConfigObj token instead of
 * the request object.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ContestarCobrancaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ContestarCobrancaService extends CoreCommJ {

    private static final String URL = "solicitacao/contestarCobranca";
    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO_ID = "id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String VERSAO = "versao";
    private static final String MOTIVO = "motivo";
    private ContestarCobrancaObj objeto;

    public ContestarCobrancaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        Gson gson = new Gson();
        this.objeto = gson.fromJson(retorno, ContestarCobrancaObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // This is loaded on every send, so user_id reflects whatever token is stored at that
        // moment.
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);

        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, USER_ID, fcmConfigObj.getToken());
        addParam(paramList, VERSAO, ManagerUtil.getAppVersion(ctx));
        // The object's solicitacao_id is sent under the key id.
        addParam(paramList, SOLICITACAO_ID, this.objeto.getSolicitacao_id());
        addParam(paramList, CLIENTE_ID, this.objeto.getCliente_id());
        addParam(paramList, MOTIVO, this.objeto.getMotivo());

        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ContestarCobrancaObj) objeto;
        return super.enviar();
    }
}
