/*
 * Loads the passenger configuration from configuracao/passageiro, sending user id, client id,
 * position and the installed app version. The reply is parsed with a Gson that reads Boolean
 * fields through BooleanJsonAdapter, and the resulting BandeiraConfiguracaoObj replaces the
 * request object stored by enviar. The request goes out without a session token and with forced
 * retry enabled.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BooleanJsonAdapter;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfiguracaoService extends CoreCommJ {

    private static final String URL = "configuracao/passageiro";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String VERSAO = "versao";
    private BandeiraConfiguracaoObj objeto;

    public ConfiguracaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        super.setSendSessionToken(false);
        // Among these services, only this one turns on forced retry.
        super.setForceRetry(true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        // The adapter is registered for Boolean.class, so it applies to boxed Boolean fields,
        // while primitive boolean fields keep Gson's default handling.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanJsonAdapter())
                .create();

        this.objeto = gson.fromJson(retorno, BandeiraConfiguracaoObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, USER_ID, this.objeto.getUser_id());
        addParam(paramList, CLIENTE_ID, this.objeto.getCliente_id());
        addParam(paramList, LAT, this.objeto.getLat());
        addParam(paramList, LNG, this.objeto.getLng());
        // The version is read from ManagerUtil at send time, not from the request object.
        addParam(paramList, VERSAO, ManagerUtil.getAppVersion(ctx));

        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (BandeiraConfiguracaoObj) objeto;
        return super.enviar();
    }

}
