/*
 * Downloads a photo by id through the image-capable base class, showing a progress message while
 * it runs. The reply is either JSON text, parsed into a new ObterFotoObj, or raw bytes, which are
 * attached to the request object set by enviar.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterFotoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.ImageCoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterFotoService extends ImageCoreCommJ {
    private static final String URL = "foto";
    private static final String USER_ID = "user_id";
    private static final String FOTO_ID = "id";
    private ObterFotoObj objeto;

    public ObterFotoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL);
        setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        // Progress display is on, so this resource text appears during the download.
        return ctx.getResources().getString(R.string.obterFoto);
    }

    @Override
    protected Serializable prepareToReceive(Object rawData) {
        if (rawData == null) {
            return null;
        }

        if (rawData instanceof String) {
            //caso seja erro (resposta em string JSON)
            String resposta = (String) rawData;
            // Text is parsed only when it contains "success"; any other text leaves objeto as the
            // request object, and that object is returned.
            if (resposta.contains("success")) {
                Gson gson = new Gson();
                objeto = gson.fromJson(resposta, ObterFotoObj.class);
            }
        } else if (rawData instanceof byte[]) {
            //caso seja foto
            byte[] imageBytes = (byte[]) rawData;
            // The bytes go onto the object set in enviar, so the caller receives the requested ids
            // together with the image.
            objeto.setImageBytes(imageBytes);
        } else {
            // Any other payload type yields null.
            return null;
        }

        return objeto;
    }

    @Override
    protected Map<String, Object>   prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        // user_id and id are taken from the request object.
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, FOTO_ID, objeto.getId());
        return params;
    }


    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (ObterFotoObj) obj;
        return super.enviar();
    }
}
