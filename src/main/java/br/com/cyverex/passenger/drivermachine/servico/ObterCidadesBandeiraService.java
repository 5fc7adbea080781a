/*
 * Fetches city data from configuracao/obterCidadesBandeira with no parameters, no progress
 * display, no error display and the session-token flag turned off. prepareToReceive parses the
 * reply into an ObterCidadesBandeiraObj.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterCidadesBandeiraService extends CoreCommJ {

	private final static String URL = "configuracao/obterCidadesBandeira";
	private ObterCidadesBandeiraObj objeto;

	public ObterCidadesBandeiraService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(false);
		setShowError(false);
		setSendSessionToken(false);
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> map = new HashMap<>();
		// The request has no parameters, so the object that enviar stores is never read while
		// building it.
		return map;
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, ObterCidadesBandeiraObj.class);
		return objeto;
	}
	
	@Override
	public boolean enviar(DefaultObj pDefaultObj){
		
		objeto = (ObterCidadesBandeiraObj)pDefaultObj;
		return super.enviar();
	}
}
