package br.com.cyverex.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.cyverex.passenger.drivermachine.AppTeste;
import br.com.cyverex.passenger.drivermachine.LoginActivity;
import br.com.cyverex.passenger.drivermachine.MensagemErroModalActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.cyverex.passenger.drivermachine.obj.json.EnvironmentResponseObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaRespostaActivity;
import br.com.cyverex.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.cyverex.passenger.drivermachine.util.EnvironmentUtil;

import java.util.function.Predicate;

/** Settings menu and the account screens: my data, password, terms, delete, sign out, help pages. */
public class ContaTest extends AppTeste {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void alteraNomeETelefoneComCodigoSms() {
		meusDados();
		clicar(R.id.layDadosPessoais);
		aguardar(AlterarDadosPessoaisActivity.class);
		// An empty name is caught on the screen: the error is set on the TextInputLayout around
		// the field, not shown in a dialog.
		digitar(R.id.edtNome, "");
		clicar(R.id.btnSalvar);
		assertEquals(app.getString(R.string.campo_nao_pode_ser_vazio), String.valueOf(this.<TextInputLayout>view(R.id.txtFieldNome).getError()));
		digitar(R.id.edtNome, "Ana Maria");
		digitar(R.id.edtTelefone, "11988887777");
		clicar(R.id.btnSalvar);
		// A changed phone makes the save wait for an SMS code sent to the new number; the wait's
		// result is asserted so a missing code fails here.
		assertTrue(host.esperar(10000, () -> servidor.codigoSms("11988887777") != null));
		digitarCodigo(servidor.codigoSms("11988887777"));
		aguardarTexto(app.getString(R.string.dados_alterados_sucesso));
		clicar(app.getString(R.string.ok));
		aguardar(MeusDadosActivity.class);
		clicar(R.id.layDadosPessoais);
		aguardar(AlterarDadosPessoaisActivity.class);
		assertEquals("Ana Maria", this.<TextView>view(R.id.edtNome).getText().toString());
		// Non-digits are stripped because the field shows the phone formatted.
		assertEquals("11988887777", this.<TextView>view(R.id.edtTelefone).getText().toString().replaceAll("\\D", ""));
		// same phone: saved without a new code
		digitar(R.id.edtNome, "Ana M.");
		clicar(R.id.btnSalvar);
		aguardarTexto(app.getString(R.string.dados_alterados_sucesso));
		assertEquals("Ana M.", ClienteSetupObj.carregar(app).getNome());
	}

	@Test
	public void alteraSenhaSaiEEntraComANova() {
		meusDados();
		clicar(R.id.layAlterarSenha);
		aguardar(AlterarSenhaActivity.class);
		// Typing a character and then clearing it is what raises the empty-field error here,
		// before any save.
		digitar(R.id.edtSenhaAtual, "x");
		digitar(R.id.edtSenhaAtual, "");
		assertEquals(app.getString(R.string.campo_nao_pode_ser_vazio), String.valueOf(this.<TextInputLayout>view(R.id.txtFieldSenhaAtual).getError()));
		senhas("errada", "nova123");
		aguardarTexto("Senha atual incorreta.");
		clicar(app.getString(R.string.ok));
		senhas("segredo1", "nova123");
		aguardarTexto(app.getString(R.string.alteracao_sucesso));
		clicar(app.getString(R.string.ok));
		aguardar(MainPassageiroActivity.class);
		clicar(R.id.btnMenu);
		sair();
		// The old password must now be refused before the new one is accepted.
		entrar("ana@teste.com", "segredo1");
		aguardarTexto("Senha incorreta.");
		clicar(app.getString(R.string.ok));
		digitar(R.id.edtSenha, "nova123");
		clicar(R.id.btnEntrar);
		aguardar(MainPassageiroActivity.class);
	}

	@Test
	public void leOsTermosAceitaDeNovoOuVeOErro() {
		meusDados();
		clicar(R.id.layTermosDeUso);
		aguardar(TermosDeUsoActivity.class);
		aguardarTexto("Ao usar o aplicativo você aceita estas regras.");
		// Opened from the account menu, the terms are only for reading: the accept button is gone.
		assertEquals(View.GONE, host.topo().findViewById(R.id.btnAceitar).getVisibility());
		clicar(R.id.txtImportanteLerPoliticaPrivacidade);
		aguardar(PoliticaPrivacidadeActivity.class);
		aguardarTexto("Seus dados são usados só para prestar o serviço.");
		// Two back clicks: first the privacy page, then the terms page.
		clicar(R.id.layVoltarModalBtn);
		clicar(R.id.layVoltarModalBtn);
		// re-acceptance outside the sign-up: no first-commit screen opens it, so the test does, with the app's own calls
		ObterTermoAtualObj[] termos = {null};
		// The callback stores the reply in a one-element array because the lambda cannot assign a
		// local; the test then polls until it is filled.
		new ObterTermoAtualService(aguardar(MeusDadosActivity.class), (m, r) -> termos[0] = (ObterTermoAtualObj) r).enviar(new ObterTermoAtualObj());
		assertTrue(host.esperar(10000, () -> termos[0] != null));
		// Opens the terms screen with the fetched terms; with these flags the accept button is
		// shown and stays disabled until both boxes are ticked, as the next asserts check.
		TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(host.topo(), termos[0].getResponse(), false, true, false);
		aguardar(TermosDeUsoActivity.class);
		clicar(R.id.txtAceitoTermos);
		assertFalse(view(R.id.btnAceitar).isEnabled());
		clicar(R.id.txtAceitoCompartilhamento);
		clicar(R.id.btnAceitar);
		aguardar(MeusDadosActivity.class);
		// terms unavailable: the error screen
		servidor.stop();
		clicar(R.id.layTermosDeUso);
		aguardar(MensagemErroModalActivity.class);
		aguardarTexto(app.getString(R.string.legal_indisponivel));
		clicar(R.id.btnOk);
		aguardar(MeusDadosActivity.class);
	}

	@Test
	public void excluiAContaENaoEntraMais() {
		meusDados();
		clicar(R.id.layDeletarConta);
		// The delete button is looked up by its text in the activity's views; it must start
		// disabled and be enabled by clicking the confirmation text.
		View excluir = achar(aguardar(DeletarContaActivity.class).getWindow().getDecorView(), x -> x instanceof Button && ((Button) x).getText().toString().equals(app.getString(R.string.deletar_conta)));
		assertFalse(excluir.isEnabled());
		clicar("Entendo e quero excluir minha conta");
		assertTrue(excluir.isEnabled());
		excluir.performClick();
		aguardar(DeletarContaRespostaActivity.class);
		aguardarTexto("ana@teste.com");
		clicar("Entendi");
		// The server holds no password for the e-mail any more, so the account is gone there too.
		assertNull(servidor.senha("ana@teste.com"));
		aguardar(MeusDadosActivity.class);
		clicar(R.id.btnBackHeader);
		sair();
		identificar("ana@teste.com");
		aguardar(TermosDeUsoActivity.class); // not found: the sign-up starts
	}

	@Test
	public void saidaForcadaVoltaAoLogin() {
		configuracao();
		// The payload's pid and message are delivered by calling onMessageReceived on a created
		// service; the message must later appear on screen.
		Bundle dados = new Bundle();
		dados.putString("pid", "32");
		dados.putString("message", "Sua conta foi acessada em outro aparelho.");
		Robolectric.buildService(TxmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(dados));
		// the next screen shown (BaseFragmentActivity.onResume) ends the session
		clicar(R.id.layConfConta);
		aguardarTexto("Sua conta foi acessada em outro aparelho.");
		clicar(app.getString(R.string.ok));
		aguardar(LoginActivity.class);
		assertFalse(ClienteSetupObj.carregar(app).isLogado());
	}

	@Test
	public void corDoAppNoAmbienteTrial() {
		// The base URL gains "trial." right after the scheme, which puts the app in the trial
		// environment where the colour option is shown.
		EnvironmentUtil.setEnvironment(app, servidor.getBaseUrl().replace("://", "://trial.@"), new EnvironmentResponseObj.EnvironmentBandeira(null, null));
		configuracao();
		clicar(R.id.layMudarCorApp);
		// The colour choices are the GridLayout inside the dialog; its last child is clicked, and
		// the asserts expect the black theme colour from it.
		GridLayout cores = (GridLayout) achar(ShadowDialog.getLatestDialog().getWindow().getDecorView(), x -> x instanceof GridLayout);
		cores.getChildAt(cores.getChildCount() - 1).performClick();
		clicar("OK");
		aguardar(ConfiguracaoActivity.class); // rebuilt in the new colour
		ClienteSetupObj cli = ClienteSetupObj.carregar(app);
		assertEquals(cli.getNomeCorApp(app, cli.getCorApp()), this.<TextView>view(R.id.txtCorEscolhida).getText().toString());
		// Masking with 0xFFFFFF drops the alpha byte of the resource colour so it compares with
		// the six-digit hex stored as corApp.
		assertEquals(app.getResources().getColor(R.color.preto_theme_color_primary) & 0xFFFFFF, Integer.parseInt(cli.getCorApp().replace("#", ""), 16));
	}

	@Test
	public void ajudaFaleConoscoEMarketplace() {
		configuracao();
		// Outside the trial environment the colour option must be hidden.
		assertEquals(View.GONE, host.topo().findViewById(R.id.layMudarCorApp).getVisibility());
		clicar(R.id.layAjuda);
		aguardar(AjudaActivity.class);
		clicar(R.id.clFaleConosco);
		aguardar(SobrePassageiroActivity.class);
		assertTrue(shadowOf(this.<WebView>view(R.id.wvSobre)).getLastLoadedUrl().endsWith("api/sobre"));
		// Backing out: the contact page, the help modal, then settings, ending on the home screen.
		clicar(R.id.btnBackHeader);
		clicar(R.id.layVoltarModalBtn);
		clicar(R.id.btnBackHeader);
		aguardar(MainPassageiroActivity.class);
		clicar(R.id.btnMarketplace);
		aguardar(MarketplaceActivity.class);
		assertTrue(shadowOf((WebView) host.topo().findViewById(R.id.wvMarketplace)).getLastLoadedUrl().endsWith("api/marketplace"));
	}

	/**
	 * Signs in a newly registered passenger and opens settings from the home menu; every test in
	 * this class starts here.
	 */
	private void configuracao() {
		entrar(passageiroCadastrado("segredo1"), "segredo1");
		aguardar(MainPassageiroActivity.class);
		clicar(R.id.btnMenu);
		aguardar(ConfiguracaoActivity.class);
	}

	private void meusDados() {
		configuracao();
		clicar(R.id.layConfConta);
		aguardar(MeusDadosActivity.class);
	}

	/**
	 * Signs out from settings through the confirmation dialog and ends on the sign-in screen.
	 */
	private void sair() {
		aguardar(ConfiguracaoActivity.class);
		clicar(R.id.layConfSair);
		aguardarTexto(app.getString(R.string.confirmarSairConta));
		clicar(app.getString(R.string.sair));
		aguardar(LoginActivity.class);
	}

	/**
	 * Fills current, new and confirmation, using the same value for the last two, then saves.
	 */
	private void senhas(String atual, String nova) {
		digitar(R.id.edtSenhaAtual, atual);
		digitar(R.id.edtNovaSenha, nova);
		digitar(R.id.edtConfirmarNovaSenha, nova);
		clicar(R.id.btnSalvar);
	}

	/**
	 * Unlike the helper in LoginTest, it does not clear the boxes first, so it suits a single try
	 * on a fresh code screen.
	 */
	private void digitarCodigo(String codigo) {
		int[] caixas = {R.id.smsDigito1, R.id.smsDigito2, R.id.smsDigito3, R.id.smsDigito4};
		for (int i = 0; i < caixas.length; i++) {
			TextView caixa = view(caixas[i]).findViewById(R.id.edtDigito);
			caixa.requestFocus();
			caixa.setText(codigo.substring(i, i + 1));
			host.rodar();
		}
	}

	/**
	 * Depth-first search in child order that, unlike the finder in AppTeste, ignores visibility,
	 * so hidden views can match too.
	 */
	private static View achar(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View achado = achar(((ViewGroup) v).getChildAt(i), p);
				if (achado != null)
					return achado;
			}
		return null;
	}
}
