/*
 * UI tests for the passenger's history and lists: ride history and receipt, fee contests, lost
 * objects, ratings, favourite drivers, scheduled rides, wallet statement and cards. The data is
 * built first through the app's own service classes, using enviar, pedir, acompanhar and avaliar.
 * The screens are then opened from the home screen menu and their texts asserted. enviar and every
 * callback share the single slot volta, so requests go one at a time and each one clears the slot
 * before sending. baixar carries out the DownloadManager's work itself, so the receipt download
 * can be checked end to end.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Map;

import br.com.cyverex.passenger.drivermachine.AppTeste;
import br.com.cyverex.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaAvaliacoesObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.HistoricoAdapter;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.ValorDetalheAdapter;
import br.com.cyverex.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.cyverex.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.cyverex.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.cyverex.passenger.drivermachine.servico.ListarAvaliacoesService;
import br.com.cyverex.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.cyverex.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.cyverex.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback2;

/**
 * Histórico e listas: os dados são do próprio passageiro, feitos pelos serviços do app
 * (corridas pedidas e acompanhadas até o fim, avaliações, cartões pela tela de cartão).
 */
public class HistoricoListasTest extends AppTeste {

	/**
	 * The Robolectric application, used as the context for the service classes and the stored
	 * setup objects.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Holds one answer, written by the callbacks and read by enviar.
	 */
	private final Serializable[] volta = new Serializable[1];
	/**
	 * The callback passed to most services. It stores the answer in volta.
	 */
	private final ICallback guardar = (msg, r) -> volta[0] = r;

	@Test
	public void historicoPaginadoDetalhesERecibo() throws Exception {
		String login = passageiroCadastrado("segredo1");
		entrar(login, "segredo1");
		tela(MainPassageiroActivity.class);
		// Eleven finished rides. primeira is the oldest and ultima the newest.
		String primeira = corridaFinalizada("D", false), ultima = null;
		for (int i = 0; i < 10; i++)
			ultima = corridaFinalizada("D", false);

		clicar(R.id.btnMenu);
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layConfHist);
		tela(MinhasCorridasActivity.class);
		RecyclerView lista = view(R.id.recyclerViewHistorico);
		host.esperar(10000, () -> lista.getAdapter().getItemCount() > 0);
		// The history screen loads 10 rides per page.
		assertEquals("primeira página: 10 corridas", 10, lista.getAdapter().getItemCount());
		// Scrolling to the end asks for the next page.
		rolarAteOFim(lista);
		host.esperar(10000, () -> lista.getAdapter().getItemCount() > 10);
		// The newest ride comes first, so row 10 of the second page must be the oldest ride.
		assertEquals("segunda página: a 11ª, a mais antiga", primeira, ((HistoricoAdapter) lista.getAdapter()).getItem(10).getId());
		rolarAteOFim(lista); // a terceira vem vazia e encerra
		assertEquals(11, lista.getAdapter().getItemCount());

		// a mais recente primeiro; os detalhes dela e o recibo
		lista.scrollToPosition(0);
		clicarItem(R.id.recyclerViewHistorico, 0);
		MinhasCorridasDetalhesActivity det = tela(MinhasCorridasDetalhesActivity.class);
		aguardarTexto(ultima);
		assertTrue(textos(), textos().contains("Finalizada"));
		assertTrue(textos(), textos().contains("Valor final"));
		assertFalse("corrida sem cupom: sem a linha do cupom", textos().contains("Cupom"));
		// a partida, favoritada, vai aos endereços com a cidade da corrida
		clicar(R.id.imgEstrelaOrigem);
		// Waits until the server holds exactly one saved address for this login.
		assertTrue(host.esperar(10000, () -> servidor.enderecos(login).size() == 1));
		// The city comes from the ride: pedir sets nome_cidade_partida to "São Paulo".
		assertEquals("São Paulo", ((Map<?, ?>) servidor.enderecos(login).get(0).get("cidade")).get("nome_cidade"));
		clicar(R.id.txtVerRecibo);
		aguardarTexto("Ana Teste");
		ListView valores = view(R.id.listValorDetalhes);
		assertEquals("Tarifa Comum", ((ValorDetalheAdapter) valores.getAdapter()).getItem(0).getNomeItem());
		clicar(R.id.clBaixarRecibo);
		File pdf = baixar(det);
		// ISO-8859-1 maps every byte to one character, so the text check works on the binary PDF.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("Recibo da corrida " + ultima));
		// After the download, the receipt is shared through a SEND intent whose stream URI belongs
		// to the app's provider authority.
		Intent share = host.externos.get(host.externos.size() - 1);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("br.com.cyverex.passenger.drivermachine.provider", uri.getAuthority());
	}

	@Test
	public void contestarTaxaDeCancelamento() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		tela(MainPassageiroActivity.class);
		String id = pedir("D", false);
		acompanhar(id, "A");
		acompanhar(id, "A"); // o motorista chegou: cancelar agora tem taxa
		CancelarCorridaPassageiroObj c = new CancelarCorridaPassageiroObj();
		c.setId(id);
		c.setCliente_id(ClienteSetupObj.carregar(app).getClienteID());
		// Marks the fee as already seen, so this direct cancellation succeeds in one request.
		c.setVisualizouTaxaCancelamento(true);
		assertTrue(((DefaultObj) enviar(new CancelarCorridaPassageiroService(app, guardar), c)).isSuccess());
		// ainda a pagar: a taxa pode ser contestada (não aparece como descartada)
		clicar(R.id.btnMenu);
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layConfHist);
		tela(MinhasCorridasActivity.class);
		aguardarTexto("Cancelada");
		assertTrue(textos(), textos().contains("Contestar cobrança"));
		// Closes the history and menu screens to get back to the home screen for the next ride.
		tela(MinhasCorridasActivity.class).finish();
		tela(ConfiguracaoActivity.class).finish();
		tela(MainPassageiroActivity.class);
		corridaFinalizada("D", false); // a taxa vai cobrada com a corrida seguinte

		clicar(R.id.btnMenu);
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layConfHist);
		tela(MinhasCorridasActivity.class);
		RecyclerView lista = view(R.id.recyclerViewHistorico);
		// Two rows are expected: the cancelled ride and the ride finished after it.
		host.esperar(10000, () -> lista.getAdapter().getItemCount() == 2);
		lista.scrollToPosition(1); // a cancelada, abaixo da corrida que pagou a taxa
		// Gives the list 50 ms of looper time to lay out the scrolled row.
		passarTempo(50);
		aguardarTexto("Cancelada");
		clicar("Contestar cobrança");
		aguardarTexto("Escolha o motivo");
		// The OK button stays disabled until a reason is entered.
		assertFalse("sem motivo o OK fica desligado", view(R.id.btnOK).isEnabled());
		// A reason made only of spaces closes the dialog without sending. The next assertion
		// checks that the dialog is gone.
		digitar(R.id.editText, "   ");
		clicar(R.id.btnOK);
		passarTempo(500);
		assertFalse("só espaços: fecha sem enviar", textos().contains("Escolha o motivo"));

		clicar("Contestar cobrança");
		digitar(R.id.editText, "O motorista não chegou ao local");
		clicar(R.id.btnOK);
		passarTempo(500);
		aguardarTexto("Contestação enviada");
		clicar("OK");
		// A second contest of the same charge gets the "already contested" message.
		clicar("Contestar cobrança");
		digitar(R.id.editText, "De novo");
		clicar(R.id.btnOK);
		passarTempo(500);
		aguardarTexto("Esta cobrança já foi contestada.");
	}

	@Test
	public void objetosPerdidosDaCorridaEDaAjuda() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		tela(MainPassageiroActivity.class);
		// a is the older ride and b the newer one.
		String a = corridaFinalizada("D", false), b = corridaFinalizada("D", false);

		clicar(R.id.btnMenu);
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layConfHist);
		tela(MinhasCorridasActivity.class);
		// Row 0 is the newest ride, b.
		clicarItem(R.id.recyclerViewHistorico, 0);
		tela(MinhasCorridasDetalhesActivity.class);
		clicar(R.id.clObjetosPerdidos);
		tela(ObjetosPerdidosActivity.class);
		Spinner corridas = view(R.id.spnCorridas);
		// Opened from a ride's details, the spinner lists only that ride.
		assertEquals("da corrida: só ela", 1, corridas.getCount());
		assertTrue(corridas.getItemAtPosition(0).toString().contains(b));
		clicar(R.id.btnEnviar);
		// The description field shows an error when it is empty.
		assertEquals("Este campo não pode ficar vazio.", String.valueOf(this.<EditText>view(R.id.edtDescricao).getError()));
		digitar(R.id.edtDescricao, "Guarda-chuva preto");
		clicar(R.id.btnEnviar);
		aguardarTexto("Aviso enviado");
		clicar("OK");
		// b now has a notice and was the only ride offered here, so no ride is left for a new
		// notice.
		aguardarTexto("Nenhuma viagem finalizada disponível para um novo aviso.");
		assertTrue(textos().contains("Guarda-chuva preto"));

		host.topo().onBackPressed();
		tela(MinhasCorridasDetalhesActivity.class).onBackPressed();
		tela(MinhasCorridasActivity.class).finish();
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layAjuda);
		tela(AjudaActivity.class);
		clicar(R.id.clObjetosPerdidos);
		tela(ObjetosPerdidosActivity.class);
		aguardarTexto("Guarda-chuva preto");
		Spinner livres = view(R.id.spnCorridas);
		// Opened from help, the spinner lists finished rides that have no notice yet, which leaves
		// only a.
		assertEquals("da ajuda: as finalizadas ainda sem aviso", 1, livres.getCount());
		assertTrue(livres.getItemAtPosition(0).toString().contains(a));
	}

	@Test
	public void minhasAvaliacoesEDetalhe() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		tela(MainPassageiroActivity.class);
		String id = corridaFinalizada("D", false);
		// Rates the ride through the service with driver id "1", a score of 4 and the note "Boa
		// viagem".
		avaliar(id, "1", 4);
		// a última avaliação feita no app fica guardada (nota 5); esta corrida mantém a sua
		AvaliacaoSetupObj ultima = AvaliacaoSetupObj.carregar(app);
		ultima.setNota(5);
		ultima.salvar(app);

		clicar(R.id.btnAvaliacoes);
		tela(MinhasAvaliacoesActivity.class);
		clicar("João Silva");
		tela(MinhasAvaliacoesDetalheActivity.class);
		aguardarTexto("Boa viagem");
		assertTrue(textos(), textos().contains(id));
		// From the ratings screen, the call-again button is hidden.
		assertEquals("chamar de novo: só em meus taxistas", View.GONE, host.topo().findViewById(R.id.btnChamar).getVisibility());
		assertFalse("sem os dados do pagamento, que só o histórico preenche", textos().contains("Valor final"));
		clicar(R.id.imgCheckAval); // adicionar aos meus taxistas
		clicar(R.id.btnBackHeader);
		tela(MinhasAvaliacoesActivity.class);
		clicar(R.id.btnBackHeader);
		tela(MainPassageiroActivity.class);
		clicar(R.id.btnMenu);
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layConfFavoritos);
		tela(MeusTaxistasFavoritosActivity.class);
		aguardarTexto("João Silva");
		ListaAvaliacoesObj avaliacoes = enviar(new ListarAvaliacoesService(app, guardar), new ListaAvaliacoesObj());
		// The server keeps the score of 4, even though the stored setup object now says 5.
		assertEquals("4", avaliacoes.getResponse()[0].getAvaliacao());
	}

	@Test
	public void taxistaFavoritoEChamarDeNovo() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		tela(MainPassageiroActivity.class);
		avaliar(corridaFinalizada("D", false), "1", 5);
		// Marks driver "1" with relationship type "F" through the service, so the favourites
		// screen lists him.
		MarcarTaxistaObj m = new MarcarTaxistaObj();
		m.setCliente_id(ClienteSetupObj.carregar(app).getClienteID());
		m.setTaxista_id("1");
		m.setTipo_relacionamento("F");
		assertTrue(((DefaultObj) enviar(new MarcarTaxistaService(app, guardar), m)).isSuccess());

		clicar(R.id.btnMenu);
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layConfFavoritos);
		tela(MeusTaxistasFavoritosActivity.class);
		clicar("João Silva");
		tela(MeusTaxistasFavoritosDetalhesActivity.class);
		clicar("Chamar João");
		Activity chamar = tela(SelecaoEnderecosActivity.class);
		// The driver id reaches the address selection screen in the EXTRA_INITIAL_INTENTS extra.
		assertEquals("1", chamar.getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS));
	}

	@Test
	public void corridaAgendadaListadaECancelada() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		tela(MainPassageiroActivity.class);
		AgendarTaxiObj ag = new AgendarTaxiObj();
		// SolicitacaoObj is an inner class, so it is created from ag.
		SolicitacaoBaseObj.SolicitacaoObj s = ag.new SolicitacaoObj();
		s.setCliente_id(ClienteSetupObj.carregar(app).getClienteID());
		s.setEndereco_partida("Rua Augusta, 500");
		s.setLat_partida(-23.5505);
		s.setLng_partida(-46.6333);
		s.setTipo_pagamento("D");
		s.setCategoria_id(2);
		// Tomorrow's date in LocalDate's ISO form, year-month-day.
		s.setData(LocalDate.now().plusDays(1).toString());
		s.setHora("10:00");
		ag.setSolicitacao(s);
		assertTrue(((DefaultObj) enviar(new AgendarTaxiService(app, guardar), ag)).isSuccess());

		clicar(R.id.btnMenu);
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layConfAgendamento);
		tela(ListaCorridasAgendadasActivity.class);
		aguardarTexto("Rua Augusta, 500");
		// Category 2 is shown as "Executivo".
		assertTrue(textos().contains("Executivo"));
		clicar(R.id.txtCancelar);
		aguardarTexto("Deseja cancelar esta viagem agendada?");
		clicar("OK");
		// Waits up to 5 s for the row to go. The message that replaces the list must then be
		// visible.
		host.esperar(5000, () -> !textos().contains("Rua Augusta, 500"));
		assertEquals(View.VISIBLE, view(R.id.txtMensagem).getVisibility());
		// Reopens the list so the absence of the row is checked against a fresh load from the
		// server.
		host.topo().finish();
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layConfAgendamento);
		tela(ListaCorridasAgendadasActivity.class);
		assertFalse("cancelada no servidor", textos().contains("Rua Augusta, 500"));
	}

	@Test
	public void extratoDaCarteiraPaginado() {
		String login = passageiroCadastrado("segredo1");
		// Adds 25 wallet credits of 1 each before login. The ride below is then paid with the
		// wallet.
		for (int i = 1; i <= 25; i++)
			servidor.creditar(login, "Bônus " + i, 1);
		entrar(login, "segredo1");
		tela(MainPassageiroActivity.class);
		String id = corridaFinalizada("D", true);

		clicar(R.id.btnMenu);
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layCarteiraCreditos);
		tela(ExtratoCreditosActivity.class);
		RecyclerView lista = view(R.id.recyclerExtrato);
		host.esperar(10000, () -> lista.getAdapter().getItemCount() > 0);
		// The statement loads 20 transactions per page.
		assertEquals("primeira página", 20, lista.getAdapter().getItemCount());
		aguardarTexto("Pagamento da corrida " + id);
		NestedScrollView rolagem = view(R.id.scrollView);
		rolarAteOFim(rolagem);
		host.esperar(10000, () -> lista.getAdapter().getItemCount() > 20);
		// The second page brings the total to 27. txtSemMaisTransacoes must then appear.
		assertEquals("segunda página, a partir da 20ª", 27, lista.getAdapter().getItemCount());
		host.esperar(5000, () -> view(R.id.txtSemMaisTransacoes).getVisibility() == View.VISIBLE);
		// A second scroll to the end must not load another page: the count stays at 27.
		rolagem.scrollTo(0, 0);
		rolarAteOFim(rolagem);
		assertEquals(27, lista.getAdapter().getItemCount());
	}

	@Test
	public void cartoesCadastrarERemover() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		tela(MainPassageiroActivity.class);
		clicar(R.id.btnMenu);
		tela(ConfiguracaoActivity.class);
		clicar(R.id.layMeusCartoes);
		tela(MeusCartoesActivity.class);
		assertEquals(View.VISIBLE, view(R.id.txtMensagem).getVisibility());
		clicar(R.id.btnAdicionarCartao);
		tela(CartaoActivity.class);

		// validade: o seletor não volta antes do mês atual
		clicar(R.id.txtValidade);
		NumberPicker mes = primeiro(NumberPicker.class);
		// Sets the month picker to January through its internal setter, with listeners notified,
		// as if the user had picked it.
		ReflectionHelpers.callInstanceMethod(mes, "setValueInternal", ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true)); // janeiro
		clicar("OK");
		Calendar agora = Calendar.getInstance();
		// The chosen month is before the current one, so the field must show the current month and
		// year. Calendar.MONTH is zero-based, hence the +1.
		assertEquals(String.format("%02d/%d", agora.get(Calendar.MONTH) + 1, agora.get(Calendar.YEAR)), this.<TextView>view(R.id.txtValidade).getText().toString());

		// Eight digits fail the app's own check, and the error appears on the number field.
		digitar(R.id.edtNumero, "4111 1111");
		digitar(R.id.edtNome, "ANA TESTE");
		digitar(R.id.edtCodigo, "123");
		clicar(R.id.btnSalvar);
		assertEquals("Número de cartão inválido.", String.valueOf(this.<TextInputLayout>view(R.id.txtFieldNumero).getError()));
		// Sixteen digits pass the app's check, but the server rejects this number.
		digitar(R.id.edtNumero, "4111 1111 1111 1112");
		clicar(R.id.btnSalvar);
		aguardarTexto("Número de cartão inválido."); // o servidor confere o dígito
		clicar("OK");
		digitar(R.id.edtNumero, "4111 1111 1111 1111");
		clicar(R.id.btnSalvar);
		aguardarTexto("Cartão cadastrado");
		clicar("OK");
		tela(MeusCartoesActivity.class);
		// After saving, the list shows the card masked down to its last four digits.
		aguardarTexto("Visa **** **** **** 1111");

		clicar(R.id.layLixeiraCartao);
		aguardarTexto("Deseja remover este cartão?");
		clicar("OK");
		aguardarTexto("Cartão removido");
		clicar("OK");
		assertFalse(textos().contains("1111"));
		assertEquals(View.VISIBLE, view(R.id.txtMensagem).getVisibility());
	}

	// ---- dados feitos pelos serviços do app ----

	@SuppressWarnings("unchecked")
	private <T extends Serializable> T enviar(CoreCommJ s, DefaultObj pedido) {
		// Clears the slot first, so an answer left over from the previous request cannot be
		// returned.
		volta[0] = null;
		// The service's enviar must return true.
		assertTrue(s.enviar(pedido));
		assertTrue("sem resposta de " + s.getClass().getSimpleName(), host.esperar(10000, () -> volta[0] != null));
		// Unchecked cast to whatever type the caller assigns. A mismatch fails at the caller with
		// a ClassCastException.
		return (T) volta[0];
	}

	/** Estima, pede e acompanha a corrida até o fim (pela consulta da corrida ativa); devolve o id. */
	private String corridaFinalizada(String tipoPagamento, boolean carteira) {
		// Passes "F" to acompanhar, which polls until the ride has that status, then returns the
		// ride's id.
		return acompanhar(pedir(tipoPagamento, carteira), "F").getId();
	}

	/** Estima e pede a corrida; devolve o id. */
	private String pedir(String tipoPagamento, boolean carteira) {
		ClienteSetupObj cli = ClienteSetupObj.carregar(app);
		EstimativasCategoriasObj e = new EstimativasCategoriasObj();
		e.setClienteId(cli.getClienteID());
		e.setLatPartida("-23.5505");
		e.setLngPartida("-46.6333");
		// The estimate service takes a three-argument callback. The cast picks ICallback2 as the
		// lambda's type, and the lambda keeps only the result.
		EstimativasCategoriasObj est = enviar(new EstimativasCategoriasService(app, (ICallback2) (m, r, x) -> volta[0] = r), e);
		assertTrue(est.isSuccess());

		SolicitarTaxiObj pedido = new SolicitarTaxiObj();
		SolicitacaoBaseObj.SolicitacaoObj s = pedido.new SolicitacaoObj();
		s.setCliente_id(cli.getClienteID());
		s.setEndereco_partida("Praça da Sé, 1");
		s.setNome_cidade_partida("São Paulo");
		s.setLat_partida(-23.5505);
		s.setLng_partida(-46.6333);
		s.setEndereco_desejado("Av. Paulista, 1000");
		s.setLat_desejado(-23.5614);
		s.setLng_desejado(-46.6559);
		// Always category 1, with the estimate id from the answer above.
		s.setCategoria_id(1);
		s.setEstimativa_id(est.getResponse().getEstimativaId());
		s.setTipo_pagamento(tipoPagamento);
		s.setUtilizarCarteiraCreditos(carteira);
		pedido.setUser_id(FcmConfigObj.carregar(app).getToken());
		pedido.setSolicitacao(s);
		SolicitarTaxiObj r = enviar(new SolicitarTaxiService(app, guardar), pedido);
		assertTrue(r.getErrorMessage(), r.isSuccess());
		return r.getResponse().getId();
	}

	/** Consulta a corrida ativa, como o app faz, até o status dado (cada consulta a leva um passo adiante). */
	private DetalhesCorridaClienteObj.DetalhesCorridaJson acompanhar(String id, String status) {
		DetalhesCorridaClienteObj.DetalhesCorridaJson c;
		// Each pass sends one active-ride query and checks that the ride id is the same. The loop
		// has no count limit: it ends only when the status matches or an assertion fails.
		do {
			DetalhesCorridaClienteObj consulta = new DetalhesCorridaClienteObj(FcmConfigObj.carregar(app).getToken(), ClienteSetupObj.carregar(app).getClienteID(), null);
			c = ((DetalhesCorridaClienteObj) enviar(new ObterCorridaAtivaClienteService(app, guardar), consulta)).getResponse();
			assertEquals(id, c.getId());
		} while (!status.equals(c.getStatusSolicitacao().getStatus()));
		return c;
	}

	/** Nota do passageiro para a corrida, pelo serviço de avaliação. */
	private void avaliar(String corridaId, String taxistaId, int nota) {
		// DadosAvaliacao is an inner class, so it is created from a.
		AvaliarTaxistaObj a = new AvaliarTaxistaObj();
		AvaliarTaxistaObj.DadosAvaliacao d = a.new DadosAvaliacao();
		d.setId(corridaId);
		d.setTaxista_id(taxistaId);
		d.setCliente_id(ClienteSetupObj.carregar(app).getClienteID());
		d.setAvaliacao(String.valueOf(nota));
		d.setObservacao_avaliacao("Boa viagem");
		a.setUser_id(FcmConfigObj.carregar(app).getToken());
		a.setSolicitacao(d);
		assertTrue(((DefaultObj) enviar(new AvaliarTaxistaService(app, guardar), a)).isSuccess());
	}

	// ---- o que o sistema faria ----

	/** Espera a tela c no topo (sem esperar o app sossegar: as buscas seguintes esperam o que precisam). */
	private <T extends Activity> T tela(Class<T> c) {
		assertTrue("esperava " + c.getSimpleName() + ", está em " + host.topo(), host.esperar(20000, () -> c.isInstance(host.topo())));
		return c.cast(host.topo());
	}

	/** A primeira view da classe no diálogo da frente (ou na tela). */
	private <T extends View> T primeiro(Class<T> c) {
		// Looks in the latest dialog when one is showing, otherwise in the top screen. Fails if no
		// view of the class is found.
		Dialog d = ShadowDialog.getLatestDialog();
		T v = achar(d != null && d.isShowing() ? d.getWindow().getDecorView() : host.topo().getWindow().getDecorView(), c);
		assertNotNull(v);
		return v;
	}

	/**
	 * Depth-first search that returns the first view of class c, which may be v itself. Returns
	 * null when there is none.
	 */
	private static <T extends View> T achar(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T a = achar(((ViewGroup) v).getChildAt(i), c);
				if (a != null)
					return a;
			}
		return null;
	}

	private void passarTempo(long ms) {
		// Moves the main looper clock forward by ms and then runs the app.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.rodar();
	}

	/** Rola a lista até o fim como o dedo faria: ela para (estado ocioso) na última linha. */
	private void rolarAteOFim(RecyclerView lista) {
		// Smooth-scrolls to the last item. Up to 200 frames of 16 ms (3.2 s of looper time) are
		// given for the scroll to become idle, then host.aguardarTela runs.
		lista.smoothScrollToPosition(lista.getAdapter().getItemCount() - 1);
		for (int i = 0; i < 200 && lista.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++)
			passarTempo(16);
		host.aguardarTela();
	}

	private void rolarAteOFim(NestedScrollView rolagem) {
		passarTempo(50);
		// Scrolls by the child's full height. NestedScrollView clamps this to its maximum, so the
		// view ends at the bottom.
		rolagem.scrollTo(0, rolagem.getChildAt(0).getHeight());
		passarTempo(50);
	}

	/** O DownloadManager do Android: baixa o pedido enfileirado (com os cabeçalhos do app), grava no destino e avisa o fim. */
	private File baixar(Activity tela) throws Exception {
		// The Robolectric shadow only records requests, so the download itself is done here.
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Waits up to 5 s for the app to enqueue a download.
		assertTrue("nada enfileirado", host.esperar(5000, () -> shadowOf(dm).getRequestCount() > 0));
		Cursor fila = dm.query(new DownloadManager.Query());
		fila.moveToFirst();
		// Uses the first row of the queue, so only one download is expected.
		long id = fila.getLong(fila.getColumnIndex(DownloadManager.COLUMN_ID));
		ShadowDownloadManager.ShadowRequest sp = shadowOf(shadowOf(dm).getRequest(id));
		// Fetches the request's URI over HTTP with the same headers the app set on the request.
		HttpURLConnection con = (HttpURLConnection) new URL(sp.getUri().toString()).openConnection();
		for (Pair<String, String> h : sp.getRequestHeaders())
			con.setRequestProperty(h.first, h.second);
		File destino = new File(sp.getDestination().getPath());
		// Creates the destination folder if it is missing.
		destino.getParentFile().mkdirs();
		// getInputStream throws when the server answers with an error. The exception then leaves
		// the method before any status is set.
		try (InputStream in = con.getInputStream()) {
			Files.write(destino.toPath(), in.readAllBytes());
		}
		// Status is successful only on HTTP 200.
		sp.setStatus(con.getResponseCode() == 200 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
		// Sends the completion broadcast with the download id through the screen, so the app's
		// receiver can open and share the file.
		tela.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		host.rodar();
		return destino;
	}
}
