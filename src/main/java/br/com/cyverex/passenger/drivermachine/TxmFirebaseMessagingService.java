package br.com.cyverex.passenger.drivermachine;

import android.content.Intent;

import br.com.cyverex.passenger.drivermachine.obj.GCM.GCMConstants;
import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.Serializable;
import java.util.Map;

/**
 * Recebe do FCM o token do aparelho e os pushes. Mensagens novas e pushes com texto vao ao
 * GCMIntentService (notificacao); os demais (eventos da corrida, ping, logout) vao direto ao
 * MessageController.
 */
public class TxmFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Token novo, entregue pelo MessageController a quem o espera.
	 */
	public static class FcmToken implements Serializable {
		private final String token;

		public FcmToken(String token) {
			this.token = token;
		}

		public String getToken() {
			return token;
		}
	}

	@Override
	public void onNewToken(String token) {
		FcmConfigObj configObj = FcmConfigObj.carregar(this);
		configObj.setToken(token);
		configObj.setVersion(ManagerUtil.getAppVersionCode(this));
		configObj.salvar(this);
		MessageController.getInstance(this).notificationFromNewToken(new FcmToken(token));
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Map<String, String> dados = message.getData();
		PushPayloadObj push = new PushPayloadObj();
		push.setId(dados.get(GCMConstants.GCM_FIELD_ID));
		push.setTipoPush(dados.get(GCMConstants.GCM_FIELD_TIPO_PUSH));
		push.setTipoEvento(dados.get(GCMConstants.GCM_FIELD_TIPO_EVENTO));
		push.setSolicitacaoId(dados.get(GCMConstants.GCM_FIELD_SOLICITACAO_ID));
		push.setStatus(dados.get(GCMConstants.GCM_FIELD_STATUS_SOLICITACAO));
		push.setRegistroCorrida(dados.get(GCMConstants.GCM_FIELD_REGISTRO_CORRIDA));
		push.setLatitude(dados.get(GCMConstants.GCM_FIELD_LATITUDE));
		push.setLongitude(dados.get(GCMConstants.GCM_FIELD_LONGITUDE));
		push.setMessage(dados.get(GCMConstants.GCM_FIELD_MESSAGE));
		if (Util.pushIsExpired(dados.get(GCMConstants.GCM_FIELD_EXPIRATION_DATE))) {
			return;
		}

		// O GCMIntentService le os extras e mostra o "message" (exige um) ou repassa a mensagem nova.
		if (GCMConstants.isMensagemNova(push) || !Util.ehVazio(push.getMessage())) {
			Intent intent = new Intent();
			for (Map.Entry<String, String> dado : dados.entrySet()) {
				intent.putExtra(dado.getKey(), dado.getValue());
			}
			GCMIntentService.enqueueWork(this, intent);
		}
		if (!GCMConstants.isMensagemNova(push)) {
			MessageController.getInstance(this).notificationFromGCMArrived(this, push);
		}
	}
}
