/*
 * Drives the app's request services (passenger login, login check and category estimates) through
 * CoreCommJ against the server that AppTeste exposes, waiting on the main looper for each
 * callback. Every request goes through enviar, which clears resposta, sends, waits until a
 * callback stores its arguments there, and returns the callback's object. The first test logs in,
 * loads that session into ClienteSetupObj and checks the estimate's categories, price and encoded
 * route. The second stops the server and checks the no-connection message and flag.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Arrays;

import br.com.cyverex.passenger.drivermachine.AppTeste;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.LoginObj;
import br.com.cyverex.passenger.drivermachine.obj.json.VerificarLoginObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback2;
import br.com.cyverex.passenger.drivermachine.util.PolylineUtil;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.model.PolylineOptions;

/** Services through the app's CoreCommJ against the stand-in server. */
public class ServicosServidorTest extends AppTeste {

	private final Application app = RuntimeEnvironment.getApplication();
	/** mensagem, objeto e erroInternet do último callback */
	private Object[] resposta;

	@Test
	public void estimativaEARotaPeloServidor() {
		LoginObj login = entrarPeloServico(passageiroCadastrado("segredo1"), "segredo1");
		// The session from the login response is stored first, so the getClienteID call below
		// returns the logged-in client.
		ClienteSetupObj.carregar(app).carregarFromLoginJson(app, login.getResponse());

		// Partida e uma parada (o destino vai como parada, como a tela de estimativas o envia)
		EstimativasCategoriasObj pedido = new EstimativasCategoriasObj();
		pedido.setClienteId(ClienteSetupObj.carregar(app).getClienteID());
		pedido.setLatPartida("-23.5505");
		pedido.setLngPartida("-46.6333");
		EnderecoObj destino = new EnderecoObj();
		destino.setLat(-23.5874);
		destino.setLng(-46.6576);
		// The destination is the only stop in the list.
		pedido.setLatlngParadas(Arrays.asList(destino));
		EstimativasCategoriasObj est = (EstimativasCategoriasObj) enviar(new EstimativasCategoriasService(app, guardar()), pedido);
		// If the request fails, the callback's message is shown as the failure text.
		assertTrue(String.valueOf(resposta[0]), est.isSuccess());
		CategoriaObj[] cats = est.getResponse().getCategorias();
		assertEquals(3, cats.length);
		float km = Float.parseFloat(est.getResponse().getEstimativaKm());
		// The distance comes back as a string and must parse as a float between 4 and 6 km.
		assertTrue("km " + km, km > 4 && km < 6);
		// Comum: bandeirada 5,00 + 2,20 por km, em dinheiro sem desconto
		assertEquals(5 + 2.2f * km, cats[0].getValorEstimativaPagamento("D", 0f), 0.3f);
		// a rota codificada que volta: do ponto de partida ao destino, com o comprimento estimado
		PolylineOptions rota = RotaManager.carregar(app).obterPolyline(est.getResponse().getRotaPolyline());
		// The decoded route must start at the departure latitude. The 1e-5 tolerance covers the
		// five-decimal precision of the encoded polyline format.
		assertEquals(-23.5505, rota.getPoints().get(0).latitude, 1e-5);
		// The route's last point must carry the destination's longitude.
		assertEquals(-46.6576, rota.getPoints().get(rota.getPoints().size() - 1).longitude, 1e-5);
		// The route length is divided by 1000 to compare it in km with the estimate, within 0.1
		// km.
		assertEquals(km, PolylineUtil.calcularDistanciaPolyline(rota) / 1000, 0.1);
	}

	@Test
	public void servidorForaDoArDaMensagemDeSemConexao() {
		// The server is stopped before any request, so every connection attempt fails.
		servidor.stop();
		assertNull(verificar("ana@teste.com"));
		// The two-argument callback gets only the internetNOK message, so a lost connection can be
		// told apart only by its text.
		assertEquals(app.getString(R.string.internetNOK), resposta[0]);

		// ICallback2 sabe que foi falta de conexão
		EstimativasCategoriasObj est = new EstimativasCategoriasObj();
		est.setLatPartida("-23.5505");
		est.setLngPartida("-46.6333");
		assertNull(enviar(new EstimativasCategoriasService(app, guardar()), est));
		assertEquals(app.getString(R.string.internetNOK), resposta[0]);
		// The three-argument callback also receives erroInternet as its third argument, stored at
		// index 2.
		assertEquals(true, resposta[2]);
	}

	private VerificarLoginObj verificar(String login) {
		VerificarLoginObj pedido = new VerificarLoginObj();
		pedido.setTipoLogin("E");
		pedido.setLogin(login);
		// Login type "E" is sent, and this callback fills only the first two slots of resposta.
		return (VerificarLoginObj) enviar(new VerificarLoginService(app, (msg, obj) -> resposta = new Object[]{msg, obj}), pedido);
	}

	private LoginObj entrarPeloServico(String login, String senha) {
		LoginObj pedido = new LoginObj();
		pedido.setUser_id("token-teste");
		pedido.setTipoLogin("E");
		pedido.setLogin(login);
		pedido.setSenha(senha);
		// The cast fixes the lambda's target type as the two-argument ICallback.
		return (LoginObj) enviar(new LoginPassageiroService(app, (ICallback) (msg, obj) -> resposta = new Object[]{msg, obj}), pedido);
	}

	private ICallback2 guardar() {
		// Stores message, object and the connection-error flag at indexes 0, 1 and 2.
		return (msg, obj, erroInternet) -> resposta = new Object[]{msg, obj, erroInternet};
	}

	/** Sends and runs the main looper until the callback arrives; returns the object it got. */
	private Serializable enviar(CoreCommJ servico, DefaultObj pedido) {
		// Clearing first keeps the wait below from being satisfied by a previous test step's
		// answer.
		resposta = null;
		// enviar returns false when the service refuses the request, which fails here before any
		// waiting.
		assertTrue(servico.enviar(pedido));
		// Waits up to 10000 ms for a callback to set resposta.
		assertTrue("sem resposta", host.esperar(10000, () -> resposta != null));
		// Index 1 holds the callback's object, which is null when the call failed.
		return (Serializable) resposta[1];
	}
}
