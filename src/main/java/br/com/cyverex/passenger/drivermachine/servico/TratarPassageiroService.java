/*
 * Sends the passenger registration form and returns the server's TratarPassageiroObj reply. enviar
 * writes the app version from ManagerUtil onto the request before sending. prepareToSend flattens
 * the request into parameters and serializes the client object to JSON. prepareToReceive replaces
 * the stored object with the parsed reply. Session token sending and error display are off;
 * progress display is on.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarPassageiroService extends CoreCommJ {

    private final static String URL_TRATAR_PASSAGEIRO = "passageiro/cadastro";
    private final static String USER_ID = "user_id";
    private final static String CLIENTE = "cliente";
    private final static String SMSCODE = "sms_code";
    private final static String FBACCESSTOKEN = "fb_access_token";
    private final static String TXMSMSTOKEN = "txm_sms_token";
    private final static String VERSAO = "versao";
    private final static String OP = "op";
    private final static String BANDEIRA_ID = "bandeira_id";
    private final static String TERMOS_USO_ENVIADO = "termos_uso_enviado";
    private final static String TERMOS_USO_ID = "termos_uso_id";
    private final static String POLITICA_PRIVACIDADE_ID = "politica_privacidade_id";
    private TratarPassageiroObj objeto;

    public TratarPassageiroService(Context context, ICallback callback) {
        super(context, callback, URL_TRATAR_PASSAGEIRO, false);
        super.setSendSessionToken(false);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, TratarPassageiroObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();

        Map<String, Object> params = new HashMap<>();
        addParam(params, OP, objeto.getOp());
        addParam(params, USER_ID, objeto.getUser_id());
        // The client data goes as a single JSON string under the cliente key rather than as
        // separate parameters.
        addParam(params, CLIENTE, gson.toJson(objeto.getCliente()));
        addParam(params, SMSCODE, objeto.getSmsCode());
        addParam(params, FBACCESSTOKEN, objeto.getFb_access_token());
        addParam(params, TXMSMSTOKEN, objeto.getTxm_sms_token());
        addParam(params, VERSAO, objeto.getVersao());
        addParam(params, TERMOS_USO_ENVIADO, objeto.getTermo_enviado());
        addParam(params, BANDEIRA_ID, objeto.getBandeiraId());
        // The terms-of-use and privacy-policy ids are added only when non-null, so otherwise their
        // keys never reach addParam. Every other field is passed to addParam whatever its value.
        if (objeto.getTermos_uso_id() != null) {
            addParam(params, TERMOS_USO_ID, objeto.getTermos_uso_id());
        }
        if (objeto.getPolitica_privacidade_id() != null) {
            addParam(params, POLITICA_PRIVACIDADE_ID, objeto.getPolitica_privacidade_id());
        }

        return params;
    }

    public boolean enviar(DefaultObj objeto) {
        this.objeto = (TratarPassageiroObj) objeto;
        // The version is written onto the caller's own object, since the cast does not copy it, so
        // the caller sees the updated versao after this call.
        this.objeto.setVersao(ManagerUtil.getAppVersion(ctx));
        return super.enviar();
    }
}
