/*
 * Calls the self-service login endpoint with no parameters and parses the reply into a
 * ShadowLoginFlowObj. Unlike the other services, enviar ignores the object it is given and
 * prepareToSend returns null. As a result, the request carries only what the inherited code adds.
 * tratarUrl sets instanceUrl to URL with "api/" removed, and the constructor applies
 * setSendSessionToken(false) and turns the progress display off.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ShadowLoginFlowObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class ShadowLoginFlowService extends CoreCommJ
{
    private static final String URL_LOGIN         = "self-service/login/api";


    private ShadowLoginFlowObj objeto;

    public ShadowLoginFlowService(Context ctx, BaseCallback call)
    {
        super(ctx, call, URL_LOGIN, true);
        super.setSendSessionToken(false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String jsonEntrada)
    {
        Gson gson = new Gson();
        objeto = gson.fromJson(jsonEntrada, ShadowLoginFlowObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objetoEnviar)
    {
        // objetoEnviar is never stored, so objeto stays null until prepareToReceive parses a
        // reply.
        return super.enviar();
    }

    @Override
    public void tratarUrl()
    {
        // String.replace removes every occurrence of "api/", not only the first one.
        instanceUrl = URL.replace("api/", "");
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {
        // No parameter map is built; nothing from a request object reaches this call.
        return null;
    }
}
