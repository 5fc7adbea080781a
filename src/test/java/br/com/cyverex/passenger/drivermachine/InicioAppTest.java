package br.com.cyverex.passenger.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import server.StandInServer;

/** The app's start: ChooseActivity -> SplashActivity (configuration) -> sign-in or home screen. */
public class InicioAppTest extends AppTeste {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void inicioCarregaConfiguracaoDoServidorEAbreLogin() {
		// A token stored with the current version code must survive the start;
		// versaoDoTokenDiferenteDaDoAppRenovaOToken is the opposite case.
		guardarToken("token-atual", ManagerUtil.getAppVersionCode(app));
		host.iniciar();
		aguardar(LoginActivity.class);
		ClienteSetupObj cli = ClienteSetupObj.carregar(app);
		assertEquals("Comum", cli.getCategorias()[0].getNome());
		assertEquals("R$", cli.getSiglaMoeda());
		assertEquals("#1E88E5", cli.getCorApp());
		// The configured colour "#1E88E5" must resolve to the AppTheme_Azul style resource.
		assertEquals(R.style.AppTheme_Azul, cli.getCorAppTheme(app));
		// token obtido nesta versão do app: fica
		assertEquals("token-atual", FcmConfigObj.carregar(app).getToken());
	}

	@Test
	public void inicioSemInternetMostraAvisoEFecha() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is reported as disconnected Wi-Fi, so the start's connectivity check
		// fails and no configuration is loaded.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		host.iniciar();
		aguardarTexto(app.getString(R.string.deviceNotOnline));
		assertTrue(host.topo() instanceof ChooseActivity);
		clicar(app.getString(R.string.ok));
		// Dismissing the notice must finish the app, leaving no activity on top.
		assertNull("o app devia fechar", host.topo());
	}

	@Test
	public void servidorForaDoArAvisaETentaDeNovo() {
		// The port is kept so the server can come back on the same address the app was pointed at
		// in iniciarServidor.
		int porta = servidor.getPort();
		servidor.stop();
		host.iniciar();
		aguardarTexto(app.getString(R.string.erro_carregar_configuracao));
		// Restarted before the retry click, so the second configuration request gets an answer.
		servidor = StandInServer.start(porta);
		clicar(app.getString(R.string.tentarNovamente));
		aguardar(LoginActivity.class);
		assertEquals("R$", ClienteSetupObj.carregar(app).getSiglaMoeda());
	}

	@Test
	public void versaoDoTokenDiferenteDaDoAppRenovaOToken() {
		// One below the app's version code marks the stored token as stale, so the start must
		// replace it.
		guardarToken("token-antigo", ManagerUtil.getAppVersionCode(app) - 1);
		host.iniciar();
		// The renewal does not finish inside iniciar, so the stored token is polled for up to five
		// seconds before the checks.
		host.esperar(5000, () -> !"token-antigo".equals(FcmConfigObj.carregar(app).getToken()));
		FcmConfigObj fcm = FcmConfigObj.carregar(app);
		assertNotEquals("token-antigo", fcm.getToken());
		assertTrue(fcm.getToken() != null && !fcm.getToken().isEmpty());
		assertEquals(ManagerUtil.getAppVersionCode(app), fcm.getVersion());
	}

	@Test
	public void passageiroLogadoAbreATelaPrincipalComDadosAtualizados() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		aguardar(MainPassageiroActivity.class);
		// dado velho no aparelho; o servidor tem o crédito de boas-vindas (10)
		ClienteSetupObj cli = ClienteSetupObj.carregar(app);
		// Zeroing the stored balance lets the test tell a fresh read from the server (10) from the
		// value the device already had.
		cli.setSaldoCreditos(0f);
		cli.salvar(app);

		// Closing the host and finishing every activity in its stack imitates a cold start while
		// the saved preferences stay.
		host.encerrar();
		host.pilha.forEach(c -> c.get().finish());
		host.rodar();
		host.iniciar();
		aguardar(MainPassageiroActivity.class);
		assertEquals(10f, ClienteSetupObj.carregar(app).getSaldoCreditos(), 0.001f);
	}

	/**
	 * Writes token and version straight into the stored FCM config, as an earlier run of the app
	 * would have left them.
	 */
	private void guardarToken(String token, int versao) {
		FcmConfigObj fcm = FcmConfigObj.carregar(app);
		fcm.setToken(token);
		fcm.setVersion(versao);
		fcm.salvar(app);
	}
}
