// The start command's entry (README): Robolectric is the app's host here, and JUnit starts it. It
// starts the stand-in server, points the app at it through the app's own environment setting, launches
// the app from its launcher, lets it run until a screen waits for the user, then prints that screen
// and saves a screenshot under target/. No assertions: it only hosts the app.
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import br.com.cyverex.passenger.drivermachine.obj.json.EnvironmentResponseObj;
import br.com.cyverex.passenger.drivermachine.util.EnvironmentUtil;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer servidor = StandInServer.start(0);
		try {
			apontarPara(servidor);
			AppHost host = new AppHost();
			Activity tela = host.iniciar();
			host.encerrar();
			System.out.println(tela == null ? "O app terminou sem tela aberta." : AppHost.descrever(tela));
			if (tela != null) {
				File png = new File("target/screenshots/" + tela.getClass().getSimpleName() + ".png");
				AppHost.capturar(tela, png);
				System.out.println("Captura: " + png.getAbsolutePath());
			}
		} finally {
			servidor.stop();
		}
	}

	/** The app's own setting for its server (the environment override), pointed at the stand-in. */
	public static void apontarPara(StandInServer servidor) {
		EnvironmentResponseObj.EnvironmentBandeira bandeira = new EnvironmentResponseObj.EnvironmentBandeira(null, null);
		EnvironmentUtil.setEnvironment(RuntimeEnvironment.getApplication(), servidor.getBaseUrl(), bandeira);
	}
}
