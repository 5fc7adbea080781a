/*
 * Sends the passenger login request along with the device model, app version, OS version and
 * network operator name. enviar stores the caller's LoginObj and adds those device fields to it.
 * prepareToSend then reads that same object to build the parameters, so enviar has to run before
 * any send. When the object has no user_id, enviar asks for a new push token and sends only once
 * an FCM token arrives at a single-use receiver, racing a ten-second timeout. prepareToReceive
 * replaces the stored object with the parsed response.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.json.LoginObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LoginPassageiroService extends CoreCommJ {

	private final static String URL_LOGIN = "passageiro/login20";
	private static final String USER_ID = "user_id";
	private static final String TIPO_LOGIN = "tipo_login";
	private static final String LOGIN = "login";
	private static final String SENHA = "senha";
	private static final String FBACCESSTOKEN = "fb_access_token";
	private static final String SMS_CODE = "sms_code";
	private static final String TXM_SMS_TOKEN = "txm_sms_token";
	private static final String MODELO = "modelo";
	private static final String VERSAO = "versao";
	private static final String VERSAO_SO = "versao_so";
	private static final String OPERADORA = "operadora";

	/**
	 * Milliseconds that enviar waits for a new push token before giving up; 10000 is ten seconds.
	 */
	private static final int NEW_TOKEN_TIMEOUT = 10000;

	/**
	 * Set to the request object by enviar and overwritten with the parsed response by
	 * prepareToReceive, so after a reply it no longer holds what was sent.
	 */
	private LoginObj objeto;

	public LoginPassageiroService(Context ctx, BaseCallback callback) {
		super(ctx, callback, URL_LOGIN, false);

		super.setSendSessionToken(false);
		setShowProgress(true);
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> map = new HashMap<>();
		addParam(map,USER_ID,objeto.getUser_id());
		addParam(map,TIPO_LOGIN,objeto.getTipoLogin());

		// Login do tipo "T": mandar telefone formatado com zero
		if ("T".equals(objeto.getTipoLogin()))
			addParam(map, LOGIN, Util.obterTelefoneFormatadoComZero(objeto.getLogin()));
		else
			addParam(map,LOGIN,objeto.getLogin());

		addParam(map,SENHA,objeto.getSenha());
		addParam(map,FBACCESSTOKEN,objeto.getFbAccessToken());
		addParam(map,SMS_CODE,objeto.getSmsCode());
		addParam(map,TXM_SMS_TOKEN, objeto.getTxmSmsToken());
		addParam(map,MODELO,objeto.getModelo());
		addParam(map,VERSAO,objeto.getVersao());
		addParam(map,VERSAO_SO, objeto.getVersao_so());
		addParam(map,OPERADORA,objeto.getOperadora());
		return map;
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, LoginObj.class);
		return objeto;
	}

	@Override
	public boolean enviar(DefaultObj pDefaultObj)
	{
		objeto = (LoginObj)pDefaultObj;

		objeto.setModelo(ManagerUtil.getDeviceName());
		objeto.setVersao(ManagerUtil.getAppVersion(ctx));
		objeto.setVersao_so(ManagerUtil.getSOVersion());

		TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
		// When there is no TelephonyManager, the operator field gets a fixed text instead of null.
		String operadora = (telephonyManager != null) ? telephonyManager.getNetworkOperatorName() : "Erro ao obter operadora";
		objeto.setOperadora(operadora);

		/* Sem user_id: pedir um novo token de push e aguardar sua chegada antes de enviar */
		if(Util.ehVazio(objeto.getUser_id()))
		{
			// Shows progress while the token is awaited; within this class, only the timeout
			// branch hides it.
			progress();

			CrashUtil.logException(new Throwable("Parâmetro user_id vazio."));
			ManagerUtil.refreshPushToken(ctx);

			/* Caso o request do novo token não retorne... */
			final Runnable timeoutRunnable = new Runnable() {
				@Override
				public void run() {
					CrashUtil.logException(new Throwable("Timeout ao aguardar chegada do novo token."));
					hideProgress();

					/* Se recebermos algum token atrasado, ignorar */
					MessageController.getInstance(ctx).setSingleUseNewTokenReceiver(null);
					Util.showMessageAviso(ctx, R.string.deviceNotOnline);
				}
			};
			// new Handler() binds to the calling thread's Looper, so enviar must be called on a
			// thread that has one, such as the main thread, and the timeout runs on that thread.
			final Handler timeoutHandler = new Handler();
			timeoutHandler.postDelayed(timeoutRunnable, NEW_TOKEN_TIMEOUT); /* 10 segundos */

			IMessageReceiver newTokenReceiver = new IMessageReceiver()
			{
				@Override
				public boolean notificationCallback(Object message)
				{
					if (message instanceof TxmFirebaseMessagingService.FcmToken)
					{
						String token = ((TxmFirebaseMessagingService.FcmToken)message).getToken();

						/* caso esteja vazio, apenas registrar e seguir com o envio */
						if (Util.ehVazio(token))
							CrashUtil.logException(new Throwable("Novo token obtido também é vazio."));
						else
							CrashUtil.log("Novo token obtido: " + token);

						// The token becomes user_id even when it is empty, so the login is sent
						// either way once any FCM token message arrives.
						objeto.setUser_id(token);

						// The timeout is cancelled before sending so the offline warning cannot
						// appear after the request has started.
						timeoutHandler.removeCallbacks(timeoutRunnable);
						LoginPassageiroService.super.enviar();
						return true;
					}

					// Other message types are not handled here, and the timeout keeps running.
					return false;
				}
			};

			MessageController.getInstance(ctx).setSingleUseNewTokenReceiver(newTokenReceiver);
			// Returns true at once even though nothing has been sent yet; the outcome comes later
			// through the token receiver or the timeout.
			return true;
		}

		return super.enviar();
	}
}
