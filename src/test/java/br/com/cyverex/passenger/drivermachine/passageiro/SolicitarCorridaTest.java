package br.com.cyverex.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import br.com.cyverex.passenger.drivermachine.AppTeste;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;

/**
 * Pedir ou agendar uma corrida, do início do app: endereços (busca, favoritos, mapa), estimativas por
 * categoria, opcionais, pagamento, cupom e desconto.
 */
@Config(shadows = SolicitarCorridaTest.GeocoderTeste.class)
public class SolicitarCorridaTest extends AppTeste {

	/** O Geocoder do aparelho: acha pelo nome e pelas coordenadas os endereços cadastrados aqui. */
	@Implements(Geocoder.class)
	public static class GeocoderTeste {
		static final List<Address> enderecos = new ArrayList<>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected void getFromLocationName(String nome, int max, double a, double b, double c, double d, Geocoder.GeocodeListener l) {
			List<Address> r = new ArrayList<>();
			for (Address e : enderecos)
				if (e.getAddressLine(0).toLowerCase().contains(nome.toLowerCase()) && r.size() < max)
					r.add(e);
			l.onGeocode(r);
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			List<Address> r = new ArrayList<>();
			for (Address e : enderecos)
				if (Math.abs(e.getLatitude() - lat) < 2e-4 && Math.abs(e.getLongitude() - lng) < 2e-4)
					r.add(e);
			return r;
		}
	}

	private static final double[] XV = {-25.4290, -49.2710}, SETE = {-25.4400, -49.2800}, FLORES = {-25.4350, -49.2650}, PRACA = {-25.4310, -49.2710};

	private static void endereco(String rua, String numero, double[] p) {
		Address a = new Address(Locale.getDefault());
		a.setThoroughfare(rua);
		a.setSubThoroughfare(numero);
		a.setSubLocality("Centro");
		a.setLocality("Curitiba");
		a.setAdminArea("PR");
		a.setAddressLine(0, rua + ", " + numero + " - Centro, Curitiba - PR");
		a.setLatitude(p[0]);
		a.setLongitude(p[1]);
		GeocoderTeste.enderecos.add(a);
	}

	@Before
	public void lugares() {
		GeocoderTeste.enderecos.clear();
		endereco("Rua XV de Novembro", "100", XV);
		endereco("Avenida Sete de Setembro", "2000", SETE);
		endereco("Rua das Flores", "50", FLORES);
		endereco("Praça Tiradentes", "10", PRACA);
		estarEm(XV);
	}

	/** A posição do aparelho (GPS). */
	private static void estarEm(double[] p) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(p[0]);
		l.setLongitude(p[1]);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Chamar, origem pelo GPS, destino e uma parada digitados, opcionais e observação, ponto de referência, partida ajustada no mapa com novo valor aceito: a corrida é pedida e a tela inicial espera o motorista. */
	@Test
	public void pedirCorridaComParada() {
		String login = passageiroCadastrado("senha123");
		entrarNaHome(login);
		clicar(R.id.btnChamar);
		aguardar(ChamarTaxiActivity.class);
		aguardarTexto("Rua XV de Novembro, 100 - Centro");
		escolher("Local de destino", "Sete de", "Avenida Sete de Setembro, 2000");
		clicar(R.id.btnAdicionarParada);
		buscar("Flores", "Rua das Flores, 50");
		aguardarTexto("Ponto de parada\nRua das Flores, 50 - Centro");
		clicar(R.id.btnContinuar);
		aguardar(EstimativasCategoriasActivity.class);
		// Comum: 5,00 + 2,20/km pela rota XV -> Flores -> Sete de Setembro
		aguardarTexto("Executivo");
		assertTrue(textos(), textos().contains("R$ " + String.format(Locale.GERMANY, "%.2f", tarifa(5, 2.2, XV, FLORES, SETE))));

		clicar(R.id.clOpcionaisHeader);
		aguardar(OpcionaisActivity.class);
		clicar("Aceita animais");
		digitar(R.id.edtObservacao, "Levo uma mala");
		clicar(R.id.btnPronto);
		aguardar(EstimativasCategoriasActivity.class);

		clicar(R.id.btnConfirmar);
		aguardarTexto("Confirme o local de partida");
		clicar("Adicione um ponto de referência para o taxista");
		digitar(R.id.edtPontoReferencia, "Portão azul");
		clicar(R.id.btnSalvar);
		aguardarTexto("Ponto de referência: Portão azul");
		// o passageiro arrasta o pino para a Praça Tiradentes (220 m): o valor é estimado de novo
		moverMapa(PRACA);
		passar(1100);
		aguardarTexto("Praça Tiradentes, 10");
		clicar(R.id.btnConfirmarPartida);
		clicar(R.id.btnAceitarNovoValor);

		aguardar(MainPassageiroActivity.class);
		assertTrue(host.esperar(10000, () -> textos().contains("Procurando") || textos().contains("a caminho")));
		Map<String, Object> r = servidor.ultimaCorrida(login);
		assertEquals("Praça Tiradentes, 10", r.get("endereco_partida"));
		assertEquals("Avenida Sete de Setembro, 2000", r.get("endereco_desejado"));
		assertEquals(1, ((List<?>) r.get("paradas")).size());
		assertEquals("Levo uma mala", r.get("observacao"));
		assertEquals("Portão azul", r.get("referenciaPartida"));
		assertTrue(String.valueOf(r.get("filtros_solicitacao")), String.valueOf(r.get("filtros_solicitacao")).contains("aceita_animais"));
		assertEquals("D", r.get("tipo_pagamento"));

		// depois da corrida, chamar de novo começa vazio, da posição atual
		assertTrue(host.esperar(40000, () -> host.topo() instanceof AvaliarTaxistaActivity));
		host.topo().onBackPressed();
		aguardar(MainPassageiroActivity.class);
		clicar(R.id.btnChamar);
		aguardar(ChamarTaxiActivity.class);
		aguardarTexto("Rua XV de Novembro, 100 - Centro");
		assertFalse(textos().contains("Flores"));
		assertFalse(textos().contains("Sete de"));
		assertNull(NovaSolicitacaoSetupObj.carregar(host.topo()).getObservacao());
	}

	/** Pagamento: cupom desconhecido recusado, Pix com o cupom BEMVINDO e o saldo da carteira; o Pix tem desconto, escolhido na etapa de desconto. */
	@Test
	public void pagarComPixCupomECarteira() {
		String login = passageiroCadastrado("senha123");
		entrarNaHome(login);
		irParaCategorias();
		clicar(R.id.clMetodoPagamento);
		aguardar(PagamentosCategoriasActivity.class);
		clicar("Pix");
		clicar(R.id.switchHabilitarSaldo);
		clicar(R.id.clAdicionarCupom);
		digitar(R.id.edtCupom, "NAOEXISTE");
		clicar(R.id.btnAdicionarCupom);
		aguardarTexto("Cupom inválido.");
		digitar(R.id.edtCupom, "BEMVINDO");
		clicar(R.id.btnAdicionarCupom);
		aguardar(EstimativasCategoriasActivity.class);
		aguardarTexto("Pix");

		clicar(R.id.btnConfirmar);
		clicar(R.id.btnConfirmarPartida);
		// etapa de desconto do Pix: 5%
		aguardarTexto("5%");
		clicarItem(R.id.recyclerDescontos, 0);
		double valor = Math.round(tarifa(5, 2.2, XV, SETE) * .95 * .9 * 100) / 100.0;
		aguardarTexto(String.format(Locale.GERMANY, "%.2f", valor));
		((View) view(R.id.recyclerDescontos).getParent()).findViewById(R.id.btnConfirmar).performClick();
		aguardar(MainPassageiroActivity.class);
		Map<String, Object> r = servidor.ultimaCorrida(login);
		assertEquals("I", r.get("tipo_pagamento"));
		assertEquals("BEMVINDO", r.get("codigo_cupom"));
		assertEquals(true, r.get("utilizarCarteiraCreditos"));
		assertEquals(String.format(Locale.US, "%.2f", valor), r.get("estimativa_valor"));
	}

	/** Agendar: a data vem do seletor (no mínimo antecedenciaMinutosAgendamento à frente), a viagem agendada aparece na lista de agendadas. */
	@Test
	public void agendarCorrida() {
		String login = passageiroCadastrado("senha123");
		entrarNaHome(login);
		irParaCategorias();
		clicar(R.id.txtAgendar);
		NumberPicker hora = rodas(view(R.id.pickerAgendamento)).get(1);
		long minimo = System.currentTimeMillis() + 30 * 60000L;
		// antes da antecedência o seletor não vai; fica a hora sugerida, o mínimo
		girar(hora, -3);
		com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker picker = view(R.id.pickerAgendamento);
		assertTrue(picker.getDate().getTime() >= minimo - 60000);
		clicar(R.id.btnConfirmarAgendamento);
		clicar(R.id.btnConfirmar);
		clicar(R.id.btnConfirmarPartida);
		aguardarTexto("agendada");
		clicar("Voltar para a tela inicial");
		aguardar(MainPassageiroActivity.class);
		clicar(R.id.btnMenu);
		aguardar(ConfiguracaoActivity.class);
		clicar(R.id.layConfAgendamento);
		aguardar(ListaCorridasAgendadasActivity.class);
		aguardarTexto("Rua XV de Novembro, 100");
		assertTrue(textos().contains("Avenida Sete de Setembro, 2000"));
		assertEquals("P", servidor.ultimaCorrida(login).get("status"));
	}

	/** Cartão cadastrado na tela de pagamento e cupom; nenhum motorista aceitou: a corrida volta à tela de categorias com o aviso, o destino é revisto (recentes) e ela é pedida de novo com o mesmo cartão e cupom. */
	@Test
	public void pedirDeNovoQuandoNaoAtendida() {
		String login = passageiroCadastrado("senha123");
		entrarNaHome(login);
		servidor.recusarProximas(1);
		irParaCategorias();
		clicar(R.id.clMetodoPagamento);
		aguardar(PagamentosCategoriasActivity.class);
		// um cartão cadastrado ali mesmo paga a corrida
		clicar(R.id.clAdicionarCartao);
		aguardar(CartaoActivity.class);
		clicar(R.id.txtValidade);
		clicar("OK");
		digitar(R.id.edtNumero, "4111 1111 1111 1111");
		digitar(R.id.edtNome, "ANA TESTE");
		digitar(R.id.edtCodigo, "123");
		clicar(R.id.btnSalvar);
		clicar("OK");
		aguardar(PagamentosCategoriasActivity.class);
		clicar("Visa ···· 1111");
		clicar(R.id.clAdicionarCupom);
		digitar(R.id.edtCupom, "BEMVINDO");
		clicar(R.id.btnAdicionarCupom);
		aguardar(EstimativasCategoriasActivity.class);
		clicar(R.id.btnConfirmar);
		clicar(R.id.btnConfirmarPartida);
		// a tela inicial espera o motorista; a primeira consulta traz a corrida não atendida
		assertTrue(host.esperar(10000, () -> servidor.ultimaCorrida(login) != null));
		Object primeira = servidor.ultimaCorrida(login).get("id");
		aguardar(EstimativasCategoriasActivity.class);
		aguardarTexto("Solicitação não atendida");
		clicar("OK");
		aguardarTexto("Executivo");
		// o passageiro revê o destino pelo mapa: a busca traz o da corrida não atendida entre os recentes
		clicarTextoComecando("Avenida Sete de Setembro, 2000");
		aguardar(SelecaoEnderecosActivity.class);
		clicar("Local de destino");
		aguardar(BuscarEnderecoActivity.class);
		clicar("Avenida Sete de Setembro, 2000");
		aguardar(SelecaoEnderecosActivity.class);
		clicar(R.id.btnContinuar);
		aguardar(EstimativasCategoriasActivity.class);
		aguardarTexto("Executivo");
		clicar(R.id.btnConfirmar);
		clicar(R.id.btnConfirmarPartida);
		aguardar(MainPassageiroActivity.class);
		Map<String, Object> r = servidor.ultimaCorrida(login);
		assertFalse(primeira.equals(r.get("id")));
		assertEquals("Avenida Sete de Setembro, 2000", r.get("endereco_desejado"));
		assertEquals("BEMVINDO", r.get("codigo_cupom"));
		assertEquals("A", r.get("tipo_pagamento"));
		assertNotNull(r.get("cc_id"));
		assertTrue(host.esperar(10000, () -> textos().contains("a caminho")));
	}

	/** Destino ajustado no mapa e salvo nos favoritos pela estrela; escolhido da lista de favoritos e excluído dela. */
	@Test
	public void favoritosEPinoNoMapa() {
		String login = passageiroCadastrado("senha123");
		entrarNaHome(login);
		clicar(R.id.btnChamar);
		aguardar(ChamarTaxiActivity.class);
		clicar("Local de destino");
		aguardar(BuscarEnderecoActivity.class);
		clicar(R.id.btnEscolherNoMapa);
		aguardar(LocalizacaoAtualActivity.class);
		passar(1100);
		aguardarTexto("Rua XV de Novembro, 100");
		moverMapa(FLORES);
		passar(1100);
		aguardarTexto("Rua das Flores, 50");
		clicar(R.id.imgFavoritar);
		assertTrue(host.esperar(10000, () -> servidor.enderecos(login).size() == 1));
		assertEquals("Rua das Flores, 50", servidor.enderecos(login).get(0).get("endereco"));
		clicar(R.id.btnRefinar);
		aguardar(ChamarTaxiActivity.class);
		aguardarTexto("Rua das Flores, 50 - Centro");

		clicar("Local de destino");
		aguardar(BuscarEnderecoActivity.class);
		clicar(R.id.btnFavoritos);
		aguardarTexto("Rua das Flores, 50");
		RecyclerView lista = view(R.id.recyclerFavoritos);
		lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnAcao).performClick();
		clicar("Excluir");
		assertTrue(host.esperar(10000, () -> servidor.enderecos(login).isEmpty()));
		aguardarTexto("Nenhum");
	}

	/** Regras da escolha: no máximo 3 destinos (2 paradas e o destino); sem destino, a bandeira que o exige mostra o aviso. */
	@Test
	public void limiteDeParadasEDestinoObrigatorio() {
		// em Belo Horizonte a bandeira exige o destino
		estarEm(new double[]{-19.9167, -43.9345});
		servidor.cadastrar("Caio Teste", "caio@teste.com", "31999990000", "senha123", "3");
		entrarNaHome("caio@teste.com");
		// a configuração da bandeira do passageiro vem assim que a tela inicial sabe onde ele está, com a cor dela
		assertTrue(host.esperar(10000, () -> host.topo() instanceof MainPassageiroActivity && !host.topo().isFinishing()
				&& StyleUtil.getThemeColorPrimary(host.topo()) == Color.parseColor("#2E7D32")));
		clicar(R.id.btnChamar);
		aguardar(ChamarTaxiActivity.class);
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, view(R.id.btnAdicionarParada).getVisibility());
			clicar(R.id.btnAdicionarParada);
			aguardar(BuscarEnderecoActivity.class);
			host.topo().onBackPressed();
			aguardar(ChamarTaxiActivity.class);
		}
		assertEquals(View.GONE, host.topo().findViewById(R.id.btnAdicionarParada).getVisibility());
		clicar(R.id.btnContinuar);
		aguardarTexto("O campo Endereço de destino é obrigatório.");
	}

	/** Só a parada escolhida, o destino vazio: a escolhida segue como destino, não como parada. */
	@Test
	public void paradaComDestinoVazioSegueComoDestino() {
		entrarNaHome(passageiroCadastrado("senha123"));
		clicar(R.id.btnChamar);
		aguardar(ChamarTaxiActivity.class);
		aguardarTexto("Rua XV de Novembro, 100 - Centro");
		clicar(R.id.btnAdicionarParada);
		buscar("Flores", "Rua das Flores, 50");
		clicar(R.id.btnContinuar);
		aguardar(EstimativasCategoriasActivity.class);
		EnderecoObj destino = NovaSolicitacaoSetupObj.carregar(host.topo()).getListaParadas().getLast();
		assertTrue(destino.getEndereco(), destino.getEndereco().startsWith("Rua das Flores, 50"));
		assertFalse(destino.isEnderecoParada());
	}

	// ---- ajudantes ----

	private void entrarNaHome(String login) {
		entrar(login, "senha123");
		aguardar(MainPassageiroActivity.class);
	}

	/** Destino Avenida Sete de Setembro, partida pelo GPS, até a tela de categorias com as estimativas. */
	private void irParaCategorias() {
		clicar(R.id.btnChamar);
		aguardar(ChamarTaxiActivity.class);
		aguardarTexto("Rua XV de Novembro, 100 - Centro");
		escolher("Local de destino", "Sete de", "Avenida Sete de Setembro, 2000");
		clicar(R.id.btnContinuar);
		aguardar(EstimativasCategoriasActivity.class);
		aguardarTexto("Executivo");
	}

	/** Toca a linha do endereço e escolhe o resultado da busca digitada. */
	private void escolher(String linha, String busca, String resultado) {
		clicar(linha);
		buscar(busca, resultado);
	}

	private void buscar(String busca, String resultado) {
		aguardar(BuscarEnderecoActivity.class);
		digitar(R.id.edtBusca, busca);
		passar(700);
		clicar(resultado);
		aguardar(ChamarTaxiActivity.class);
	}

	/** Toca o texto mostrado que começa assim (os endereços sobre o mapa levam a distância embaixo). */
	private void clicarTextoComecando(String inicio) {
		List<View> achados = new ArrayList<>();
		juntar(host.topo().getWindow().getDecorView(), inicio, achados);
		assertFalse("nada começa com " + inicio + "\n" + textos(), achados.isEmpty());
		achados.get(0).performClick();
		host.rodar();
	}

	private static void juntar(View v, String inicio, List<View> achados) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith(inicio))
			achados.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				juntar(((ViewGroup) v).getChildAt(i), inicio, achados);
	}

	/** O passageiro arrasta o mapa da tela até o ponto p ficar sob o pino. */
	private void moverMapa(double[] p) {
		SupportMapFragment mapa = (SupportMapFragment) ((FragmentActivity) host.topo()).getSupportFragmentManager().findFragmentById(R.id.map);
		mapa.getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(p[0], p[1]))));
		host.rodar();
	}

	/** O passageiro espera ms: o relógio do app anda e o que estava agendado corre. */
	private void passar(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.rodar();
	}

	private static List<NumberPicker> rodas(View v) {
		List<NumberPicker> l = new ArrayList<>();
		if (v instanceof NumberPicker)
			l.add((NumberPicker) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(rodas(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	/** Gira a roda n posições, como o dedo faria. */
	private void girar(NumberPicker roda, int n) {
		int antes = roda.getValue(), depois = Math.max(roda.getMinValue(), Math.min(roda.getMaxValue(), antes + n));
		roda.setValue(depois);
		shadowOf(roda).getOnValueChangeListener().onValueChange(roda, antes, depois);
		host.rodar();
	}

	/** O preço da categoria pela rota, como a bandeira cobra: bandeirada + km (círculo máximo entre os pontos) x preço por km. */
	private static double tarifa(double bandeirada, double porKm, double[]... pontos) {
		double km = 0;
		for (int i = 1; i < pontos.length; i++) {
			double r = Math.PI / 180, x = Math.sin((pontos[i][0] - pontos[i - 1][0]) * r / 2), y = Math.sin((pontos[i][1] - pontos[i - 1][1]) * r / 2);
			km += 12742 * Math.asin(Math.sqrt(x * x + Math.cos(pontos[i - 1][0] * r) * Math.cos(pontos[i][0] * r) * y * y));
		}
		return Math.round((bandeirada + km * porKm) * 100) / 100.0;
	}
}
