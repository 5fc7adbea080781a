/*
 * Checks how Util resolves the base URL, the app key and the SMS URL. They come from the build
 * until EnvironmentUtil.setEnvironment saves another environment, whose values then take over. The
 * SMS URL follows the saved base, with its final api/ segment as sms/, while getPropertiesURL
 * keeps the build URL. Switching environment also ends the current login, and an empty URL with a
 * null key restores the build values.
 */
package br.com.cyverex.passenger.drivermachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.cyverex.passenger.drivermachine.obj.json.EnvironmentResponseObj.EnvironmentBandeira;
import br.com.cyverex.passenger.drivermachine.obj.json.LoginObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentUtilTest {

	@Test
	public void urlBaseEAppKeyVemDoAmbienteSalvoOuDoRawUrl() {
		Application app = RuntimeEnvironment.getApplication();
		String doBuild = "http://127.0.0.1:8080/api/";
		assertEquals(doBuild, Util.getURL(app));
		assertEquals("chCoopTXMExemplo", Util.getAppKey(app));

		// A session (id 7, a token) is created first so that the later isLogado check shows that
		// changing environment clears it.
		ClienteSetupObj.carregar(app).carregarFromLoginJson(app, new Gson().fromJson("{\"id\":\"7\",\"sessionToken\":\"t\"}", LoginObj.LoginJson.class));
		EnvironmentUtil.setEnvironment(app, "http://10.0.2.2:9000/api/", new EnvironmentBandeira("abMinhaCidade-1", "Minha Cidade"));
		assertEquals("http://10.0.2.2:9000/api/", Util.getURL(app));
		assertEquals("abMinhaCidade-1", Util.getAppKey(app));
		assertEquals("http://10.0.2.2:9000/sms/", Util.getURLSMS(app));
		// getPropertiesURL ignores the saved environment and keeps the build URL.
		assertEquals(doBuild, Util.getPropertiesURL(app));
		// o login do ambiente anterior não vale no novo
		assertFalse(ClienteSetupObj.carregar(app).isLogado());

		// An empty URL and a null key make Util fall back to the build's URL, key and derived SMS
		// URL.
		EnvironmentUtil.setEnvironment(app, "", new EnvironmentBandeira(null, null));
		assertEquals(doBuild, Util.getURL(app));
		assertEquals("chCoopTXMExemplo", Util.getAppKey(app));
		assertEquals("http://127.0.0.1:8080/sms/", Util.getURLSMS(app));
	}
}
