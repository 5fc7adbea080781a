/*
 * Tells the server that a push message was received and attaches device and app details. enviar
 * takes a RetornarPingObj and overwrites its user_id, client id, app version, model, OS version
 * and operator with values from saved configuration and the device, so the caller only needs to
 * supply the push id. prepareToSend then sends seven fields from that object. prepareToReceive
 * parses the response into the same nested type and replaces the stored object.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;
import android.telephony.TelephonyManager;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotificarRecebimentoPushService extends CoreCommJ {

	private final static String URL = "marcaAplicativo/notificarRecebimentoPush";
	private static final String USER_ID = "user_id";
	private static final String PUSH_ID = "push_id";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String VERSAO = "versao";
	private static final String VERSAO_SO = "versao_so";
	private static final String MODELO = "modelo";
	private static final String OPERADORA = "operadora";
	
	/**
	 * Shared by enviar, which fills it, and prepareToSend, which reads it; it is replaced by the
	 * response after a reply.
	 */
	private RetornarPingObj objeto;

	public NotificarRecebimentoPushService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		
		setForceRetry(true);
		setShowProgress(false);
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		
		HashMap<String, Object> map = new HashMap<>();
		addParam(map,USER_ID,objeto.getUser_id());
		addParam(map,CLIENTE_ID,objeto.getCliente_id());
		addParam(map,PUSH_ID,objeto.getPushId());
		addParam(map,VERSAO,objeto.getVersao());
		addParam(map,VERSAO_SO,objeto.getVersao_so());
		addParam(map,MODELO,objeto.getModelo());
		addParam(map,OPERADORA,objeto.getOperadora());
		return map;
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, RetornarPingObj.class);
		return objeto;
	}
	
	@Override
	public boolean enviar(DefaultObj pDefaultObj){
		
		objeto = (RetornarPingObj)pDefaultObj;
				
		// Any user_id or cliente_id the caller set is discarded here in favour of the saved FCM
		// token and the stored client setup.
		objeto.setUser_id(FcmConfigObj.carregar(ctx).getToken());
		objeto.setCliente_id(ClienteSetupObj.carregar(ctx).getClienteID());
		objeto.setVersao(ManagerUtil.getAppVersion(ctx));
		objeto.setModelo(ManagerUtil.getDeviceName());
		objeto.setVersao_so(ManagerUtil.getSOVersion());
		TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
		// With no TelephonyManager, the operator field gets a fixed text instead of null.
		String operadora = (telephonyManager != null) ? telephonyManager.getNetworkOperatorName() : "Erro ao obter operadora";
		objeto.setOperadora(operadora);
		
		return super.enviar();
	}
	
	/**
	 * Serves as both the request model and the response model. Gson fills it by field name, so a
	 * response key such as push_id maps to the push_id field even though its accessors are named
	 * getPushId and setPushId.
	 */
	public static class RetornarPingObj extends DefaultObj {

		/**
		 * A fixed serialVersionUID keeps Java serialization of this Serializable type stable when
		 * its fields change.
		 */
		private static final long serialVersionUID = 6569270775961491395L;
		private String user_id;
		private String cliente_id;
		private String push_id;
		private String versao;
		private String versao_so;
		private String imei;
		private String modelo;
		private String operadora;
		
		public String getCliente_id() {
			return cliente_id;
		}

		public void setCliente_id(String cliente_id) {
			this.cliente_id = cliente_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getVersao() {
			return versao;
		}

		public void setVersao(String versao) {
			this.versao = versao;
		}

		public String getVersao_so() {
			return versao_so;
		}

		public void setVersao_so(String versao_so) {
			this.versao_so = versao_so;
		}

		public String getImei() {
			return imei;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public String getModelo() {
			return modelo;
		}

		public void setModelo(String modelo) {
			this.modelo = modelo;
		}
		
		public void setPushId(String push_id){
			this.push_id = push_id;
		}
		
		public String getPushId()
		{
			return push_id;
		}

		public String getOperadora() { return operadora; }

		public void setOperadora(String operadora) { this.operadora = operadora; }
	}
}
