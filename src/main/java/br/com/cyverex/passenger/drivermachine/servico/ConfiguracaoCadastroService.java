/*
 * Requests the passenger sign-up settings for one bandeira id from
 * configuracao/obterDadosCadastroPassageiro and parses them into a ConfiguracaoCadastroObj. enviar
 * stores the request for prepareToSend, which sends only bandeira_id, and the parsed reply then
 * replaces it.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ConfiguracaoCadastroObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfiguracaoCadastroService extends CoreCommJ {

    private static final String URL = "configuracao/obterDadosCadastroPassageiro";
    private static final String BANDEIRA_ID = "bandeira_id";
    private ConfiguracaoCadastroObj objeto;

    public ConfiguracaoCadastroService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        // Like ConfiguracaoService, this request is sent without the session token.
        super.setSendSessionToken(false);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        Gson gson = new Gson();

        this.objeto = gson.fromJson(retorno, ConfiguracaoCadastroObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, BANDEIRA_ID, this.objeto.getBandeiraId());
        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast accepts only a ConfiguracaoCadastroObj, and prepareToSend needs this field set.
        this.objeto = (ConfiguracaoCadastroObj) objeto;
        return super.enviar();
    }

}
