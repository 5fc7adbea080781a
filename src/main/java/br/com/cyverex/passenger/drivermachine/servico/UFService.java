package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.UFObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.UFSavedObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/***
 * Service de UFs.
 *
 * Verifica se existe os UFs salvos localmente. Se existir, retorna eles próprios, caso contrário, consulta a "serviço" o retorno da API.
 * Salva o retorno do serviço dentro do shared preferences.
 * Por fim, retorna o obj carregado da API.
 */
public class UFService extends CoreCommJ {

    private final static String URL = "uf";

    private DefaultObj objeto;

    public UFService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // The raw reply text is cached only on success. A failed reply deletes the cache, so the
        // next enviar goes to the network.
        objeto = new Gson().fromJson(result, UFObj.class);

        UFSavedObj ufSavedObj = UFSavedObj.carregar(ctx);
        if (objeto.isSuccess()){
            ufSavedObj.setUfJson(result);
            ufSavedObj.salvar(ctx);
        }else {
            ufSavedObj.apagar(ctx);
        }

        return objeto;
    }

    public boolean enviar(DefaultObj objeto) {
        this.objeto = objeto;


        UFSavedObj ufSaved = UFSavedObj.carregar(ctx);
        String ufJson = ufSaved.getUfJson();
        // A cached successful list answers the callback at once, with null as the first argument,
        // and no request is made. This happens only when the callback is an ICallback.
        if (!Util.ehVazio(ufJson)){
            Gson gson = new Gson();
            try {
                this.objeto = gson.fromJson(ufJson, UFObj.class);
                if (this.objeto.isSuccess() && callback instanceof ICallback){
                    ((ICallback) callback).callback(null, this.objeto);
                    return true;
                }
            }catch (Exception e){ }
        }

        return super.enviar();
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // This endpoint takes no parameters.
        return null;
    }
}
