/*
 * Requests the cancellation reasons for a client's ride request. enviar stores the caller's
 * MotivoCancelamentoObj and starts the send. prepareToSend combines that object with values read
 * at send time, and prepareToReceive replaces the stored object with the parsed response.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MotivoCancelamentoClienteService extends CoreCommJ {

	private final static String URL_MOT_CANC_CLIENTE = "motivoCancelamento/cliente20";
	private static final String USER_ID = "user_id";
	private static final String VERSAO = "versao";
	private static final String SOLICITACAO_ID = "solicitacao_id";
	private static final String CLIENTE_ID = "cliente_id";

	private MotivoCancelamentoObj objeto;

	public MotivoCancelamentoClienteService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_MOT_CANC_CLIENTE, true);

		setShowProgress(true);
	}

	@Override
	protected Map<String, Object> prepareToSend() {

		// user_id comes from the saved FCM config token and versao from the installed app, not
		// from the caller's object; only the request id and the client id are taken from objeto.
		FcmConfigObj fcmobj = FcmConfigObj.carregar(ctx);

		HashMap<String, Object> map = new HashMap<>();
		addParam(map,USER_ID,fcmobj.getToken());
		addParam(map,VERSAO,ManagerUtil.getAppVersion(ctx));
		addParam(map,SOLICITACAO_ID,objeto.getSolicitacao_id());
		addParam(map,CLIENTE_ID, objeto.getCliente_id());
		return map;
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, MotivoCancelamentoObj.class);
		return objeto;
	}

	@Override
	public boolean enviar(DefaultObj pDefaultObj){

		// Passing any other DefaultObj subtype throws ClassCastException here.
		objeto = (MotivoCancelamentoObj)pDefaultObj;

		return super.enviar();
	}
}
