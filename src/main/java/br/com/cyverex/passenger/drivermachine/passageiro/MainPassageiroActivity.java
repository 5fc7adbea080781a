/*
 * Drives the passenger's home screen from the ride state stored in SolicitacaoSetupObj. onResume
 * registers with MessageController, redraws, and when no ride is tracked or a reload was asked,
 * fetches the active ride; the answer comes back through MessageController into
 * notificationCallback. Each redraw (atualizarTela) picks the bottom sheet for the status, starts
 * or stops the polling service, places map markers and speaks stage changes; final statuses clear
 * the stored ride and redraw again as idle. GPS readings move the passenger marker, center the
 * camera once and may reload the region configuration, restarting the screen if the app colour
 * changed. Rating the driver chains into an app-review invitation whose chosen action is reported
 * to the server.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.cyverex.passenger.drivermachine.ChooseActivity;
import br.com.cyverex.passenger.drivermachine.InAppReviewModalActivity;
import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.GCM.GCMConstants;
import br.com.cyverex.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.cyverex.passenger.drivermachine.obj.GCM.SolicitacaoPollingService;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.cyverex.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.cyverex.passenger.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.cyverex.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.RefreshDataUtil;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;
import br.com.cyverex.passenger.drivermachine.util.tts.TextToSpeechInitializer;
import br.com.cyverex.passenger.drivermachine.util.tts.TextToSpeechStartupListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Tela inicial: o mapa com a posicao do passageiro, o menu e o botao de chamar. Com uma corrida,
 * acompanha-a pelo SolicitacaoPollingService e pelos pushes (MessageController): aguardando
 * pagamento Pix, aguardando aceite, motorista a caminho (com o marcador dele no mapa) e, ao
 * terminar, a avaliacao do motorista.
 */
public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver {

	private View layInferior;
	private Button btnChamar;
	private Button btnDetalhesTaxista;
	private Button btnMarketplace;
	private Marker markerPassageiro;
	private Marker markerPartida;
	private Marker markerTaxista;
	/**
	 * Set by the first GPS reading that centers the camera while no ride is active, so later
	 * readings no longer move the camera.
	 */
	private boolean cameraNoPassageiro;
	/**
	 * Consumed once by consultarCorrida: true forces a server lookup even when a ride is already
	 * stored.
	 */
	private boolean recarregarCorrida;
	/**
	 * Blocks a second configuration reload while one is pending; the refresh callback clears it.
	 */
	private boolean recarregandoConfig;
	/**
	 * Boxed so that null means this instance has not yet started or stopped the service, which
	 * makes the first controlarPolling call act whatever its argument.
	 */
	private Boolean pollingLigado;
	/**
	 * Key of the last stage seen: the status text followed by the ride record. It is null until
	 * the first redraw, and that first stage is recorded but never spoken.
	 */
	private String ultimoAviso;
	/**
	 * Set only when text-to-speech initialises successfully; otherwise it stays null and
	 * avisarEtapa stays silent.
	 */
	private TextToSpeech tts;
	/**
	 * Created on the first cancellation and reused for later ones.
	 */
	private CancelarCorridaPassageiroService cancelarService;
	private ActivityResultLauncher<Intent> avaliarLauncher;
	private ActivityResultLauncher<Intent> inAppReviewLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Aberta pela notificacao da corrida (ou sem sessao): passa pelo inicio do app, que entra
		// de novo e volta para ca.
		if (getIntent().getBooleanExtra(MessageController.CHAMAR_LOGIN, false) || !ClienteSetupObj.carregar(this).isLogado()) {
			startActivity(new Intent(this, ChooseActivity.class));
			finish();
			return;
		}

		// Pedida quando a rede falhou ou cancelada em outra tela: a corrida vem de novo do servidor.
		recarregarCorrida = getIntent().getBooleanExtra(Intent.EXTRA_INTENT, false);
		// Launchers are registered in onCreate because AndroidX requires registration before the
		// activity is started. The rating screen's result value is ignored and only triggers the
		// app-review invitation.
		avaliarLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultado -> convidarAvaliacaoApp());
		inAppReviewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::tratarAcaoInApp);

		// Initialisation is asynchronous, so tts is null until success arrives. The failure
		// callbacks are empty, so the screen runs without speech.
		new TextToSpeechInitializer(this, Locale.getDefault(), null, new TextToSpeechStartupListener() {
			@Override
			public void onSuccessfulInit(TextToSpeech textToSpeech) {
				tts = textToSpeech;
			}

			@Override
			public void onFailedToInit() {
			}

			@Override
			public void onLanguageNotSupported() {
			}

			@Override
			public void onRequireLanguageData() {
			}
		});
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.main_passageiro);
	}

	@Override
	protected void inicializarView() {
		layInferior = findViewById(R.id.layInferior);
		btnChamar = findViewById(R.id.btnChamar);
		btnDetalhesTaxista = findViewById(R.id.btnDetalhesTaxista);
		btnMarketplace = findViewById(R.id.btnMarketplace);

		StyleUtil.drawThemeColoredButton(this, btnChamar);
		btnDetalhesTaxista.setText(Util.getStringSubstituida(this, R.string.home_detalhes_motorista));

		findViewById(R.id.btnMenu).setOnClickListener(v -> startActivity(new Intent(this, ConfiguracaoActivity.class)));
		findViewById(R.id.btnAvaliacoes).setOnClickListener(v -> startActivity(new Intent(this, MinhasAvaliacoesActivity.class)));
		btnMarketplace.setOnClickListener(v -> startActivity(new Intent(this, MarketplaceActivity.class)));
		btnDetalhesTaxista.setOnClickListener(v -> startActivity(new Intent(this, DetalhesTaxistaActivity.class)));
		btnChamar.setOnClickListener(v -> {
			// um pedido novo comeca vazio, da posicao atual
			NovaSolicitacaoSetupObj.carregar(this).limpar(this);
			startActivity(new Intent(this, ChamarTaxiActivity.class));
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate may already have called finish to send the user to ChooseActivity; nothing here
		// should run then.
		if (isFinishing()) {
			return;
		}
		// The marketplace button shows only when the stored client setup has a marketplace URL;
		// this is rechecked on each resume.
		btnMarketplace.setVisibility(Util.ehVazio(ClienteSetupObj.carregar(this).getUrlMarketplace()) ? View.GONE : View.VISIBLE);
		// Registering before consultarCorrida lets the lookup's answer, routed through
		// MessageController, reach notificationCallback while the screen is visible; onPause
		// unregisters.
		MessageController.getInstance(this).addClientReceiver(this);
		atualizarTela();
		consultarCorrida();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessageController.getInstance(this).removeClientReceiver(this);
	}

	@Override
	protected void onDestroy() {
		// tts is only set if initialisation succeeded; shutdown releases the speech engine.
		if (tts != null) {
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// No Pix, voltar pergunta se a viagem deve ser cancelada.
		Fragment atual = getSupportFragmentManager().findFragmentById(R.id.containerBottomSheet);
		// The first back press on the Pix sheet only switches it to its cancellation state. A
		// second press, with the sheet already in that state, falls through to the normal back
		// behaviour.
		if (atual instanceof PagamentoPixFragment && ((PagamentoPixFragment) atual).getStatus() != PagamentoPixFragment.STATUS_CANCELAMENTO) {
			((PagamentoPixFragment) atual).setStatus(PagamentoPixFragment.STATUS_CANCELAMENTO);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Respostas da consulta da corrida e pushes, ja guardados pelo MessageController. Retorna false:
	 * mensagens de conversa continuam indo para a notificacao.
	 */
	@Override
	public boolean notificationCallback(Object notification) {
		// A logout push ends the session only when the stored client setup flags a forced logout.
		// The flag is cleared before logout, so a repeated push finds it false and does nothing.
		if (notification instanceof PushPayloadObj && GCMConstants.isLogout((PushPayloadObj) notification)) {
			ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);
			if (clienteObj.isForceLogout()) {
				clienteObj.setForceLogout(false);
				logout(clienteObj.getMessageLogout());
			}
			return false;
		}
		// Every other notification, including ride-lookup answers and status pushes, just triggers
		// a redraw from storage.
		atualizarTela();
		return false;
	}

	@Override
	protected void inicializarMapa() {
		// The last known reading places the passenger marker and camera without waiting for a new
		// fix. The redraw that follows adds the ride markers, which atualizarMapa skips while the
		// map is missing.
		GPSDataObj gps = locRet.getCurrentGPSData(true);
		if (gps != null) {
			measurementTaken(gps, false);
		}
		atualizarTela();
	}

	@Override
	public void measurementTaken(GPSDataObj measurement, boolean acceptedMeasurement) {
		super.measurementTaken(measurement, acceptedMeasurement);
		// Runs before the map check, so the configuration can refresh even before the map is
		// ready.
		recarregarConfiguracao(measurement);
		if (!hasGoogleMapController()) {
			return;
		}
		// An anchor y of .5 centers the icon vertically on the passenger's position.
		markerPassageiro = posicionarMarcador(markerPassageiro, measurement.getLatLng(), R.layout.item_marcador_local_atual, .5f);
		// Sem corrida, a camera vai ao passageiro na primeira leitura.
		if (!cameraNoPassageiro && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			cameraNoPassageiro = true;
			// Zoom level 16 is a street-level view around the passenger.
			getGoogleMapController().moveCamera(CameraUpdateFactory.newLatLngZoom(measurement.getLatLng(), 16f));
		}
	}

	/**
	 * A configuracao da bandeira pedida antes do login, ou longe de onde o passageiro esta, vem de
	 * novo com a posicao dele; mudando a cor, a tela abre de novo com ela.
	 */
	private void recarregarConfiguracao(GPSDataObj gps) {
		ClienteSetupObj cliObj = ClienteSetupObj.carregar(this);
		LatLng posicao = cliObj.getConfigPosition();
		// Returns when a reload is already running. It also returns when the configuration was not
		// loaded before login and either no position is stored or the passenger is within
		// RefreshDataUtil.MIN_DISTANCE_CONFIG metres of it. A configuration loaded before login is
		// therefore reloaded on the first reading, whatever the distance.
		if (recarregandoConfig || !cliObj.isConfigBeforeLogin()
				&& (posicao == null || Util.calcularDistanciaMetrosByLongLat(posicao, gps.getLatLng()) <= RefreshDataUtil.MIN_DISTANCE_CONFIG)) {
			return;
		}
		recarregandoConfig = true;
		// The colour is captured before the refresh so the callback can compare it with the newly
		// stored one.
		String cor = cliObj.getCorApp();
		RefreshDataUtil.refreshConfigData(this, gps, false, (message, success) -> {
			recarregandoConfig = false;
			if (success && !TextUtils.equals(cor, ClienteSetupObj.carregar(this).getCorApp())) {
				// Restarting with the same intent, with transitions disabled, redraws the screen
				// in the new colour without a visible animation.
				finish();
				overridePendingTransition(0, 0);
				startActivity(getIntent());
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * Sem corrida acompanhada (ou com EXTRA_INTENT), busca a ativa do cliente no servidor (ex.:
	 * pedida quando a rede falhou). A corrida acompanhada vem pelo SolicitacaoPollingService; as
	 * respostas chegam por notificationCallback.
	 */
	private void consultarCorrida() {
		// The flag is cleared before the check, so a forced lookup happens once per request and
		// not on every later resume.
		boolean recarregar = recarregarCorrida;
		recarregarCorrida = false;
		if (!recarregar && StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			return;
		}
		DetalhesCorridaClienteObj pedido = new DetalhesCorridaClienteObj();
		pedido.setUser_id(FcmConfigObj.carregar(this).getToken());
		pedido.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
		// Passing the answer to notificationFromPollingArrived sends it down the same path as
		// polling results, so atualizarTela stays the one place that reads the ride state.
		new ObterCorridaAtivaClienteService(this, (msg, resposta) -> MessageController.getInstance(this).notificationFromPollingArrived(resposta)).enviar(pedido);
	}

	/**
	 * Mostra a etapa da corrida guardada em SolicitacaoSetupObj e liga ou desliga o polling.
	 */
	private void atualizarTela() {
		// Guards calls that arrive before inicializarView has set the views, or after finish.
		if (isFinishing() || btnChamar == null) {
			return;
		}
		SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
		// A missing ride or status yields null, which falls through to the idle branches below.
		StatusSolicitacaoEnum status = solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null
				? StatusSolicitacaoEnum.getEnumData(solObj.getSolicitacao().getStatusSolicitacao().getStatus()) : null;
		// Final statuses return right away: finalizarCorrida and encerrarCorrida delete the stored
		// ride and call atualizarTela again, and that second pass draws the idle screen and stops
		// polling.
		if (status == StatusSolicitacaoEnum.FINALIZADO) {
			finalizarCorrida(solObj);
			return;
		}
		if (status == StatusSolicitacaoEnum.CANCELADO || status == StatusSolicitacaoEnum.NAO_ATENDIDO) {
			encerrarCorrida(solObj, status);
			return;
		}
		boolean ativa = StatusSolicitacaoEnum.isSolicitacaoAtiva(this);
		boolean aceita = StatusSolicitacaoEnum.isSolicitacaoAceita(this);
		// Polling follows whether a ride is active; controlarPolling only acts when that changes.
		controlarPolling(ativa);

		Fragment atual = getSupportFragmentManager().findFragmentById(R.id.containerBottomSheet);
		// Awaiting payment is tested before acceptance and activity, so the Pix sheet takes
		// precedence. A sheet of the right type already shown is updated in place rather than
		// replaced.
		if (status == StatusSolicitacaoEnum.AGUARDANDO_PAGAMENTO) {
			if (!(atual instanceof PagamentoPixFragment)) {
				PagamentoPixFragment pix = PagamentoPixFragment.newInstance();
				// Only the cancel callback does anything; the state-change callback is empty.
				pix.setCallbacks(this::cancelarCorrida, estado -> { });
				exibirFragment(pix);
			}
		} else if (aceita) {
			if (atual instanceof DadosCorridaBottomSheetFragment) {
				((DadosCorridaBottomSheetFragment) atual).atualizarDados();
			} else {
				exibirFragment(DadosCorridaBottomSheetFragment.newInstance());
			}
		} else if (ativa) {
			if (atual instanceof AguardandoAceiteBottomSheetFragment) {
				((AguardandoAceiteBottomSheetFragment) atual).atualizarDados();
			} else {
				AguardandoAceiteBottomSheetFragment aguardando = AguardandoAceiteBottomSheetFragment.newInstance();
				aguardando.setCallbacks(this::confirmarCancelamento);
				exibirFragment(aguardando);
			}
		} else if (atual != null) {
			// With no ride, the remaining sheet is removed synchronously, before the padding below
			// is measured.
			getSupportFragmentManager().beginTransaction().remove(atual).commitNowAllowingStateLoss();
		}
		btnChamar.setVisibility(ativa ? View.GONE : View.VISIBLE);
		btnDetalhesTaxista.setVisibility(aceita ? View.VISIBLE : View.GONE);
		// O mapa reserva embaixo a altura do que o cobre, depois de medido.
		layInferior.post(() -> updateMapPadding(0, layInferior.getHeight()));

		atualizarMapa(solObj, ativa, aceita);
		avisarEtapa(solObj, aceita);
	}

	private void exibirFragment(Fragment fragment) {
		// commitNowAllowingStateLoss applies the change immediately and also lets it run from
		// callbacks that arrive after the state was saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.containerBottomSheet, fragment).commitNowAllowingStateLoss();
	}

	/**
	 * O servico em primeiro plano consulta a corrida enquanto ela esta ativa.
	 */
	private void controlarPolling(boolean ativa) {
		// Example: a first call with false stores false and calls stopService; a repeated false
		// returns early; switching to true starts the foreground service once.
		if (pollingLigado != null && pollingLigado == ativa) {
			return;
		}
		pollingLigado = ativa;
		Intent intent = new Intent(this, SolicitacaoPollingService.class);
		if (ativa) {
			ContextCompat.startForegroundService(this, intent);
		} else {
			stopService(intent);
		}
	}

	/**
	 * Marcadores do local de partida e do motorista; o do motorista anda ate a posicao nova.
	 */
	private void atualizarMapa(SolicitacaoSetupObj solObj, boolean ativa, boolean aceita) {
		if (!hasGoogleMapController()) {
			return;
		}
		// The ativa and aceita tests come first, so corrida's getters are reached only for an
		// active or accepted ride.
		DetalhesCorridaClienteObj.DetalhesCorridaJson corrida = solObj.getSolicitacao();
		LatLng partida = ativa && corrida.getLat_partida() != null && corrida.getLng_partida() != null
				? new LatLng(corrida.getLat_partida(), corrida.getLng_partida()) : null;
		LatLng taxista = aceita && corrida.getLat_taxi() != null && corrida.getLng_taxi() != null
				? new LatLng(corrida.getLat_taxi(), corrida.getLng_taxi()) : null;

		// An anchor y of .85 places the pickup position 85% of the way down the icon.
		markerPartida = posicionarMarcador(markerPartida, partida, R.layout.item_marcador_partida, .85f);
		// An existing driver marker glides to the new position with linear interpolation over a
		// duration of 1000. Otherwise the marker is created, or removed when taxista is null.
		if (taxista != null && markerTaxista != null) {
			animateMarkerToGB(markerTaxista, taxista, new LatLngInterpolator.Linear(), 1000f, null);
		} else {
			markerTaxista = posicionarMarcador(markerTaxista, taxista, R.layout.item_custom_marker_two, .5f);
		}

		if (partida != null) {
			try {
				// Runs on every redraw while a ride is active, reframing pickup and driver with a
				// 50dp margin, so the camera follows the driver's updates.
				GPSDataObj.zoomSpan(new LatLng[]{partida, taxista}, getGoogleMapController(),
						(int) getResources().getDimension(R.dimen.dimen_50dp), 500, true, true);
			} catch (IllegalStateException e) {
				// o mapa ainda nao tem tamanho
			}
		}
	}

	/**
	 * Cria, move ou (posicao null) remove o marcador.
	 */
	private Marker posicionarMarcador(Marker marker, LatLng posicao, int layoutId, float ancoraY) {
		if (posicao == null) {
			if (marker != null) {
				marker.remove();
			}
			return null;
		}
		if (marker == null) {
			// The icon is a bitmap rendered from a layout, always centred horizontally on the
			// position.
			return getGoogleMapController().addMarker(new MarkerOptions().position(posicao).anchor(.5f, ancoraY)
					.icon(BitmapDescriptorFactory.fromBitmap(Util.generateMarker(this, layoutId).getBitmap())));
		}
		marker.setPosition(posicao);
		return marker;
	}

	/**
	 * Fala as mudancas de etapa (motorista a caminho, chegou, viagem iniciada), nao a etapa em que
	 * a tela abriu.
	 */
	private void avisarEtapa(SolicitacaoSetupObj solObj, boolean aceita) {
		// The stage key joins the status and the ride record, so a change in either one counts as
		// a new stage, such as the same status gaining an arrival record.
		String registro = solObj.getRegistroCorrida() != null ? solObj.getRegistroCorrida().getRegistro() : null;
		String etapa = (solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null
				? solObj.getSolicitacao().getStatusSolicitacao().getStatus() : "") + registro;
		// The first redraw only stores the key, so opening the screen in the middle of a ride says
		// nothing.
		boolean primeira = ultimoAviso == null;
		if (etapa.equals(ultimoAviso)) {
			return;
		}
		ultimoAviso = etapa;
		// Stages before acceptance are recorded but never spoken.
		if (primeira || !aceita) {
			return;
		}
		String texto;
		// In progress takes precedence over the arrival record; any other accepted stage is
		// announced as the driver on the way.
		if (StatusSolicitacaoEnum.isEmAndamento(this)) {
			texto = getString(R.string.mensagem_status_em_andamento);
		} else if (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(registro)) {
			texto = Util.getStringSubstituida(this, R.string.titulo_status_chegou_local);
		} else {
			texto = Util.getStringSubstituida(this, R.string.home_motorista_a_caminho);
		}
		if (tts != null) {
			// QUEUE_FLUSH drops anything still being spoken, so only the latest stage is heard.
			tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, "etapa");
		}
	}

	/**
	 * Corrida finalizada: esquece a corrida e abre a avaliacao do motorista.
	 */
	private void finalizarCorrida(SolicitacaoSetupObj solObj) {
		// The ids are read before apagar clears the stored ride.
		String solicitacaoId = solObj.getSolicitacaoID();
		String taxistaId = solObj.getTaxistaID();
		solObj.apagar(this);
		// Redrawing now stops polling and removes the sheets before the rating screen opens.
		atualizarTela();
		// Without both ids there is nothing to rate, so neither the rating screen nor the
		// app-review invitation follows.
		if (!Util.ehVazio(solicitacaoId) && !Util.ehVazio(taxistaId)) {
			Intent intent = new Intent(this, AvaliarTaxistaActivity.class);
			// The ride id travels in EXTRA_INITIAL_INTENTS and the driver id in EXTRA_INTENT;
			// AvaliarTaxistaActivity reads the same keys.
			intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, solicitacaoId);
			intent.putExtra(Intent.EXTRA_INTENT, taxistaId);
			avaliarLauncher.launch(intent);
		}
	}

	/**
	 * Cancelada pelo servidor: esquece a corrida e avisa o passageiro. Nao atendida: a mesma corrida
	 * volta pela escolha de enderecos para a tela de categorias, que avisa e deixa pedir de novo.
	 */
	private void encerrarCorrida(SolicitacaoSetupObj solObj, StatusSolicitacaoEnum status) {
		// The server message is read before apagar; an empty one falls back to the generic
		// cancellation text below.
		String mensagem = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
		solObj.apagar(this);
		atualizarTela();
		if (status == StatusSolicitacaoEnum.NAO_ATENDIDO) {
			// No cancellation modal is shown for an unanswered ride; the flag lets
			// ChamarTaxiActivity retry the request.
			startActivity(new Intent(this, ChamarTaxiActivity.class).putExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, true));
			return;
		}
		ModalBottomSheet.show(this, getString(R.string.status_corrida_cancelada), Util.ehVazio(mensagem) ? getString(R.string.home_corrida_cancelada) : mensagem);
	}

	private void confirmarCancelamento() {
		ModalBottomSheet.show(this, getString(R.string.certeza_cancelar_viagem), null, View.VISIBLE, View.VISIBLE,
				getString(R.string.cancelar_solicitacao), this::cancelarCorrida, getString(R.string.manter_viagem), null);
	}

	private void cancelarCorrida() {
		if (cancelarService == null) {
			cancelarService = new CancelarCorridaPassageiroService(this, (msgErro, resposta) -> {
				// Only a successful DefaultObj clears the stored ride; any other reply keeps it
				// and shows the error text, if there is one.
				if (resposta instanceof DefaultObj && ((DefaultObj) resposta).isSuccess()) {
					SolicitacaoSetupObj.carregar(this).apagar(this);
					atualizarTela();
				} else if (!Util.ehVazio(msgErro)) {
					Util.showMessageAviso(this, msgErro);
				}
			});
		}
		CancelarCorridaPassageiroObj cancelarObj = new CancelarCorridaPassageiroObj();
		// The ride id is read when the request is sent, so each call cancels whichever ride is
		// stored at that moment.
		cancelarObj.setId(SolicitacaoSetupObj.carregar(this).getSolicitacaoID());
		cancelarObj.setUser_id(FcmConfigObj.carregar(this).getToken());
		cancelarObj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
		cancelarService.enviar(cancelarObj);
	}

	/**
	 * Depois da avaliacao do motorista: quem gostou da viagem (nota maxima, acao LIKE) e convidado
	 * a avaliar o app.
	 */
	private void convidarAvaliacaoApp() {
		Integer nota = AvaliacaoSetupObj.carregar(this).getNota();
		// Example: nota 5 gives LIKE and opens the invitation; 1 gives DISLIKE and 3 gives NONE,
		// and neither opens anything; null or a negative value gives NONE.
		InAppAcaoPendenteEnum acao = nota == null || nota < 0 ? InAppAcaoPendenteEnum.NONE
				: nota >= 5 ? InAppAcaoPendenteEnum.LIKE : nota < 2 ? InAppAcaoPendenteEnum.DISLIKE : InAppAcaoPendenteEnum.NONE;
		if (acao == InAppAcaoPendenteEnum.LIKE) {
			inAppReviewLauncher.launch(new Intent(this, InAppReviewModalActivity.class));
		}
	}

	/**
	 * A acao escolhida no convite vai para o servidor; "Quero ajudar" abre a pagina do app na loja.
	 */
	private void tratarAcaoInApp(ActivityResult resultado) {
		Intent dados = resultado.getData();
		// Any chosen action is reported to the server, and its reply is ignored.
		if (dados != null && dados.getSerializableExtra(InAppReviewModalActivity.IN_APP_ACAO_CLICADA) != null) {
			RegistrarAcaoAppReviewObj acaoObj = new RegistrarAcaoAppReviewObj();
			acaoObj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
			acaoObj.setAcao(dados.getSerializableExtra(InAppReviewModalActivity.IN_APP_ACAO_CLICADA).toString());
			new RegistrarAcaoAppReviewService(this, (msg, obj) -> { }).enviar(acaoObj);
		}
		// Enum constants keep their identity when read back from the intent, so == identifies
		// AVALIAR.
		if (dados != null && dados.getSerializableExtra(InAppReviewModalActivity.IN_APP_ACAO_CLICADA) == RegistrarAcaoAppReviewService.ACOES.AVALIAR) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
			}
		}
	}
}
