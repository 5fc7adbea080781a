/*
 * Posts one address, serialized with Gson under the endereco key along with the user id. On
 * success it merges the server's id back into the local address list. enviar keeps the request
 * object, and prepareToReceive must read the address out of that object before the same field is
 * overwritten by the parsed response.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.util.EnderecoUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Salva um endereço na API
 */
public class TratarEnderecoService extends CoreCommJ {

    private final static String URL = "endereco";

    private final static String USER_ID = "user_id";
    private final static String ENDERECO = "endereco";

    private TratarEnderecoObj objeto;

    public TratarEnderecoService(Context context, BaseCallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    public boolean enviar(DefaultObj objeto) {
        this.objeto = (TratarEnderecoObj) objeto;
        return super.enviar();
    }

    /**
     * Text shown with the progress indicator, taken from the salvandoEndereco string resource.
     */
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.salvandoEndereco);
    }

    @Override
    protected Serializable prepareToReceive(String resultado) {
        Gson gson = new Gson();

        // The address and whether it is new are captured before the field is replaced, and an
        // empty id marks a new address. For example, a request with no id gives inserido true, and
        // the id returned by the server is then set on that same address object.
        TratarEnderecoObj.MeuEnderecoObj meuEndereco = objeto.getEndereco();
        boolean inserido = Util.ehVazio(meuEndereco.getId());

        objeto = gson.fromJson(resultado, TratarEnderecoObj.class);

        if (objeto.isSuccess()) {
            meuEndereco.setId(objeto.getResponse().getId());
            EnderecoUtil.atualizarListaEnderecos(ctx, meuEndereco, inserido);
        }

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, ENDERECO, gson.toJson(objeto.getEndereco()));

        return params;
    }
}
