package br.com.cyverex.passenger.drivermachine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.StartApp;
import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in server on a free port, the app pointed at it through its own
 * environment setting, and the host that starts the app from its launcher. The helpers act as a person
 * would: they find what the screen shows and click or type there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTeste {

	protected StandInServer servidor;
	protected AppHost host;

	@Before
	public void iniciarServidor() {
		servidor = StandInServer.start(0);
		StartApp.apontarPara(servidor);
		host = new AppHost();
	}

	@After
	public void pararServidor() {
		host.encerrar();
		servidor.stop();
	}

	/** Runs the app until the screen on top is a c. */
	protected <T extends Activity> T aguardar(Class<T> c) {
		boolean ok = host.esperar(20000, () -> c.isInstance(host.topo()));
		assertTrue("esperava " + c.getSimpleName() + ", está em " + (host.topo() == null ? "nada" : host.topo().getClass().getSimpleName()), ok);
		host.aguardarTela();
		return c.cast(host.topo());
	}

	/** Runs the app until some shown text (screen or dialog) contains texto. */
	protected void aguardarTexto(String texto) {
		assertTrue("texto não apareceu: " + texto + "\n" + textos(), host.esperar(20000, () -> textos().contains(texto)));
	}

	/** Every text shown on the top screen and on the dialog in front of it. */
	protected String textos() {
		StringBuilder sb = new StringBuilder();
		for (View raiz : raizes())
			juntarTextos(raiz, sb);
		return sb.toString();
	}

	/** The shown view with this id, looked for in the dialog in front first, then on the top screen. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		host.esperar(10000, () -> achar(id) != null);
		View v = achar(id);
		assertNotNull("nada mostrado com o id " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v);
		return (T) v;
	}

	protected void clicar(int id) {
		view(id).performClick();
		host.rodar();
	}

	/** Clicks the shown view whose text is texto (a button, a row, a dialog's button). */
	protected void clicar(String texto) {
		host.esperar(10000, () -> porTexto(texto) != null);
		View v = porTexto(texto);
		assertNotNull("nada clicável com o texto " + texto + "\n" + textos(), v);
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		host.rodar();
	}

	protected void digitar(int id, String texto) {
		TextView v = view(id);
		v.requestFocus();
		v.setText(texto);
		host.rodar();
	}

	/** Clicks row n of the shown list (RecyclerView) with this id. */
	protected void clicarItem(int idLista, int n) {
		RecyclerView lista = view(idLista);
		host.esperar(10000, () -> lista.findViewHolderForAdapterPosition(n) != null);
		lista.findViewHolderForAdapterPosition(n).itemView.performClick();
		host.rodar();
	}

	/** A passenger registered on the server, as the sign-up would leave one; returns the e-mail. */
	protected String passageiroCadastrado(String senha) {
		servidor.cadastrar("Ana Teste", "ana@teste.com", "11999990000", senha);
		return "ana@teste.com";
	}

	/** Starts the app and signs in by e-mail and password through the sign-in screens; ends on the home screen. */
	protected void entrar(String login, String senha) {
		identificar(login);
		digitar(R.id.edtSenha, senha);
		clicar(R.id.btnEntrar);
	}

	/** Starts the app (location allowed), passes the welcome and city steps and sends the login; ends on the step the server chose. */
	protected void identificar(String login) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		host.iniciar();
		aguardar(LoginActivity.class);
		clicar(R.id.layComecar);
		if (host.esperar(3000, () -> achar(R.id.recyclerCidades) != null)) {
			clicarItem(R.id.recyclerCidades, 0);
			clicar(R.id.btnContinuar);
		}
		digitar(R.id.edtLogin, login);
		clicar(R.id.btnContinuar);
	}

	private List<View> raizes() {
		List<View> l = new ArrayList<>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			l.add(d.getWindow().getDecorView());
		if (host.topo() != null)
			l.add(host.topo().getWindow().getDecorView());
		return l;
	}

	private View achar(int id) {
		for (View raiz : raizes()) {
			View v = acharEm(raiz, x -> x.getId() == id);
			if (v != null)
				return v;
		}
		return null;
	}

	private View porTexto(String texto) {
		for (View raiz : raizes()) {
			View v = acharEm(raiz, x -> x instanceof TextView && texto.contentEquals(((TextView) x).getText()));
			if (v != null)
				return v;
		}
		return null;
	}

	private static View acharEm(View v, java.util.function.Predicate<View> p) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (p.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View achado = acharEm(((ViewGroup) v).getChildAt(i), p);
				if (achado != null)
					return achado;
			}
		return null;
	}

	private static void juntarTextos(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				juntarTextos(((ViewGroup) v).getChildAt(i), sb);
	}
}
