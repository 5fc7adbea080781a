package br.com.cyverex.passenger.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.TermosDeUsoActivity;

/** Entrada do passageiro: boas-vindas, localização, cidade, login por senha ou SMS, cadastro, esqueci a senha e Facebook. */
public class LoginTest extends AppTeste {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void entraPorSmsDepoisDaPermissaoEDaCidade() {
		passageiroCadastrado("segredo1");
		host.iniciar();
		aguardar(LoginActivity.class);
		aguardarTexto("Bem-vindo!");
		aguardarTexto(app.getString(R.string.app_name));
		clicar(R.id.layComecar);

		// o pedido do app, e o sistema responde que permitiu
		clicar(R.id.btnPermitir);
		// The test plays the system's part: it reads the last permission request the activity
		// made, grants it on the application and hands the result back by calling
		// onRequestPermissionsResult with two GRANTED entries.
		ShadowActivity.PermissionsRequest pedido = shadowOf(host.topo()).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions[0]);
		shadowOf(app).grantPermissions(pedido.requestedPermissions);
		host.topo().onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

		clicar("Rio de Janeiro - RJ");
		clicar(R.id.btnContinuar);
		// Choosing this city must store its configuration id, "2", in the saved client setup.
		assertEquals("2", ClienteSetupObj.carregar(app).getBandeiraConfiguracaoId());

		digitar(R.id.edtLogin, "11999990000");
		clicar(R.id.btnContinuar);
		aguardarTexto(app.getString(R.string.codigoDeVerificacao));
		host.esperar(10000, () -> servidor.codigoSms("11999990000") != null);
		String codigo = servidor.codigoSms("11999990000");

		// The wrong code is built to differ from the real one: if the server sent "0000", "1111"
		// is typed, otherwise "0000".
		digitarCodigo(codigo.equals("0000") ? "1111" : "0000");
		aguardarTexto("Código inválido.");
		digitarCodigo(codigo);
		aguardar(MainPassageiroActivity.class);
		assertEquals("Ana Teste", ClienteSetupObj.carregar(app).getNome());
	}

	@Test
	public void entraComSenhaDepoisDosErros() {
		identificar(passageiroCadastrado("segredo1"));
		// The first click has an empty password field, so the empty-field message must appear
		// before any password is tried.
		clicar(R.id.btnEntrar);
		aguardarTexto(app.getString(R.string.campo_nao_pode_ser_vazio));

		digitar(R.id.edtSenha, "errada1");
		clicar(R.id.btnEntrar);
		aguardarTexto("Senha incorreta.");
		clicar("OK");

		digitar(R.id.edtSenha, "segredo1");
		clicar(R.id.btnEntrar);
		aguardar(MainPassageiroActivity.class);
	}

	@Test
	public void cadastraNovoPassageiro() {
		// Another passenger already owns 11988887777, so the first complete submit must get the
		// duplicate-phone error.
		servidor.cadastrar("Bia", "bia@teste.com", "11988887777", "segredo1");
		identificar("novo@teste.com");
		aguardar(TermosDeUsoActivity.class);
		clicar(R.id.txtAceitoTermos);
		clicar(R.id.txtAceitoCompartilhamento);
		clicar(R.id.btnAceitar);

		aguardar(CadastroActivity.class);
		assertEquals("novo@teste.com", this.<TextView>view(R.id.edtEmail).getText().toString());
		digitar(R.id.edtNome, "Carlos Novo");
		digitar(R.id.edtTelefone, "11988887777");
		// This CPF must be rejected as invalid; the one typed later, 529.982.247-25, passes.
		digitar(R.id.edtCpf, "111.111.111-12");
		digitar(R.id.edtSenha, "segredo2");
		digitar(R.id.edtConfirmarSenha, "segredo2");
		clicar(R.id.btnCadastrar);
		aguardarTexto(app.getString(R.string.cadastro_cpf_invalido));

		// o servidor confere telefone, e-mail e CPF
		digitar(R.id.edtCpf, "529.982.247-25");
		clicar(R.id.btnCadastrar);
		aguardarTexto("Telefone já cadastrado.");
		digitar(R.id.edtTelefone, "11977776666");

		// Gender is chosen in a dialog: open it, pick the option, confirm, then wait until the
		// field shows the choice.
		clicar(R.id.edtGenero);
		clicar(app.getString(R.string.feminino));
		clicar(R.id.btnConfirmar);
		aguardarTexto(app.getString(R.string.feminino));
		escolher(R.id.spnUf, "Rio de Janeiro");
		escolher(R.id.spnCidade, "Niterói");

		clicar(R.id.btnCadastrar);
		aguardarTexto(app.getString(R.string.codigoDeVerificacao));
		host.esperar(10000, () -> servidor.codigoSms("11977776666") != null);
		digitarCodigo(servidor.codigoSms("11977776666"));
		aguardar(MainPassageiroActivity.class);
		ClienteSetupObj cli = ClienteSetupObj.carregar(app);
		assertEquals("Carlos Novo", cli.getNome());
		assertEquals("novo@teste.com", cli.getEmail());
	}

	@Test
	public void esqueceuSenhaEntraComATemporaria() {
		String email = passageiroCadastrado("segredo1");
		identificar(email);
		clicar(R.id.txtEsqueceuSenha);
		aguardar(EsqueceuSenhaActivity.class);
		assertEquals(email, this.<TextView>view(R.id.edtEmail).getText().toString());
		clicar(R.id.btnEnviarEmail);

		aguardar(PassosFullScreenModalActivity.class);
		// The forgot-password request changes the password stored on the server; reading it back
		// gives the temporary one the user would receive.
		String temporaria = servidor.senha(email);
		assertNotEquals("segredo1", temporaria);
		clicar(R.id.btnAcaoPositiva);

		aguardar(LoginActivity.class);
		digitar(R.id.edtSenha, temporaria);
		clicar(R.id.btnEntrar);
		aguardar(MainPassageiroActivity.class);
	}

	@Test
	public void facebookMostraOAviso() {
		// Only fine location is granted here, while identificar grants coarse as well.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.iniciar();
		aguardar(LoginActivity.class);
		clicar(R.id.layComecar);
		clicarItem(R.id.recyclerCidades, 0);
		clicar(R.id.btnContinuar);
		digitar(R.id.edtLogin, "ana@teste.com");
		// The e-mail is typed but not submitted; the create-password choice must carry it into the
		// forgotten-password screen, as the last assert checks.
		clicar(R.id.clFacebook);
		aguardarTexto(app.getString(R.string.login_facebook_indisponivel));
		clicar(app.getString(R.string.login_criar_senha));
		aguardar(EsqueceuSenhaActivity.class);
		assertEquals("ana@teste.com", this.<TextView>view(R.id.edtEmail).getText().toString());
	}

	/**
	 * Fills the four one-digit boxes of the code screen. They are first cleared from last to first
	 * so a wrong code typed before is gone; then each box gets focus and a digit, and the looper
	 * runs after each one so whatever reacts to that box happens before the next digit.
	 */
	private void digitarCodigo(String codigo) {
		int[] caixas = {R.id.smsDigito1, R.id.smsDigito2, R.id.smsDigito3, R.id.smsDigito4};
		for (int i = caixas.length - 1; i >= 0; i--)
			((TextView) view(caixas[i]).findViewById(R.id.edtDigito)).setText("");
		for (int i = 0; i < caixas.length; i++) {
			TextView caixa = view(caixas[i]).findViewById(R.id.edtDigito);
			caixa.requestFocus();
			caixa.setText(codigo.substring(i, i + 1));
			host.rodar();
		}
	}

	/**
	 * Waits up to ten seconds for an adapter entry equal to item, then selects it and runs the
	 * looper so the selection's effects happen.
	 */
	private void escolher(int id, String item) {
		Spinner spinner = view(id);
		host.esperar(10000, () -> posicao(spinner, item) >= 0);
		spinner.setSelection(posicao(spinner, item));
		host.rodar();
	}

	/**
	 * Linear search by equals over the adapter items; -1 when absent keeps the wait in escolher
	 * going.
	 */
	private static int posicao(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (item.equals(spinner.getItemAtPosition(i)))
				return i;
		return -1;
	}
}
