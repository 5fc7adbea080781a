/*
 * Robolectric tests that log a registered passenger in and drive the home screen
 * (MainPassageiroActivity) against the test server: the simulated GPS fix on the map, the menu
 * screens, and a requested ride followed through polling, Firebase pushes, speech, the ongoing
 * notification, Pix payment and cancellation. The solicitar helper gets an estimate and places a
 * ride through the app's own services, then saves the answer in SolicitacaoSetupObj. The screen,
 * the services and MessageController all read that saved request, so each ride test calls
 * solicitar before seguirCorrida or checarStatus. Helpers read the bottom sheet, the map markers
 * and the notifications that the assertions check.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import br.com.cyverex.passenger.drivermachine.AppTeste;
import br.com.cyverex.passenger.drivermachine.InAppReviewModalActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.GCM.SolicitacaoPollingService;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.cyverex.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.cyverex.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

/** Home screen with the map and its menus; following the active ride by polling and by push. */
public class MainPassageiroTest extends AppTeste {

	/**
	 * Fixed position used twice: as the simulated device location in the first test and as the
	 * pickup point that solicitar sends with the estimate and the request.
	 */
	private static final double LAT = -23.5505, LNG = -46.6333;

	@Test
	public void telaInicialMostraPassageiroNoMapaEAbreMenus() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		MainPassageiroActivity main = aguardar(MainPassageiroActivity.class);
		Location local = new Location(LocationManager.GPS_PROVIDER);
		local.setLatitude(LAT);
		local.setLongitude(LNG);
		local.setAccuracy(5);
		local.setTime(System.currentTimeMillis());
		// Delivers the fix to the location listeners; host.rodar() on the next line lets the
		// activity handle it before the map is read.
		shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(local);
		host.rodar();
		GoogleMap mapa = mapa(main);
		// The camera must be centred exactly on the fix, not just near it.
		assertEquals(new LatLng(LAT, LNG), mapa.getCameraPosition().target);
		assertTrue(marcadores(mapa).stream().anyMatch(m -> m.getPosition().equals(new LatLng(LAT, LNG))));
		assertEquals(View.VISIBLE, view(R.id.btnChamar).getVisibility());

		clicar(R.id.btnMenu);
		aguardar(ConfiguracaoActivity.class);
		aguardarTexto("Sair");
		voltar();
		clicar(R.id.btnAvaliacoes);
		aguardar(MinhasAvaliacoesActivity.class);
		aguardarTexto("Nenhuma avaliação encontrada");
		voltar();
		clicar(R.id.btnMarketplace);
		aguardar(MarketplaceActivity.class);
		// Checks only the URL the WebView was asked to load, formed as the server base URL plus
		// "marketplace", not the page content.
		assertEquals(servidor.getBaseUrl() + "marketplace", shadowOf((WebView) host.topo().findViewById(R.id.wvMarketplace)).getLastLoadedUrl());
	}

	@Test
	public void corridaAguardaEAceitaETerminaNaAvaliacao() throws InterruptedException {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		MainPassageiroActivity main = aguardar(MainPassageiroActivity.class);
		solicitar(main, "D");
		seguirCorrida(main);
		// esperar polls the condition for up to 5000 ms and returns false on timeout, so a sheet
		// that never appears fails the assertion instead of hanging.
		assertTrue(host.esperar(5000, () -> folha() instanceof AguardandoAceiteBottomSheetFragment));
		// the device's speech engine comes up
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		// The default locale is registered as available before onInit fires with SUCCESS, so the
		// app's listener finds a working speech engine.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(textos().contains("Procurando um motorista"));
		assertEquals(View.GONE, host.topo().findViewById(R.id.btnChamar).getVisibility());

		// first poll: a driver accepted, with his data and his marker where the server puts him
		assertTrue(host.esperar(5000, () -> folha() instanceof DadosCorridaBottomSheetFragment));
		aguardarTexto("João Silva");
		assertTrue(textos().contains("ABC1D23"));
		// the ongoing notification follows each step, silent until the driver arrives
		assertTrue(host.esperar(2000, () -> "Motorista a caminho".equals(textoNotificacao(SolicitacaoPollingService.POLLING_SERVICE_ID))));
		assertEquals(Notification.GROUP_ALERT_SUMMARY, notificacao(SolicitacaoPollingService.POLLING_SERVICE_ID).getGroupAlertBehavior());
		// Expected driver position is the pickup shifted by 0.01 degrees on each axis, (-23.5405,
		// -46.6233); perto compares with a 1e-6 tolerance rather than equals.
		LatLng taxi = new LatLng(LAT + .01, LNG + .01);
		assertTrue(marcadores(mapa(host.topo())).stream().anyMatch(m -> perto(m.getPosition(), taxi)));

		// a push with the new status, as Firebase delivers it (on its own thread), updates the screen at once and is spoken
		Bundle push = new Bundle();
		push.putString("from", "123");
		push.putString("tp", "2");
		// The push carries the saved request id so it refers to the ride that is being followed.
		push.putString("sid", SolicitacaoSetupObj.carregar(main).getSolicitacaoID());
		push.putString("st", "A");
		push.putString("re", "C");
		entregarPush(push);
		// The expected text comes from the string resource through Util.getStringSubstituida, so
		// the test follows any change to that text.
		String chegou = Util.getStringSubstituida(main, R.string.titulo_status_chegou_local);
		assertTrue(host.esperar(2500, () -> textos().contains(chegou)));
		assertEquals(chegou, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertTrue(host.esperar(2000, () -> "O motorista chegou".equals(textoNotificacao(SolicitacaoPollingService.POLLING_SERVICE_ID))));
		assertEquals(Notification.GROUP_ALERT_ALL, notificacao(SolicitacaoPollingService.POLLING_SERVICE_ID).getGroupAlertBehavior()); // alerts (not silent)

		clicar(R.id.btnDetalhesTaxista);
		aguardar(DetalhesTaxistaActivity.class);
		// The ride number shown on the driver details screen must match the saved request id.
		aguardarTexto("Viagem nº " + SolicitacaoSetupObj.carregar(main).getSolicitacaoID());
		voltar();
		// The wait is longer here because the server has to move the ride on to its next stage.
		assertTrue(host.esperar(10000, () -> "Em viagem".equals(textoNotificacao(SolicitacaoPollingService.POLLING_SERVICE_ID))));

		// in progress, then finished: the rating screen; a top rating leads to the app review invitation
		aguardar(AvaliarTaxistaActivity.class);
		aguardarTexto("João Silva");
		// By the time the rating screen opens, the saved ride no longer counts as active.
		assertFalse(StatusSolicitacaoEnum.isSolicitacaoAtiva(main));
		clicar(R.id.imgCheckMuitoBom);
		clicar(R.id.btnEnviar);
		aguardar(InAppReviewModalActivity.class);
		clicar("Pergunte depois");
		aguardar(MainPassageiroActivity.class);
		// An empty bottom sheet container means no ride is being shown any more.
		assertNull(folha());
		assertEquals(View.VISIBLE, view(R.id.btnChamar).getVisibility());
	}

	/** Pushes with a text go through GCMIntentService (work that Android runs) and become notifications. */
	@Test
	public void pushComTextoViraNotificacao() throws InterruptedException {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		aguardar(MainPassageiroActivity.class);
		Bundle aviso = new Bundle();
		aviso.putString("pid", "214");
		aviso.putString("message", "O valor da sua corrida programada mudou.");
		entregarPush(aviso);
		// Notification id 1 is the one text pushes use; textoNotificacao returns null until it
		// exists, so the wait keeps polling.
		assertTrue(host.esperar(5000, () -> "O valor da sua corrida programada mudou.".equals(textoNotificacao(1))));
		assertEquals("MCH_NOTIFICATION_CHANNEL_ID", notificacao(1).getChannelId());

		// a new chat message, with the chat screen closed
		Bundle mensagem = new Bundle();
		mensagem.putString("pid", "211");
		mensagem.putString("nl", "2");
		entregarPush(mensagem);
		assertTrue(host.esperar(5000, () -> "Novas mensagens".equals(textoNotificacao(1))));
		// The "nl" value of 2 ends up as the unread count saved in SolicitacaoSetupObj.
		assertEquals(2, SolicitacaoSetupObj.carregar(host.topo()).getNaoLidas());
	}

	/** As Firebase delivers a push: to the app's messaging service, on its own thread. */
	private void entregarPush(Bundle dados) throws InterruptedException {
		// A real service instance is created, so onMessageReceived runs the app's own handling.
		TxmFirebaseMessagingService fcm = Robolectric.buildService(TxmFirebaseMessagingService.class).create().get();
		Thread entrega = new Thread(() -> fcm.onMessageReceived(new RemoteMessage(dados)));
		entrega.start();
		// join makes the test wait until the handler returns before it checks the screen or the
		// notifications.
		entrega.join();
	}

	@Test
	public void corridaPixMostraOCodigoAtePagar() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		MainPassageiroActivity main = aguardar(MainPassageiroActivity.class);
		SolicitarTaxiObj pedido = solicitar(main, "I");
		seguirCorrida(main);
		assertTrue(host.esperar(5000, () -> folha() instanceof PagamentoPixFragment));
		// Value shown in Brazilian format, with a comma as the decimal separator.
		assertTrue(textos().contains("R$ 4,75"));
		assertTrue(pedido.getResponse().getCodigoPixCopiaCola().startsWith("000201"));
		// The Pix code returned by the request is the one solicitar saved for the screen to show.
		assertEquals(pedido.getResponse().getCodigoPixCopiaCola(), SolicitacaoSetupObj.carregar(main).getCodigoPixCopiaCola());
		// the first poll finds it paid: waiting for a driver
		assertTrue(host.esperar(5000, () -> folha() instanceof AguardandoAceiteBottomSheetFragment));
	}

	@Test
	public void statusDaCorridaDecideOQueATelaFaz() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		MainPassageiroActivity main = aguardar(MainPassageiroActivity.class);
		solicitar(main, "D");
		SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(main);
		String id = sol.getSolicitacaoID();

		// the server moves the ride on at each query: waiting (G) -> accepted (A) -> driver arrived (A, registro C)
		assertEquals(ErrConnStatusEnum.DIFF_STATUS, checarStatus());
		sol.getSolicitacao().getStatusSolicitacao().setStatus("A");
		assertEquals(ErrConnStatusEnum.SAME_STATUS, checarStatus());

		// the driver's data (not the waiting sheet) once accepted: accepted, in progress, on hold
		for (String s : "P D R G A E S L F N C".split(" ")) {
			sol.getSolicitacao().getStatusSolicitacao().setStatus(s);
			assertEquals(s, "AES".contains(s), StatusSolicitacaoEnum.isSolicitacaoAceita(main));
		}
		// Back to waiting, so the cancellation below starts from an unaccepted ride.
		sol.getSolicitacao().getStatusSolicitacao().setStatus("G");

		// cancelled by the server (answer to a poll): forgotten, the passenger told why, the call button back
		MessageController.getInstance(main).notificationFromPollingArrived(resposta(id, "C", "Cancelada pela central"));
		aguardarTexto("Cancelada pela central");
		assertNull(SolicitacaoSetupObj.carregar(main).getSolicitacao());
		assertNull(folha());
		assertEquals(View.VISIBLE, view(R.id.btnChamar).getVisibility());
	}

	/** Estimate, then request, through the app's services; saved as EstimativasCategoriasActivity saves it. */
	private SolicitarTaxiObj solicitar(MainPassageiroActivity main, String tipoPagamento) {
		String clienteId = ClienteSetupObj.carregar(main).getClienteID();
		EstimativasCategoriasObj pedidoEstimativa = new EstimativasCategoriasObj();
		pedidoEstimativa.setClienteId(clienteId);
		pedidoEstimativa.setLatPartida(String.valueOf(LAT));
		pedidoEstimativa.setLngPartida(String.valueOf(LNG));
		Serializable[] resposta = new Serializable[1];
		// A one-element array lets the lambda store the callback's result; the test then polls it
		// until it is set.
		new EstimativasCategoriasService(main, (msg, obj, erro) -> resposta[0] = obj).enviar(pedidoEstimativa);
		assertTrue(host.esperar(10000, () -> resposta[0] != null));
		EstimativasCategoriasObj.EstimativasCategoriasJson estimativa = ((EstimativasCategoriasObj) resposta[0]).getResponse();
		// The first category returned is used; its id and its estimated value for this payment
		// type go into the request.
		CategoriaObj categoria = estimativa.getCategorias()[0];

		// SolicitacaoObj is an inner class, so it needs an enclosing SolicitacaoBaseObj instance.
		SolicitacaoBaseObj.SolicitacaoObj sol = new SolicitacaoBaseObj().new SolicitacaoObj();
		sol.setCliente_id(clienteId);
		sol.setEndereco_partida("Praça da Sé, 1");
		sol.setBairro_partida("Sé");
		sol.setNome_cidade_partida("São Paulo");
		sol.setNome_uf_partida("SP");
		sol.setLat_partida(LAT);
		sol.setLng_partida(LNG);
		sol.setTipo_pagamento(tipoPagamento);
		sol.setCategoria_id(Integer.valueOf(categoria.getId()));
		sol.setEstimativa_id(estimativa.getEstimativaId());
		sol.setEstimativa_valor(String.valueOf(categoria.getValorEstimativaPagamento(tipoPagamento, null)));
		SolicitarTaxiObj pedido = new SolicitarTaxiObj();
		// The saved FCM token is sent as user_id.
		pedido.setUser_id(FcmConfigObj.carregar(main).getToken());
		pedido.setSolicitacao(sol);
		// Clearing the holder is needed: without it, the wait below would succeed at once on the
		// estimate answer.
		resposta[0] = null;
		new SolicitarTaxiService(main, (msg, obj) -> resposta[0] = obj).enviar(pedido);
		assertTrue(host.esperar(10000, () -> resposta[0] != null));
		SolicitarTaxiObj solTaxi = (SolicitarTaxiObj) resposta[0];
		// On failure, the server's error message becomes the assertion message.
		assertTrue(String.valueOf(solTaxi.getErrorMessage()), solTaxi.isSuccess());

		SolicitacaoSetupObj solSetup = SolicitacaoSetupObj.carregar(main);
		solSetup.setSolicitacao(solTaxi.getResponse());
		solSetup.setClienteID(clienteId);
		// The expiry is set only when the server sends one: now plus the seconds times 1000, so
		// 600 s gives now + 600000 ms.
		if (solTaxi.getResponse().getTempoExpiracao() != null)
			solSetup.setMomentoExpiracaoCodigoPix(System.currentTimeMillis() + solTaxi.getResponse().getTempoExpiracao() * 1000);
		solSetup.setCodigoPixCopiaCola(solTaxi.getResponse().getCodigoPixCopiaCola());
		solSetup.setValorPix(solTaxi.getResponse().getValorPix());
		// Persisting is required, since the activity and the polling read the request from storage
		// rather than from this object.
		solSetup.salvar(main);
		return solTaxi;
	}

	private Notification notificacao(int id) {
		NotificationManager nm = (NotificationManager) host.topo().getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow returns the notification posted under that id, or null if there is none.
		return shadowOf(nm).getNotification(id);
	}

	private String textoNotificacao(int id) {
		Notification n = notificacao(id);
		// Null when nothing is posted; if the text extra is absent, String.valueOf gives the
		// string "null", which never equals an expected text.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Back home after the request, as EstimativasCategoriasActivity goes. */
	private void seguirCorrida(MainPassageiroActivity main) {
		// CLEAR_TOP brings the existing home activity back and finishes the screens above it, so
		// it picks up the saved request.
		main.startActivity(new Intent(main, MainPassageiroActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private Serializable checarStatus() {
		Serializable[] r = new Serializable[1];
		// Runs the app's status check against the server and stores the result it reports, such as
		// DIFF_STATUS or SAME_STATUS.
		ObterCorridaAtivaClienteService.checkStatusSolicitacao(host.topo(), (msg, obj) -> r[0] = obj);
		assertTrue(host.esperar(10000, () -> r[0] != null));
		return r[0];
	}

	/** A ride query's answer as the server sends it. */
	private static DetalhesCorridaClienteObj resposta(String id, String status, String mensagem) {
		// Values are inserted into the JSON text as they are; with a null mensagem,
		// mensagem_cliente is left out. For example, resposta("7","C",null) gives
		// {"success":true,"response":{"id":"7","statusSolicitacao":{"status":"C"}}}.
		return new Gson().fromJson("{\"success\":true,\"response\":{\"id\":\"" + id + "\",\"statusSolicitacao\":{\"status\":\"" + status + "\""
				+ (mensagem == null ? "" : ",\"mensagem_cliente\":\"" + mensagem + "\"") + "}}}", DetalhesCorridaClienteObj.class);
	}

	private Fragment folha() {
		// Null whenever another screen is on top, so instanceof checks on it just fail instead of
		// throwing.
		return host.topo() instanceof MainPassageiroActivity
				? ((MainPassageiroActivity) host.topo()).getSupportFragmentManager().findFragmentById(R.id.containerBottomSheet) : null;
	}

	private void voltar() {
		host.topo().onBackPressed();
		// Waits for the screen change, so the next click reaches the screen that is now showing.
		host.aguardarTela();
	}

	private GoogleMap mapa(android.app.Activity tela) {
		GoogleMap[] mapa = new GoogleMap[1];
		((SupportMapFragment) ((MainPassageiroActivity) tela).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
		// The esperar result is ignored, so this returns null if the map is not ready within 5000
		// ms.
		host.esperar(5000, () -> mapa[0] != null);
		return mapa[0];
	}

	private static List<Marker> marcadores(GoogleMap mapa) {
		// Markers are read from the map object's "markers" field by reflection.
		return ReflectionHelpers.getField(mapa, "markers");
	}

	private static boolean perto(LatLng a, LatLng b) {
		// True only when both latitude and longitude differ by less than 1e-6 degrees.
		return Math.abs(a.latitude - b.latitude) < 1e-6 && Math.abs(a.longitude - b.longitude) < 1e-6;
	}
}
