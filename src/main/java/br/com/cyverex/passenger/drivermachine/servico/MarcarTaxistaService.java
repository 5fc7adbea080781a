/*
 * Sends a request linking a client to a taxi driver with a relationship type, with no progress
 * display and no error display. enviar stores the caller's MarcarTaxistaObj and starts the send.
 * prepareToSend builds the four parameters from that stored object, and prepareToReceive replaces
 * it with the parsed response.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MarcarTaxistaService extends CoreCommJ {

	private final static String URL = "passageiro/marcarTaxista";
    private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String TAXISTA_ID = "taxista_id";
	private static final String TIPO = "tipo_relacionamento";
	
	/**
	 * Set by enviar before sending; prepareToSend dereferences it, so it must not be null at that
	 * point.
	 */
	private MarcarTaxistaObj objeto;

	public MarcarTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		
		setShowProgress(false);
		setShowError(false);
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> map = new HashMap<>();
        addParam(map,USER_ID,objeto.getUser_id());
		addParam(map,CLIENTE_ID,objeto.getCliente_id());
		addParam(map,TAXISTA_ID,objeto.getTaxista_id());
		addParam(map,TIPO,objeto.getTipo_relacionamento());
		return map;
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, MarcarTaxistaObj.class);
		return objeto;
	}
	
	@Override
	public boolean enviar(DefaultObj pDefaultObj){
		
		objeto = (MarcarTaxistaObj)pDefaultObj;

		return super.enviar();
	}
}
