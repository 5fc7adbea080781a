/*
 * Submits an identifier and password to the self-service login endpoint as a JSON body, with the
 * flow id moved into the query string, and parses the reply into a ShadowLoginObj. enviar stores
 * the credentials in objeto, and prepareToSend turns them into a parameter map with the method
 * fixed to password. buildAndSendHttpPost replaces the default posting. It resets the base URL,
 * pulls the flow entry out of parametrosEntrada, serializes what remains with Gson and posts it
 * through client to responseHandler.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ShadowLoginObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class ShadowLoginService extends CoreCommJ
{
    /**
     * Key shared by prepareToSend and buildAndSendHttpPost. The first stores the flow id under it,
     * and the second reads it and removes it.
     */
    public static final String FLOW = "flow";
    private static final String URL_LOGIN = "self-service/login";
    private static final String IDENTIFIER = "identifier";
    private static final String PASSWORD = "password";
    private static final String METHOD = "method";

    private ShadowLoginObj objeto;

    public ShadowLoginService(Context ctx, BaseCallback call)
    {
        super(ctx, call, URL_LOGIN, false);
        super.setSendSessionToken(false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String jsonEntrada)
    {
        Gson gson = new Gson();
        objeto = gson.fromJson(jsonEntrada, ShadowLoginObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        addParam(hashMap, FLOW, objeto.getFlowId());
        addParam(hashMap, IDENTIFIER, objeto.getIdentifier());
        // Fixed literal, not taken from the request object.
        addParam(hashMap, METHOD, "password");
        addParam(hashMap, PASSWORD, objeto.getPassword());
        return hashMap;
    }

    @Override
    public boolean enviar(DefaultObj objetoEnviar)
    {
        objeto = (ShadowLoginObj) objetoEnviar;
        return super.enviar();
    }

    @Override
    public void tratarUrl()
    {
        instanceUrl = URL.replace("api/", "");
    }

    @Override
    protected void buildAndSendHttpPost(HttpPost httpPost)
    {
        // Called here so instanceUrl is set before both the log line and the post URL read it.
        tratarUrl();
        // Example: a flow id of abc gives ?flow=abc. If the map has no flow entry, string
        // concatenation yields ?flow=null.
        String queryFlow = "?flow=" + parametrosEntrada.get(FLOW);
        // Removing the entry keeps the flow id out of the JSON body and the logged key list, so it
        // travels only in the query string.
        parametrosEntrada.remove(FLOW);

        httpPost.addHeader("Content-Type", "application/json");
        Gson gson = new Gson();
        String jsonRequest = gson.toJson(parametrosEntrada);

        StringEntity entity = null;

        try
        {
            // If this throws, entity stays null and the exception is logged. The post below still
            // goes out with a null body.
            entity = new StringEntity(jsonRequest, "UTF-8");
        }
        catch (Exception ignored)
        {
            CrashUtil.logException(ignored);
        }

        Util.log("POST --- " + getClass().getSimpleName());

        // only the parameter names are logged, the values include the password
        CrashUtil.log(instanceUrl + url_service + " - " + parametrosEntrada.keySet().toString());

        // The headers, including the Content-Type set above, are copied from httpPost. The request
        // itself is sent through client rather than by executing httpPost.
        client.post(ctx, instanceUrl +  url_service + queryFlow, httpPost.getAllHeaders(), entity, null,
                responseHandler);
    }
}
