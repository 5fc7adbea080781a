/*
 * Checks that a client's login survives reloading ClienteSetupObj from storage and that doLogout
 * removes the session but keeps the server configuration. Configuration and login are filled from
 * JSON parsed with Gson, the object is reloaded by clearing its cached singleton, then the test
 * signs out and reloads again.
 */
package br.com.cyverex.passenger.drivermachine.obj.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import br.com.cyverex.passenger.drivermachine.ChooseActivity;
import br.com.cyverex.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.LoginObj;

@RunWith(RobolectricTestRunner.class)
public class ClienteSetupObjTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginFicaSalvoEDoLogoutOApagaMantendoAConfiguracao() {
		ClienteSetupObj cli = ClienteSetupObj.carregar(app);
		assertFalse(cli.isLogado());
		cli.carregarFromBandeiraConfiguracaoObj(app, new Gson().fromJson(
				"{\"success\":true,\"response\":{\"id\":\"1\",\"siglaMoeda\":\"R$\",\"categorias\":[{\"id\":\"1\",\"nome\":\"Comum\"}]}}", BandeiraConfiguracaoObj.class));
		// Two logins in a row: the second has no sessionToken and a new balance, and the checks
		// after reloading expect token "tok" and balance 12.
		cli.carregarFromLoginJson(app, login("{\"id\":\"7\",\"nome\":\"Ana\",\"sessionToken\":\"tok\",\"saldoCreditos\":10}"));
		// obterDadosCliente volta sem token: fica o do login
		cli.carregarFromLoginJson(app, login("{\"id\":\"7\",\"nome\":\"Ana Maria\",\"saldoCreditos\":12}"));

		cli = reabrir();
		assertTrue(cli.isLogado());
		assertEquals("7", cli.getClienteID());
		assertEquals("tok", cli.getSessionToken());
		assertEquals(12f, cli.getSaldoCreditos(), 0f);

		ClienteSetupObj.doLogout(app);
		// doLogout must start ChooseActivity with FLAG_ACTIVITY_CLEAR_TASK, dropping the screens
		// behind it.
		Intent inicio = shadowOf(app).getNextStartedActivity();
		assertEquals(ChooseActivity.class.getName(), inicio.getComponent().getClassName());
		assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		cli = reabrir();
		assertFalse(cli.isLogado());
		assertNull(cli.getSessionToken());
		assertEquals("Comum", cli.getCategorias()[0].getNome());
		assertEquals("R$", cli.getSiglaMoeda());
	}

	private static LoginObj.LoginJson login(String json) {
		return new Gson().fromJson(json, LoginObj.LoginJson.class);
	}

	/** O app aberto de novo: o objeto relido das preferências. */
	private ClienteSetupObj reabrir() {
		// Without resetting the static instance, carregar would return the cached object and the
		// test would not show that anything was persisted.
		ReflectionHelpers.setStaticField(ClienteSetupObj.class, "instance", null);
		return ClienteSetupObj.carregar(app);
	}
}
