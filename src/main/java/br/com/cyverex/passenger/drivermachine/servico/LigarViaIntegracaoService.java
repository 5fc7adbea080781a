/*
 * POSTs the ride id from the LigarViaIntegracaoObj together with the stored push token and client
 * id. No progress dialog or error dialog is shown. The parsed LigarViaIntegracaoObj reply goes to
 * the callback, with any failure text as its message. Only the ride id is read from the object
 * given to enviar.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Pede ao servidor que ligue para o passageiro e o ponha em contato com o motorista da
 * solicitação, sem expor os telefones. O chamador mostra a espera e o erro.
 */
public class LigarViaIntegracaoService extends CoreCommJ {

    private static final String URL = "solicitacao/ligarViaIntegracao";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private LigarViaIntegracaoObj objeto;

    public LigarViaIntegracaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        objeto = new Gson().fromJson(json, LigarViaIntegracaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();
        // usuário e cliente vêm dos dados salvos
        addParam(map, USER_ID, FcmConfigObj.carregar(ctx).getToken());
        addParam(map, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        // objeto must already be set through enviar(DefaultObj); prepareToSend is called within
        // super.enviar().
        addParam(map, SOLICITACAO_ID, objeto.getSolicitacaoId());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Assigned before the base send because prepareToSend reads it. enviar returns false, and
        // nothing is sent, when the device is offline.
        objeto = (LigarViaIntegracaoObj) obj;
        return super.enviar();
    }
}
