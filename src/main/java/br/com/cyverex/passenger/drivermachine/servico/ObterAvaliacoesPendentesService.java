/*
 * Asks the server for a client's pending ratings without showing progress or errors. enviar stores
 * the caller's ObterPendentesObj, prepareToSend sends only its cliente_id, and prepareToReceive
 * replaces the stored object with the parsed ObterPendentesObj response.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterPendentesObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterAvaliacoesPendentesService extends CoreCommJ {

	private final static String URL = "avaliacao/obterPendentes";
	private static final String CLIENTE_ID = "cliente_id";
	
	/**
	 * Must be set by enviar before a send, because prepareToSend reads its cliente_id.
	 */
	private ObterPendentesObj objeto;

	public ObterAvaliacoesPendentesService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		
		setShowProgress(false);
		setShowError(false);
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> map = new HashMap<>();
		addParam(map, CLIENTE_ID, objeto.getCliente_id());
		return map;
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, ObterPendentesObj.class);
		return objeto;
	}
	
	@Override
	public boolean enviar(DefaultObj pDefaultObj){
		
		objeto = (ObterPendentesObj)pDefaultObj;
		
		return super.enviar();
	}
}
