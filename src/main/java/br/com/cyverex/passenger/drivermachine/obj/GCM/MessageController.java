package br.com.cyverex.passenger.drivermachine.obj.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.cyverex.passenger.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.cyverex.passenger.drivermachine.servico.NotificarRecebimentoPushService;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Recebe o que chega da corrida, por push (GCM/FCM) ou pela consulta periodica (polling), guarda
 * em SolicitacaoSetupObj e repassa as telas registradas (IMessageReceiver). Tudo e entregue na
 * thread principal.
 */
public class MessageController {

	/**
	 * Extra da MainPassageiroActivity aberta pela notificacao da corrida: passar de novo pelo inicio
	 * do app (login) antes de mostrar a corrida.
	 */
	public static final String CHAMAR_LOGIN = "br.com.cyverex.passenger.drivermachine.CHAMAR_LOGIN";

	private static MessageController instance;

	private final Context ctx;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<IMessageReceiver> receivers = new CopyOnWriteArrayList<>();
	private IMessageReceiver singleUseNewTokenReceiver;

	private MessageController(Context ctx) {
		this.ctx = ctx;
	}

	public static synchronized MessageController getInstance(Context context) {
		Context appCtx = context.getApplicationContext();
		if (instance == null || instance.ctx != appCtx) {
			instance = new MessageController(appCtx);
		}
		return instance;
	}

	public void addClientReceiver(IMessageReceiver receiver) {
		if (!receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public void removeClientReceiver(IMessageReceiver receiver) {
		receivers.remove(receiver);
	}

	/**
	 * Quem espera o proximo token do FCM. Fica registrado ate aceitar um token (retornar true);
	 * null cancela a espera.
	 */
	public void setSingleUseNewTokenReceiver(IMessageReceiver receiver) {
		singleUseNewTokenReceiver = receiver;
	}

	/**
	 * Token novo do FCM: vai a quem espera um (setSingleUseNewTokenReceiver) e aos
	 * IInstanceIdReceiver registrados.
	 */
	public void notificationFromNewToken(final TxmFirebaseMessagingService.FcmToken token) {
		naPrincipal(() -> {
			IMessageReceiver receiver = singleUseNewTokenReceiver;
			if (receiver != null && receiver.notificationCallback(token) && singleUseNewTokenReceiver == receiver) {
				singleUseNewTokenReceiver = null;
			}
			for (IMessageReceiver r : receivers) {
				if (r instanceof IInstanceIdReceiver) {
					r.notificationCallback(token);
				}
			}
		});
	}

	/**
	 * Push recebido. Ping (31) responde ao servidor, logout (32) marca a saida forcada, mensagem
	 * nova (211) atualiza as nao lidas e, se nenhuma tela de conversa a tratar, vira notificacao;
	 * evento da corrida acompanhada (status, registro, posicao) consulta a corrida na hora, como o
	 * polling. Depois o push vai as telas registradas.
	 */
	public void notificationFromGCMArrived(Context context, final PushPayloadObj push) {
		naPrincipal(() -> {
			if (GCMConstants.isFcmPing(push)) {
				NotificarRecebimentoPushService.RetornarPingObj ping = new NotificarRecebimentoPushService.RetornarPingObj();
				ping.setPushId(push.getId());
				new NotificarRecebimentoPushService(ctx, null).enviar(ping);
				return;
			}
			SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
			if (GCMConstants.isLogout(push)) {
				ClienteSetupObj clienteObj = ClienteSetupObj.carregar(ctx);
				if (clienteObj.isLogado()) {
					clienteObj.setForceLogout(true);
					clienteObj.setMessageLogout(Util.ehVazio(push.getMessage()) ? ctx.getString(R.string.sessao_encerrada) : push.getMessage());
					clienteObj.salvar(ctx);
				}
			} else if (GCMConstants.isMensagemNova(push)) {
				try {
					solObj.setNaoLidas(Integer.parseInt(push.getMensagemNaoLidas()));
					solObj.salvar(ctx);
				} catch (NumberFormatException e) {
					solObj.setNaoLidas(solObj.getNaoLidas() + 1);
					solObj.salvar(ctx);
				}
				if (!entregar(push)) {
					notificarMensagem(push.getMessage());
				}
				return;
			} else if (push != null && !Util.ehVazio(push.getTipoEvento()) && !Util.ehVazio(solObj.getSolicitacaoID())
					&& solObj.getSolicitacaoID().equals(push.getSolicitacaoId())) {
				// A resposta passa por notificationFromPollingArrived, que guarda e avisa as telas.
				FactoryPollingService.getInstance().getService(ctx).execute();
			}
			entregar(push);
		});
	}

	/**
	 * Resposta da consulta da corrida (DetalhesCorridaClienteService ou ObterCorridaAtiva): guarda a
	 * corrida e repassa a resposta, mesmo nula ou com erro, as telas registradas.
	 */
	public void notificationFromPollingArrived(final Serializable response) {
		naPrincipal(() -> {
			if (response instanceof DetalhesCorridaClienteObj) {
				guardarCorrida((DetalhesCorridaClienteObj) response);
			}
			entregar(response);
		});
	}

	/**
	 * Volta para a tela principal, fechando as que estiverem sobre ela.
	 */
	public void bringMainPassageiroActivityToFront() {
		Intent intent = new Intent(ctx, MainPassageiroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}

	/**
	 * Guarda a corrida que o app acompanha; uma corrida de outro id so entra quando o app nao
	 * acompanha nenhuma ativa e ela esta ativa (ex.: a API "ativa" depois de uma falha de rede).
	 */
	private void guardarCorrida(DetalhesCorridaClienteObj obj) {
		DetalhesCorridaClienteObj.DetalhesCorridaJson corrida = obj.getResponse();
		if (!obj.isSuccess() || corrida == null || corrida.getStatusSolicitacao() == null) {
			return;
		}
		SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
		String etapaAnterior = etapa(solObj.getSolicitacao());
		if (corrida.getId() == null || !corrida.getId().equals(solObj.getSolicitacaoID())) {
			StatusSolicitacaoEnum status = StatusSolicitacaoEnum.getEnumData(corrida.getStatusSolicitacao().getStatus());
			boolean ativa = status != null && status != StatusSolicitacaoEnum.AGUARDANDO_LIBERACAO && status != StatusSolicitacaoEnum.FINALIZADO
					&& status != StatusSolicitacaoEnum.CANCELADO && status != StatusSolicitacaoEnum.NAO_ATENDIDO;
			if (!ativa || StatusSolicitacaoEnum.isSolicitacaoAtiva(ctx)) {
				return;
			}
		}
		solObj.setSolicitacao(corrida);
		solObj.setNaoLidas(corrida.getConversa_nao_lidas());
		if (!Util.ehVazio(corrida.getCodigoPixCopiaCola())) {
			solObj.setCodigoPixCopiaCola(corrida.getCodigoPixCopiaCola());
			solObj.setValorPix(corrida.getValorPix());
		}
		if (corrida.getTempoExpiracao() != null && solObj.getMomentoExpiracaoCodigoPix() == null) {
			solObj.setMomentoExpiracaoCodigoPix(System.currentTimeMillis() + corrida.getTempoExpiracao() * 1000);
		}
		solObj.salvar(ctx);
		if (!etapa(corrida).equals(etapaAnterior) && StatusSolicitacaoEnum.isSolicitacaoAtiva(ctx)) {
			boolean chegou = StatusSolicitacaoEnum.isAceito(ctx) && RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(corrida.getRegistroCorrida() != null ? corrida.getRegistroCorrida().getRegistro() : null);
			atualizarNotificacaoPolling(corrida.getStatusSolicitacao().getMensagem_clienteCorreta(), chegou);
		}
	}

	private static String etapa(DetalhesCorridaClienteObj.DetalhesCorridaJson corrida) {
		return corrida == null || corrida.getStatusSolicitacao() == null ? "" : corrida.getStatusSolicitacao().getStatus()
				+ (corrida.getRegistroCorrida() != null ? corrida.getRegistroCorrida().getRegistro() : null);
	}

	/**
	 * A notificacao do SolicitacaoPollingService, que roda enquanto a corrida esta ativa, passa a
	 * mostrar a etapa nova; a chegada do motorista alerta, com a buzina.
	 */
	private void atualizarNotificacaoPolling(final String texto, final boolean alerta) {
		ctx.bindService(new Intent(ctx, SolicitacaoPollingService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (binder instanceof SolicitacaoPollingService.SolicitacaoPollingBinder) {
					((SolicitacaoPollingService.SolicitacaoPollingBinder) binder).getService().updateNotification(texto, alerta, alerta);
				}
				ctx.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, 0);
	}

	/**
	 * Entrega a cada tela registrada; true se alguma tratou a mensagem.
	 */
	private boolean entregar(Object mensagem) {
		boolean tratada = false;
		for (IMessageReceiver receiver : receivers) {
			tratada |= receiver.notificationCallback(mensagem);
		}
		return tratada;
	}

	private void naPrincipal(Runnable acao) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			acao.run();
		} else {
			handler.post(acao);
		}
	}

	/**
	 * Mensagem nova sem tela de conversa aberta: notificacao que abre a tela principal.
	 */
	private void notificarMensagem(String mensagem) {
		if (Util.ehVazio(mensagem)) {
			mensagem = ctx.getString(R.string.novasMensagens);
		}
		Intent intent = new Intent(ctx, MainPassageiroActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | ManagerUtil.getSafeImmutableFlag());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "MCH_NOTIFICATION_CHANNEL_ID")
				.setSmallIcon(R.drawable.ic_taxi_white_24)
				.setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(mensagem)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, builder.build());
	}
}
