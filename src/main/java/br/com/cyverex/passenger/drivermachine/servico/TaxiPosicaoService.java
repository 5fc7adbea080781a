/*
 * Sends the user id, taxista id and a latitude and longitude from a TaxiPosicaoObj to the taxi
 * position endpoint, and parses the reply into the same type. enviar stores the request in objeto
 * and prepareToSend reads it. prepareToReceive replaces objeto with the reply. The progress
 * display is turned off in the constructor.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiPosicaoService extends CoreCommJ
{
    private static final String URL         = "taxi/posicao";
    private static final String USER_ID     = "user_id";
    private static final String TAXI_ID     = "taxista_id";
    private static final String LATITUDE    = "lat";
    private static final String LONGITUDE   = "lng";

    /**
     * Null until enviar or prepareToReceive sets it; prepareToSend dereferences it.
     */
    private TaxiPosicaoObj objeto;

    public TaxiPosicaoService(Context ctx, ICallback call)
    {
        super(ctx, call, URL, false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String jsonEntrada)
    {
        objeto = (new Gson()).fromJson(jsonEntrada, TaxiPosicaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        addParam(hashMap, USER_ID, objeto.getUser_id());
        addParam(hashMap, TAXI_ID, objeto.getTaxista_id());
        // Coordinates go to addParam exactly as the getters return them, under the short keys lat
        // and lng.
        addParam(hashMap, LATITUDE, objeto.getLatitude());
        addParam(hashMap, LONGITUDE, objeto.getLongitude());
        return hashMap;
    }

    @Override
    public boolean enviar(DefaultObj objetoEnviar)
    {
        // The cast throws ClassCastException for any other DefaultObj type.
        this.objeto = (TaxiPosicaoObj)objetoEnviar;
        return super.enviar();
    }
}
