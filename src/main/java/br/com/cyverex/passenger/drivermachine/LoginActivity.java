package br.com.cyverex.passenger.drivermachine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoLoginEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.LoginObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.PermissaoLocalizacaoFragment;
import br.com.cyverex.passenger.drivermachine.passageiro.SelecaoCidadeFragment;
import br.com.cyverex.passenger.drivermachine.passageiro.TermosUsoPrivacidadeActivity;
import br.com.cyverex.passenger.drivermachine.passageiro.ValidacaoSmsFragment;
import br.com.cyverex.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.cyverex.passenger.drivermachine.servico.ObterCidadesBandeiraService;
import br.com.cyverex.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Entrada do passageiro, uma etapa por vez: boas-vindas, permissao de localizacao, cidade (quando
 * ha mais de uma bandeira), e-mail ou telefone, e entao senha, codigo SMS ou cadastro, conforme a
 * proxima etapa que o VerificarLogin responde. A etapa da senha fica no layout desta activity; as
 * outras sao fragments em layFragmentLogin.
 */
public class LoginActivity extends BaseFragmentActivity {

	private static final int REQUEST_LOCALIZACAO = 1;

	private View layHeaderLogin;
	private TextView layModalTitle;
	private View laySenha;
	private TextView txtLoginSenha;
	private TextInputLayout txtFieldSenha;
	private TextInputEditText edtSenha;

	/** Etapa exibida; null e a etapa da senha. */
	private Fragment etapaAtual;
	private String login;
	private boolean perguntouLocalizacao;
	private LoginPassageiroService loginService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		layHeaderLogin = findViewById(R.id.layHeaderLogin);
		layModalTitle = findViewById(R.id.layModalTitle);
		laySenha = findViewById(R.id.laySenha);
		txtLoginSenha = findViewById(R.id.txtLoginSenha);
		txtFieldSenha = findViewById(R.id.txtFieldSenha);
		edtSenha = findViewById(R.id.edtSenha);

		findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
		Button btnEntrar = findViewById(R.id.btnEntrar);
		StyleUtil.corrigirContrasteTextoButton(this, btnEntrar);
		btnEntrar.setOnClickListener(v -> entrarComSenha());
		findViewById(R.id.txtEsqueceuSenha).setOnClickListener(v -> abrirEsqueceuSenha());

		loginService = new LoginPassageiroService(this, new ICallback() {
			@Override
			public void callback(String erro, Serializable resposta) {
				tratarLogin(erro, (LoginObj) resposta);
			}
		});

		// O campo de login comeca com o ultimo login usado
		LoginEmailFragment.atualizarLogin(this);
		exibirEtapa(BoasVindasFragment.newInstance(), 0);
	}

	@Override
	protected void onDestroy() {
		pararSms();
		super.onDestroy();
	}

	/**
	 * Botao "comecar" das boas-vindas: pede a localizacao (uma vez), depois a cidade e o login.
	 */
	public void avancarTelaLogin() {
		if (!perguntouLocalizacao && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			PermissaoLocalizacaoFragment permissao = new PermissaoLocalizacaoFragment();
			permissao.setOnOpcaoSelecionadaCallback(permitir -> {
				perguntouLocalizacao = true;
				if (permitir) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCALIZACAO);
				} else {
					avancarTelaLogin();
				}
			});
			exibirEtapa(permissao, R.string.login_titulo_localizacao);
			return;
		}
		obterCidades();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permitida ou nao, o login segue
		if (requestCode == REQUEST_LOCALIZACAO) {
			avancarTelaLogin();
		}
	}

	/**
	 * Com cidades de mais de uma bandeira o passageiro escolhe a sua; com uma so, ela vale; sem
	 * resposta, fica a bandeira ja salva.
	 */
	private void obterCidades() {
		ObterCidadesBandeiraService service = new ObterCidadesBandeiraService(this, new ICallback() {
			@Override
			public void callback(String erro, Serializable resposta) {
				ObterCidadesBandeiraObj obj = (ObterCidadesBandeiraObj) resposta;
				ObterCidadesBandeiraObj.CidadeBandeira[] cidades = obj != null && obj.isSuccess() ? obj.getResponse() : null;
				Set<Integer> bandeiras = new HashSet<>();
				if (cidades != null) {
					for (ObterCidadesBandeiraObj.CidadeBandeira cidade : cidades) {
						bandeiras.add(cidade.getBandeira_id());
					}
				}
				if (bandeiras.size() > 1) {
					exibirCidades(cidades);
				} else {
					if (bandeiras.size() == 1) {
						salvarBandeira(cidades[0].getBandeira_id());
					}
					exibirLoginEmail();
				}
			}
		});
		if (!service.enviar(new ObterCidadesBandeiraObj())) {
			exibirLoginEmail();
		}
	}

	private void exibirCidades(ObterCidadesBandeiraObj.CidadeBandeira[] cidades) {
		SelecaoCidadeFragment selecaoCidade = new SelecaoCidadeFragment();
		selecaoCidade.setCidades(cidades);
		selecaoCidade.setOnCidadeSelecionadaCallback(bandeiraId -> {
			salvarBandeira(bandeiraId);
			exibirLoginEmail();
		});
		exibirEtapa(selecaoCidade, R.string.login_titulo_cidade);
	}

	private void salvarBandeira(int bandeiraId) {
		ClienteSetupObj cliObj = ClienteSetupObj.carregar(this);
		cliObj.setBandeiraConfiguracaoId(String.valueOf(bandeiraId));
		cliObj.salvar(this);
	}

	private void exibirLoginEmail() {
		LoginEmailFragment loginEmail = LoginEmailFragment.newInstance();
		loginEmail.setCallbacks(this::onBackPressed, this::tratarProximaEtapa, this::exibirAvisoFacebook,
				() -> ManagerUtil.hideSoftKeyboard(this));
		exibirEtapa(loginEmail, 0);
	}

	/**
	 * Resposta do VerificarLogin (TipoLoginEnum). Etapa null: o fragment ja mostrou o erro.
	 */
	private void tratarProximaEtapa(String proximaEtapa, String login) {
		if (proximaEtapa == null) return;
		this.login = login;
		boolean telefone = Util.isTelefoneComMascara(login);

		if (TipoLoginEnum.isCadastro(proximaEtapa)) {
			abrirCadastro(telefone);
		} else if (TipoLoginEnum.isFacebook(proximaEtapa)) {
			exibirAvisoFacebook(login);
		} else if (TipoLoginEnum.isSms(proximaEtapa) && telefone) {
			exibirValidacaoSms();
		} else {
			// Senha, ou SMS pedido para um e-mail (o codigo vai para um telefone)
			exibirSenha();
		}
	}

	/**
	 * Cadastro: os termos vigentes da bandeira primeiro; aceitos, a tela de termos abre o
	 * CadastroActivity com o login ja digitado.
	 */
	private void abrirCadastro(final boolean telefone) {
		ObterTermoAtualService service = new ObterTermoAtualService(this, new ICallback() {
			@Override
			public void callback(String erro, Serializable resposta) {
				ObterTermoAtualObj termos = (ObterTermoAtualObj) resposta;
				if (termos == null || !termos.isSuccess() || termos.getResponse() == null) {
					Util.showMessageAviso(LoginActivity.this, R.string.legal_indisponivel);
					return;
				}
				TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPoliticaPeloLogin(LoginActivity.this, termos.getResponse(),
						telefone ? CadastroActivity.EXTRA_TELEFONE : CadastroActivity.EXTRA_EMAIL, login);
			}
		});
		ObterTermoAtualObj obj = new ObterTermoAtualObj();
		obj.setBandeira_id(ClienteSetupObj.carregar(this).getBandeiraConfiguracaoId());
		if (!service.enviar(obj)) {
			Util.showMessageAviso(this, R.string.internetNOK);
		}
	}

	/**
	 * Sem o SDK do Facebook nao ha token para o login20: o aviso oferece criar uma senha (pelo
	 * esqueci a senha) em vez de continuar com o Facebook.
	 */
	private void exibirAvisoFacebook(final String login) {
		this.login = login;
		ModalBottomSheet.showAvisoFacebook(this, getString(R.string.login_facebook_titulo), getString(R.string.login_facebook_indisponivel),
				View.GONE, View.VISIBLE, View.VISIBLE, null, null,
				getString(R.string.login_criar_senha), this::abrirEsqueceuSenha, true, null, null);
	}

	private void exibirValidacaoSms() {
		ValidacaoSmsFragment validacaoSms = ValidacaoSmsFragment.newInstance(login);
		validacaoSms.setCallbacks(this::exibirSenha, (codigo, txmSmsToken) -> entrar(null, codigo, txmSmsToken));
		exibirEtapa(validacaoSms, 0);
	}

	private void exibirSenha() {
		exibirEtapa(null, R.string.login_titulo_senha);
		txtLoginSenha.setText(login);
		edtSenha.setText("");
		txtFieldSenha.setError(null);
		edtSenha.requestFocus();
	}

	private void entrarComSenha() {
		String senha = edtSenha.getText() == null ? "" : edtSenha.getText().toString();
		if (Util.ehVazio(senha)) {
			txtFieldSenha.setError(getString(R.string.campo_nao_pode_ser_vazio));
			return;
		}
		txtFieldSenha.setError(null);
		ManagerUtil.hideSoftKeyboard(this);
		entrar(senha, null, null);
	}

	/**
	 * login20 com a senha, ou com o codigo SMS e o token que o servico de SMS devolveu.
	 */
	private void entrar(String senha, String smsCode, String txmSmsToken) {
		LoginObj obj = new LoginObj();
		obj.setUser_id(FcmConfigObj.carregar(this).getToken());
		obj.setTipoLogin(Util.isTelefoneComMascara(login) ? "T" : "E");
		obj.setLogin(login);
		obj.setSenha(senha);
		obj.setSmsCode(smsCode);
		obj.setTxmSmsToken(txmSmsToken);
		if (!loginService.enviar(obj)) {
			Util.showMessageAviso(this, R.string.internetNOK);
		}
	}

	private void tratarLogin(String erro, LoginObj resposta) {
		if (isFinishing()) return;
		if (resposta != null && resposta.isSuccess() && resposta.getResponse() != null) {
			ClienteSetupObj.carregar(this).carregarFromLoginJson(this, resposta.getResponse());
			Intent intent = new Intent(this, MainPassageiroActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			return;
		}
		// Recusa: o servico ja mostrou a mensagem do servidor; falha de conexao vem em erro
		if (!Util.ehVazio(erro)) {
			Util.showMessageAviso(this, erro);
		}
		if (etapaAtual instanceof ValidacaoSmsFragment) {
			((ValidacaoSmsFragment) etapaAtual).esvaziarInputs();
		}
	}

	private void abrirEsqueceuSenha() {
		Intent intent = new Intent(this, EsqueceuSenhaActivity.class);
		if (Util.ehEmailValido(login)) {
			intent.putExtra(EsqueceuSenhaActivity.EMAIL_ESQUECEU_SENHA, login);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	/**
	 * Troca a etapa. titulo (0 = nenhum) vai antes do fragment, que pode trocar o seu.
	 */
	private void exibirEtapa(Fragment etapa, int titulo) {
		pararSms();
		if (titulo != 0) {
			layModalTitle.setText(titulo);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (etapa != null) {
			transaction.replace(R.id.layFragmentLogin, etapa);
		} else if (etapaAtual != null) {
			transaction.remove(etapaAtual);
		}
		transaction.commitNowAllowingStateLoss();
		etapaAtual = etapa;
		laySenha.setVisibility(etapa == null ? View.VISIBLE : View.GONE);
		layHeaderLogin.setVisibility(etapa instanceof BoasVindasFragment ? View.GONE : View.VISIBLE);
	}

	// O fragment do SMS nao solta o receiver sozinho
	private void pararSms() {
		if (etapaAtual instanceof ValidacaoSmsFragment) {
			((ValidacaoSmsFragment) etapaAtual).removerSmsBroadcastReceiver();
		}
	}

	/**
	 * Senha e SMS voltam ao login; login, cidade e permissao voltam as boas-vindas; das
	 * boas-vindas, sai.
	 */
	@Override
	public void onBackPressed() {
		if (etapaAtual == null || etapaAtual instanceof ValidacaoSmsFragment) {
			exibirLoginEmail();
		} else if (!(etapaAtual instanceof BoasVindasFragment)) {
			exibirEtapa(BoasVindasFragment.newInstance(), 0);
		} else {
			super.onBackPressed();
		}
	}
}
