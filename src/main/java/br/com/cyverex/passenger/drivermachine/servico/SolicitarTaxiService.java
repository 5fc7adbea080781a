/*
 * Submits a new ride request: the user id, a versao value and the full request object, serialized
 * as a JSON string under solicitacao. enviar stores the SolicitarTaxiObj in objeto for
 * prepareToSend to read. prepareToReceive replaces it with the parsed reply of the same type. The
 * progress display is turned on in the constructor.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SolicitarTaxiService extends CoreCommJ
{
    private static final String URL_SOLICITAR_TAXI          = "solicitacao20/nova";
    private static final String USER_ID                     = "user_id";
    private static final String VERSAO                      = "versao";
    private static final String SOLICITACAO                 = "solicitacao";
	
	/**
	 * Holds the request until the reply is parsed, then the reply. It is null before enviar, and
	 * prepareToSend needs it set.
	 */
	private SolicitarTaxiObj objeto;	

	public SolicitarTaxiService(Context ctx, ICallback callBack)
	{
		super(ctx, callBack, URL_SOLICITAR_TAXI, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String jsonEntrada)
	{
		objeto = (new Gson()).fromJson(jsonEntrada, SolicitarTaxiObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend()
	{
        Gson g = new Gson();
		Map<String, Object> hashMap = new HashMap<String, Object>();
        addParam(hashMap, USER_ID, objeto.getUser_id());
        addParam(hashMap, VERSAO, objeto.getVersao());
        // The nested object is sent as one JSON text value rather than separate fields. A null
        // request is serialized by Gson as the text null.
        addParam(hashMap, SOLICITACAO, g.toJson(objeto.getSolicitacao()));
		return hashMap;

	}

    @Override
    public boolean enviar(DefaultObj objetoEnviar)
    {
        // A DefaultObj of any other type makes this cast throw ClassCastException.
        this.objeto = (SolicitarTaxiObj)objetoEnviar;
        return super.enviar();
    }

}
