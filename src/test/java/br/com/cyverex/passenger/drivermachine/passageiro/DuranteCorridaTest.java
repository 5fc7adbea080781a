/*
 * UI tests that follow a passenger through a ride the driver has already accepted. Each test logs
 * in and calls pedirCorrida, which orders the ride through the app's own services and then
 * destroys the polling service kept in host.servicos. From then on the ride moves only when
 * consultar runs one poll, so the number of consultar calls before a step decides what the screens
 * show. The helpers em, passar and pedir wait on the shared host (from AppTeste) with a time
 * limit, then run the main looper through host.rodar. Geocoder1 is applied to every test through
 * @Config, so address searches get one fixed street.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import br.com.cyverex.passenger.drivermachine.AppTeste;
import br.com.cyverex.passenger.drivermachine.InAppReviewModalActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.cyverex.passenger.drivermachine.obj.GCM.SolicitacaoPollingService;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaAvaliacoesObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.cyverex.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.cyverex.passenger.drivermachine.servico.ListarAvaliacoesService;
import br.com.cyverex.passenger.drivermachine.servico.ListarTaxistasFavoritosService;
import br.com.cyverex.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

/** During and after the ride: details, route, chat, call, cancel, driver details, e-ticket authorisation, rating. */
@Config(shadows = DuranteCorridaTest.Geocoder1.class)
public class DuranteCorridaTest extends AppTeste {

	/** The device's geocoder: knows one street. */
	@Implements(Geocoder.class)
	public static class Geocoder1 {
		/**
		 * Robolectric routes Geocoder.isPresent here. Returning true makes app code that checks
		 * for a geocoder go on to call getFromLocationName.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String nome, int max) {
			Address a = new Address(Locale.getDefault());
			a.setThoroughfare("Rua Augusta");
			a.setSubThoroughfare("500");
			a.setLocality("São Paulo");
			a.setAdminArea("SP");
			a.setAddressLine(0, "Rua Augusta, 500 - Consolação, São Paulo - SP");
			a.setLatitude(-23.5530);
			a.setLongitude(-46.6500);
			return List.of(a);
		}
	}

	@Test
	public void detalhesEPercursoComParadaReordenada() {
		corridaAceita(passageiroCadastrado("segredo1"), "D");
		clicar(R.id.clVerDetalhes);
		em(DetalhesCorridaActivity.class);
		String t = textos();
		assertTrue(t, t.contains("Motorista a caminho") && t.contains("ABC1D23 - Toyota Corolla Prata") && t.contains("Dinheiro") && t.contains("Avenida Paulista, 1000"));

		clicar("Alterar percurso");
		em(AlterarPercursoActivity.class);
		RecyclerView lista = view(R.id.listEnderecos);
		// "+" na última linha: o endereço novo entra no fim
		lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgAcaoItem).performClick();
		em(BuscarEnderecoActivity.class);
		digitar(R.id.edtBusca, "Augusta");
		// Moves the main looper clock 700 ms ahead, so delayed work posted while typing runs
		// before the result row is clicked.
		passar(700);
		clicar("Rua Augusta, 500");
		em(AlterarPercursoActivity.class);
		// arrastado até o alto, fica logo depois da partida, que não sai do lugar
		arrastar(lista, 2, 0);
		assertEquals(List.of("Praça da Sé, 1", "Rua Augusta, 500", "Avenida Paulista, 1000"), linhas(lista));
		clicar("Salvar");
		clicar("OK");
		em(DetalhesCorridaActivity.class);

		// a corrida que o servidor devolveu: a parada e o destino na ordem da lista
		SolicitacaoSetupObj s = SolicitacaoSetupObj.carregar(host.topo());
		assertEquals(1, s.getSolicitacaoParadas().length);
		assertEquals("Rua Augusta, 500", s.getSolicitacaoParadas()[0].getEnderecoParadaObj().getEndereco());
		assertEquals("Avenida Paulista, 1000", s.getEndereco_desejado().getEndereco());
		passar(100);
		// The list is looked up again because lista belonged to AlterarPercursoActivity. This one
		// is the details screen's own list, and it must show the same order.
		assertEquals(List.of("Praça da Sé, 1", "Rua Augusta, 500", "Avenida Paulista, 1000"), linhas(view(R.id.listEnderecos)));
	}

	@Test
	public void ligaConversaECancelaComTaxa() {
		corridaAceita(passageiroCadastrado("segredo1"), "D");
		clicar(R.id.clVerDetalhes);
		em(DetalhesCorridaActivity.class);
		clicar("Ligar");
		// host.externos records intents that leave the app. The last one must carry the driver's
		// phone number as a tel: URI.
		assertEquals("tel:11987654321", host.externos.get(host.externos.size() - 1).getDataString());

		clicar("Conversas (0)");
		em(MensagensActivity.class);
		LinearLayout mensagens = view(R.id.layMensagens);
		// A message made only of spaces is sent first, so the count below can show that it was
		// dropped.
		digitar(R.id.edtMensagem, "   ");
		clicar(R.id.btnEnviar);
		digitar(R.id.edtMensagem, "Estou na portaria");
		clicar(R.id.btnEnviar);
		// Waits up to 10 s for the first message row. The exact count is checked only after that.
		assertTrue(host.esperar(10000, () -> mensagens.getChildCount() > 0));
		// a mensagem em branco não foi: só a escrita está na conversa
		assertEquals(1, mensagens.getChildCount());
		assertTrue(texto(mensagens).startsWith("Estou na portaria"));
		// After a send the input field must be empty again.
		assertEquals("", ((TextView) view(R.id.edtMensagem)).getText().toString());
		// One poll brings the driver's reply into the conversation.
		consultar();
		aguardarTexto("Ok, recebi: Estou na portaria");

		// o motorista chegou: cancelar pelos dados do motorista avisa a taxa
		host.topo().onBackPressed();
		em(DetalhesCorridaActivity.class).onBackPressed();
		em(MainPassageiroActivity.class);
		clicar(R.id.btnDetalhesTaxista);
		em(DetalhesTaxistaActivity.class);
		clicar(R.id.btnCancelar);
		aguardarTexto("Será cobrada uma taxa de cancelamento de R$ 5,00.");
		escolherMotivo("Motorista demorou");
		clicar(R.id.btnOK);
		em(MainPassageiroActivity.class);
		aguardarTexto("Sua viagem foi cancelada.");
	}

	@Test
	public void cancelamentoPedeVerATaxaEConfirmarAViagemComecada() {
		// nesta cidade a ligação passa pela central (ligacaoViaIntegracao)
		servidor.cadastrar("Bia Teste", "bia@teste.com", "21999990000", "segredo1", "2");
		corridaAceita("bia@teste.com", "D");
		// Counts the external intents before the call, so the assertion below can show that the
		// call button opened none. A dialog appears instead.
		int externos = host.externos.size();
		clicar(R.id.btnLigar);
		aguardarTexto("Você receberá uma ligação do");
		assertEquals(externos, host.externos.size());
		clicar("OK");

		clicar(R.id.clVerDetalhes);
		em(DetalhesCorridaActivity.class);
		clicar("Cancelar solicitação");
		aguardarTexto("Mudei de ideia");
		// Before the driver arrives, the reason dialog shows no fee text.
		assertFalse(textos().contains("taxa de cancelamento de"));
		escolherMotivo("Mudei de ideia");
		// enquanto escolhia, o motorista chegou e a viagem começou
		consultar();
		consultar();
		clicar(R.id.btnOK);
		// o servidor pede que a taxa seja vista: os motivos voltam com ela
		aguardarTexto("Será cobrada uma taxa de cancelamento de R$ 5,00.");
		escolherMotivo("Mudei de ideia");
		clicar(R.id.btnOK);
		// e que o aviso da viagem começada seja confirmado
		aguardarTexto("A corrida já começou. Quer mesmo cancelar?");
		clicar("Confirmar");
		em(MainPassageiroActivity.class);
		aguardarTexto("Cancelada");
		assertTrue(textos().contains("Sua viagem foi cancelada."));
	}

	@Test
	public void dadosEFotoDoMotoristaEAvaliacaoComFavorito() {
		corridaAceita(passageiroCadastrado("segredo1"), "D");
		clicar(R.id.clVerDetalhes);
		DetalhesCorridaActivity detalhes = em(DetalhesCorridaActivity.class);
		// acharImagem returns the first ImageView it finds depth-first in the fragment inside
		// R.id.container. The test treats that image as the driver photo.
		ImageView foto = (ImageView) acharImagem(detalhes.getSupportFragmentManager().findFragmentById(R.id.container).getView());
		foto.performClick();
		// Runs the looper so the activity launch started by the click is processed before em looks
		// for it.
		host.rodar();
		em(VerFotoActivity.class);
		ImageView ampliada = view(R.id.imgFoto);
		// The photo loads asynchronously. The test waits up to 10 s for the ImageView to get a
		// drawable.
		assertTrue("a foto do motorista não carregou", host.esperar(10000, () -> ampliada.getDrawable() != null));
		clicar(R.id.btnVoltar);
		em(DetalhesCorridaActivity.class);
		clicar(R.id.btnBackHeader);
		em(MainPassageiroActivity.class);

		clicar(R.id.btnDetalhesTaxista);
		em(DetalhesTaxistaActivity.class);
		aguardarTexto("Olá! Sou João Silva.");
		assertTrue(textos().contains("Táxi São Paulo"));
		clicar(R.id.btnBackHeader);
		em(MainPassageiroActivity.class);

		// viagem começada: a anotação digitada segue na tela depois de sair do app e voltar
		consultar();
		consultar();
		clicar(R.id.btnDetalhesTaxista);
		em(DetalhesTaxistaActivity.class);
		clicar(R.id.btnContinueHeader);
		em(AnotacoesActivity.class);
		digitar(R.id.edtAnotacoes, "Placa conferida");
		// Pauses and resumes the controller of the top screen to simulate leaving the app and
		// coming back. The typed note must still be there afterwards.
		host.pilha.get(host.pilha.size() - 1).pause().resume();
		assertEquals("Placa conferida", ((TextView) view(R.id.edtAnotacoes)).getText().toString());
		clicar(R.id.btnBackHeader);
		em(DetalhesTaxistaActivity.class);
		clicar(R.id.btnBackHeader);
		em(MainPassageiroActivity.class);

		// fim da viagem: nota máxima e motorista favorito, depois o convite para avaliar o app
		consultar();
		em(AvaliarTaxistaActivity.class);
		aguardarTexto("João Silva");
		// No star is clicked, so the rating sent is the default one. The assertion below expects
		// "5".
		clicar(R.id.imgCheckAdicionarLista);
		clicar(R.id.btnEnviar);
		em(InAppReviewModalActivity.class);
		clicar("Quero ajudar");
		em(MainPassageiroActivity.class);
		// Waits up to 3 s for the last external intent to be a store page, recognised by
		// "details?id=" in its data.
		assertTrue(host.esperar(3000, () -> !host.externos.isEmpty()
				&& String.valueOf(host.externos.get(host.externos.size() - 1).getData()).contains("details?id=")));
		ListaAvaliacoesObj avaliacoes = (ListaAvaliacoesObj) pedir(c -> new ListarAvaliacoesService(host.topo(), c).enviar(new ListaAvaliacoesObj()));
		assertEquals("5", avaliacoes.getResponse()[0].getAvaliacao());
		ListaTaxistasFavoritosObj favoritos = (ListaTaxistasFavoritosObj) pedir(c -> new ListarTaxistasFavoritosService(host.topo(), c).enviar(new ListaTaxistasFavoritosObj()));
		assertEquals("João Silva", favoritos.getResponse()[0].getTaxista().getNome());
	}

	@Test
	public void eTicketPedeAutorizacaoAoFim() {
		// "T" selects the payment type whose TipoPagamentoObj matches it. pedirCorrida also sets
		// pedido_via_ticket from pag.isETicket().
		corridaAceita(passageiroCadastrado("segredo1"), "T");
		// Three polls take this ride to its end. The ticket payment then opens the authorisation
		// screen.
		consultar();
		consultar();
		consultar();
		em(AutorizacaoActivity.class);
		aguardarTexto("Confira a viagem e autorize a cobrança no seu ticket.");
		assertTrue(textos().contains("Avenida Paulista, 1000"));
		clicar(R.id.btnAutorizar);
		aguardarTexto("Cobrança autorizada.");
		clicar("OK");
		em(AvaliarTaxistaActivity.class);
		clicar(R.id.imgCheckNaoDesejoAvaliar);
		clicar(R.id.btnEnviar);
		em(MainPassageiroActivity.class);
		// autorizada, nada mais espera o passageiro
		host.topo().startActivity(new Intent(host.topo(), AutorizacaoActivity.class));
		em(AutorizacaoActivity.class);
		aguardarTexto("Nenhuma autorização pendente.");
		clicar(R.id.layVoltarModalBtn);
		// a próxima viagem o passageiro recusa
		pedirCorrida("T");
		consultar();
		consultar();
		consultar();
		em(AutorizacaoActivity.class);
		clicar(R.id.btnRecusar);
		aguardarTexto("Cobrança recusada.");
		clicar("OK");
		em(AvaliarTaxistaActivity.class);
		// bloquear e depois trocar por "Muito bom": a nota 5 vai sem marcar o motorista
		aguardarTexto("João Silva");
		clicar(R.id.imgCheckBloquearTaxista);
		clicar(R.id.imgCheckMuitoBom);
		clicar(R.id.btnEnviar);
		em(InAppReviewModalActivity.class);
		ListaTaxistasFavoritosObj favoritos = (ListaTaxistasFavoritosObj) pedir(c -> new ListarTaxistasFavoritosService(host.topo(), c).enviar(new ListaTaxistasFavoritosObj()));
		// Choosing "Muito bom" after blocking must leave no driver marked, so the favourites list
		// is empty.
		assertEquals(0, favoritos.getResponse().length);
	}

	private void corridaAceita(String login, String tipoPagamento) {
		// The password is always "segredo1". Callers must therefore register the login with that
		// same password.
		entrar(login, "segredo1");
		pedirCorrida(tipoPagamento);
	}

	/** From home, asks for a ride (origin, destination) through the app's services as the estimate screen does, goes home and waits for the driver; then stops the polling, so the ride moves only when the test polls. */
	private void pedirCorrida(String tipoPagamento) {
		MainPassageiroActivity main = em(MainPassageiroActivity.class);
		// cli supplies the client id and the list of payment types used below.
		ClienteSetupObj cli = ClienteSetupObj.carregar(main);
		EstimativasCategoriasObj est = new EstimativasCategoriasObj();
		est.setClienteId(cli.getClienteID());
		est.setLatPartida("-23.5505");
		est.setLngPartida("-46.6333");
		// A one-slot array lets the callback lambda hand the result back. The loop below waits
		// until the slot is filled.
		Serializable[] r = new Serializable[1];
		new EstimativasCategoriasService(main, (msg, obj, erro) -> r[0] = obj).enviar(est);
		assertTrue(host.esperar(10000, () -> r[0] != null));
		EstimativasCategoriasObj.EstimativasCategoriasJson e = ((EstimativasCategoriasObj) r[0]).getResponse();
		// The ride always uses the first category of the estimate.
		CategoriaObj cat = e.getCategorias()[0];
		FormaPagamentoSetupObj pag = FormaPagamentoSetupObj.carregar(main);
		// Keeps the last payment type that matches the code. If none matches, pag keeps whatever
		// type it already had.
		for (TipoPagamentoObj tipo : cli.getTiposPagamento())
			if (tipo.isTipo(tipoPagamento))
				pag.setTipoPagamento(tipo);
		pag.salvar(main);
		// SolicitacaoObj is an inner class, so it needs an enclosing SolicitacaoBaseObj instance.
		SolicitacaoBaseObj.SolicitacaoObj sol = new SolicitacaoBaseObj().new SolicitacaoObj();
		sol.setCliente_id(cli.getClienteID());
		sol.setEndereco_partida("Praça da Sé, 1");
		sol.setLat_partida(-23.5505);
		sol.setLng_partida(-46.6333);
		sol.setEndereco_desejado("Avenida Paulista, 1000");
		sol.setLat_desejado(-23.5650);
		sol.setLng_desejado(-46.6520);
		sol.setTipo_pagamento(tipoPagamento);
		sol.setPedido_via_ticket(pag.isETicket());
		sol.setCategoria_id(Integer.valueOf(cat.getId()));
		sol.setEstimativa_id(e.getEstimativaId());
		// The estimate value is taken for the chosen payment type and sent as a string.
		sol.setEstimativa_valor(String.valueOf(cat.getValorEstimativaPagamento(tipoPagamento, null)));
		SolicitarTaxiObj pedido = new SolicitarTaxiObj();
		pedido.setUser_id(FcmConfigObj.carregar(main).getToken());
		pedido.setSolicitacao(sol);
		SolicitarTaxiObj resp = (SolicitarTaxiObj) pedir(c -> new SolicitarTaxiService(main, c).enviar(pedido));
		assertTrue(String.valueOf(resp.getErrorMessage()), resp.isSuccess());
		// Stores the ride returned by the server, so the home screen opened next finds it as the
		// active ride.
		SolicitacaoSetupObj s = SolicitacaoSetupObj.carregar(main);
		s.setSolicitacao(resp.getResponse());
		s.setClienteID(cli.getClienteID());
		s.salvar(main);
		// With CLEAR_TOP, any screens above the home screen are closed and the home screen is
		// delivered the ride anew.
		main.startActivity(new Intent(main, MainPassageiroActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// Waits up to 15 s for the ride bottom sheet to fill R.id.containerBottomSheet.
		assertTrue(host.esperar(15000, () -> folha() instanceof DadosCorridaBottomSheetFragment));
		// The polling service must have started by this point: remove returns null otherwise, and
		// the destroy call throws. Destroying it stops the automatic polls.
		host.servicos.remove(SolicitacaoPollingService.class.getName()).destroy();
	}

	/** One poll of the ride, as the polling service does; the stand-in moves the ride one step. */
	private void consultar() {
		// The factory builds the polling service with the current top screen as context. pedir
		// waits for its single answer.
		pedir(c -> FactoryPollingService.getInstance().getService(host.topo()).executeWithCallback(c));
	}

	/** Sends through one of the app's services and waits for its answer. */
	private Serializable pedir(Consumer<ICallback> envio) {
		Serializable[] r = new Serializable[1];
		// The callback keeps only the returned object. An answer that stays null makes the wait
		// below fail after 10 s.
		envio.accept((m, o) -> r[0] = o);
		assertTrue(host.esperar(10000, () -> r[0] != null));
		// Runs the looper, so screens react to the answer before the caller goes on.
		host.rodar();
		return r[0];
	}

	/** The app running until the screen on top is a c (without waiting for it to settle). */
	private <T extends Activity> T em(Class<T> c) {
		// Waits up to 20 s. On failure the message names the screen that was on top instead.
		assertTrue("esperava " + c.getSimpleName() + ", está em " + host.topo(), host.esperar(20000, () -> c.isInstance(host.topo())));
		host.rodar();
		return c.cast(host.topo());
	}

	/** Time passes on the main thread (delays, animations). */
	private void passar(long ms) {
		// idleFor moves Robolectric's main looper clock forward and runs every task due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.rodar();
	}

	/** Drags row de by its handle until it sits just above row para, as a finger would; the app runs between moves while the row is inside the list (above it, the list would scroll on and on). */
	private void arrastar(RecyclerView lista, int de, int para) {
		// x is the centre of the drag handle and y the middle of the row, both in list
		// coordinates.
		View linha = lista.findViewHolderForAdapterPosition(de).itemView, alca = linha.findViewById(R.id.imgMoverItem);
		int topo = linha.getTop();
		float x = linha.getLeft() + alca.getLeft() + alca.getWidth() / 2f, y = topo + linha.getHeight() / 2f;
		// The end point moves the row by the distance between the two rows' tops, plus 10 px more
		// upward. Example: row 2 has top 200 and height 100, row 0 has top 0. Then y is 250 and
		// fim is 250 + 0 - 200 - 10 = 40.
		float fim = y + lista.findViewHolderForAdapterPosition(para).itemView.getTop() - topo - 10;
		long t = SystemClock.uptimeMillis();
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps, 16 ms apart in event time. In the example, step i is at yi = 250 -
			// 21i.
			float yi = y + (fim - y) * i / 10;
			lista.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, yi, 0));
			// topo + yi - y is where the row's top would now be. In the example it is 200 - 21i,
			// so the app runs after steps 1 to 9 but not after step 10 (-10).
			if (topo + yi - y >= 0)
				host.rodar();
		}
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, fim, 0));
		// Lets the drop and the reordering animation finish.
		passar(1000);
	}

	/** The addresses shown in the list, in order. */
	private List<String> linhas(RecyclerView lista) {
		List<String> l = new ArrayList<>();
		// Every adapter item must have a view holder, which means every row must be laid out. Each
		// row contributes its first non-empty text.
		for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder vh = lista.findViewHolderForAdapterPosition(i);
			assertNotNull("linha " + i + " não mostrada", vh);
			l.add(texto(vh.itemView));
		}
		return l;
	}

	/**
	 * Depth-first search that returns the first TextView with non-empty text. Empty TextViews are
	 * skipped, and it returns null when none is found.
	 */
	private static String texto(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			return ((TextView) v).getText().toString();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = texto(((ViewGroup) v).getChildAt(i));
				if (s != null)
					return s;
			}
		return null;
	}

	/**
	 * Depth-first search that returns the first ImageView, which may be v itself. Returns null
	 * when there is none.
	 */
	private static View acharImagem(View v) {
		if (v instanceof ImageView)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View s = acharImagem(((ViewGroup) v).getChildAt(i));
				if (s != null)
					return s;
			}
		return null;
	}

	/** Picks the reason in the cancellation dialog's list. */
	private void escolherMotivo(String motivo) {
		ListView lista = view(R.id.list);
		// Only rows that are currently laid out are searched. The child index is also used as the
		// adapter position, which holds while the first row shown is row 0.
		for (int i = 0; i < lista.getChildCount(); i++)
			if (motivo.equals(texto(lista.getChildAt(i)))) {
				lista.performItemClick(lista.getChildAt(i), i, lista.getAdapter().getItemId(i));
				host.rodar();
				return;
			}
		throw new AssertionError("motivo não mostrado: " + motivo);
	}

	private Fragment folha() {
		// Returns null when the top screen is not the home screen. Otherwise returns the fragment
		// in R.id.containerBottomSheet, which may be null.
		return host.topo() instanceof MainPassageiroActivity
				? ((MainPassageiroActivity) host.topo()).getSupportFragmentManager().findFragmentById(R.id.containerBottomSheet) : null;
	}
}
