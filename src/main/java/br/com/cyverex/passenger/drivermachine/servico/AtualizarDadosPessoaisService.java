/*
 * Posts an update of the passenger's personal data. The client id comes from ClienteSetupObj,
 * loaded in the constructor. User id, client data, SMS code and token come from the object given
 * to enviar, which prepareToSend reads, so enviar must set it first. The reply is parsed with Gson
 * into a TratarPassageiroObj that replaces the stored request.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// Serviço para atualizar os dados pessoais do passageiro
public class AtualizarDadosPessoaisService extends CoreCommJ {

    private TratarPassageiroObj objeto;
    private ClienteSetupObj cliObj;
    private static final String URL_ATUALIZAR_DADOS_PESSOAIS = "passageiro/atualizarDadosPessoais";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE = "cliente";
    private static final String SMSCODE = "sms_code";
    private static final String TXMSMSTOKEN = "txm_sms_token";

    public AtualizarDadosPessoaisService(Context ctx, ICallback baseCallback) {
        super(ctx, baseCallback, URL_ATUALIZAR_DADOS_PESSOAIS, false);
        setShowProgress(true);
        setShowError(true);
        // Loaded once here; every later send takes the client id from this instance rather than
        // from the request object.
        cliObj = ClienteSetupObj.carregar(ctx);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        return this.objeto = (new Gson()).fromJson(response, TratarPassageiroObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, cliObj.getClienteID());
        // The client object is sent as one JSON string parameter, not as separate fields.
        addParam(params, CLIENTE, gson.toJson(objeto.getCliente()));
        addParam(params, SMSCODE, objeto.getSmsCode());
        addParam(params, TXMSMSTOKEN, objeto.getTxm_sms_token());
        return params;
    }

    /**
     * Método que irá enviar a mensagem
     *
     * @return <code>true</code>true caso o envio =tenha sido realizado
     * <code>false</code> false caso n?o foi poss?vel enviar
     */
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (TratarPassageiroObj) objeto;
        // The app version is written onto the request object before sending. The cast above throws
        // ClassCastException for any other DefaultObj type.
        this.objeto.setVersao(ManagerUtil.getAppVersion(ctx));
        return super.enviar();
    }

}
