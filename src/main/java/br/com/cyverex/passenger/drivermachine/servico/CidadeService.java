/*
 * Fetches the city list for one state id from the cidade endpoint and caches the raw JSON per
 * state in CidadeSavedObj. enviar first tries the cache: a stored reply that parses and reports
 * success is handed straight to the ICallback and no request is made. Otherwise the network call
 * proceeds, and prepareToReceive saves a successful reply under the same state id or deletes the
 * entry when the reply is not a success.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CidadeObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.CidadeSavedObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CidadeService extends CoreCommJ {

    private static final String URL_CIDADE = "cidade";
    private static final String UF_ID = "uf_id";
    /**
     * Keeps the state id from enviar, because this.objeto is later replaced by the cached or
     * parsed reply and no longer holds the request's id when prepareToReceive needs the cache key.
     */
    private String ufID;
    private CidadeObj objeto;

    public CidadeService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_CIDADE, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        this.objeto = new Gson().fromJson(retorno, CidadeObj.class);

        CidadeSavedObj cidadeSavedObj = CidadeSavedObj.carregar(ctx, this.ufID);
        if (this.objeto.isSuccess()) {
            cidadeSavedObj.setCidadeJson(retorno);
            cidadeSavedObj.salvar(ctx);
        } else {
            // A failed reply removes the cache entry, so the next enviar for this state goes to
            // the network.
            cidadeSavedObj.apagar(ctx);
        }

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, UF_ID, this.objeto.getUf_id());
        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (CidadeObj) objeto;
        this.ufID = this.objeto.getUf_id();

        CidadeSavedObj cidadeSavedObj = CidadeSavedObj.carregar(ctx, this.objeto.getUf_id());
        String json = cidadeSavedObj.getCidadeJson();
        if (!Util.ehVazio(json)) {
            Gson gson;
            gson = new Gson();

            // A parse error is swallowed and leaves usarCache false, so an unreadable cache entry
            // falls through to a network request.
            boolean usarCache = false;
            try {
                this.objeto = gson.fromJson(json, CidadeObj.class);
                // The cache is used only when the stored reply reports success and the callback is
                // an ICallback, the only type this path can call.
                usarCache = this.objeto.isSuccess() && this.callback instanceof ICallback;
            } catch (Exception e) {
            }
            if (usarCache) {
                ICallback callbackReal = (ICallback) this.callback;
                // The callback runs synchronously with a null first argument, and true is returned
                // without any request being sent.
                callbackReal.callback(null, this.objeto);
                return true;
            }
        }

        return super.enviar();
    }
}
