/*
 * Collects and submits a new passenger's sign-up in stages. onCreate wires the form, prefills the
 * login from the extras and starts the requests for the brand's field rules (into configuracao)
 * and the list of states (into spnUf); each state choice then fetches that state's cities into
 * spnCidade. cadastrar runs validarCampos and then asks VerificarCamposCadastroService whether
 * e-mail, phone and CPF are free. On success it swaps the form for a ValidacaoSmsFragment whose
 * confirmation calls enviarCadastro with the SMS code and token. tratarCadastro stores the
 * returned client and opens MainPassageiroActivity as a fresh task, and server errors from both
 * requests go through exibirErros.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calnovan.PhoneTextWatcher;
import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.SexoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.CidadeObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ConfiguracaoCadastroObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.cyverex.passenger.drivermachine.obj.json.UFObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.cyverex.passenger.drivermachine.obj.json.VerificarCamposCadastroObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.CidadeService;
import br.com.cyverex.passenger.drivermachine.servico.ConfiguracaoCadastroService;
import br.com.cyverex.passenger.drivermachine.servico.TratarPassageiroService;
import br.com.cyverex.passenger.drivermachine.servico.UFService;
import br.com.cyverex.passenger.drivermachine.servico.VerificarCamposCadastroService;
import br.com.cyverex.passenger.drivermachine.util.IdentifierUtil;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Cadastro do passageiro, aberto pela tela de termos depois do aceite (extras TERMOS_USO_ID,
 * POLITICA_PRIVACIDADE_ID e o login digitado em EXTRA_EMAIL ou EXTRA_TELEFONE). Os campos sao
 * conferidos aqui e no servidor; o telefone e confirmado por SMS antes do envio, e o cadastro feito
 * ja entra no app.
 */
public class CadastroActivity extends BaseFragmentActivity {

	/**
	 * Extras carrying the login typed before the terms screen; onCreate copies them into the
	 * e-mail and phone fields.
	 */
	public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
	public static final String EXTRA_TELEFONE = "EXTRA_TELEFONE";
	/**
	 * Sent as op in the sign-up request.
	 */
	private static final String OP_CADASTRO = "I"; // inclusao
	/**
	 * Fallback used when the brand configuration is missing or gives a minimum of 0 or less.
	 */
	private static final int TAMANHO_MINIMO_SENHA = 6;

	private TextView layModalTitle;
	private View layScrollCadastro;
	private View layValidacaoSms;
	private EditText edtNome, edtEmail, edtTelefone, edtCpf, edtGenero, edtSenha, edtConfirmarSenha;
	private TextInputLayout txtFieldNome, txtFieldEmail, txtFieldTelefone, txtFieldCpf, txtFieldGenero, txtFieldSenha, txtFieldConfirmarSenha;
	/**
	 * Both spinners keep a placeholder at position 0, so item i of ufs or cidades sits at position
	 * i + 1.
	 */
	private Spinner spnUf, spnCidade;
	/** Campo de cada nome que o servidor usa em validationErrors. */
	private final Map<String, TextInputLayout> campos = new HashMap<>();

	private ClienteSetupObj cliObj;
	/**
	 * Stays null until the configuration request succeeds; while it is null, e-mail, CPF and
	 * gender are optional and the password minimum is TAMANHO_MINIMO_SENHA.
	 */
	private ConfiguracaoCadastroObj.ConfiguracaoCadastroJson configuracao;
	/**
	 * Filled from the state and city replies; cidades is reset to null whenever the state changes.
	 */
	private UFObj.UFJson[] ufs;
	private CidadeObj.CidadeJson[] cidades;
	/**
	 * Gender code from the bottom sheet; it stays null until the user picks one and is sent as it
	 * is.
	 */
	private String sexo;
	/**
	 * Non-null only while the SMS step is showing.
	 */
	private ValidacaoSmsFragment validacaoSms;
	private VerificarCamposCadastroService verificarCamposService;
	private TratarPassageiroService cadastroService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cadastro);
		cliObj = ClienteSetupObj.carregar(this);

		layModalTitle = findViewById(R.id.layModalTitle);
		layScrollCadastro = findViewById(R.id.layScrollCadastro);
		layValidacaoSms = findViewById(R.id.layValidacaoSms);
		edtNome = findViewById(R.id.edtNome);
		edtEmail = findViewById(R.id.edtEmail);
		edtTelefone = findViewById(R.id.edtTelefone);
		edtCpf = findViewById(R.id.edtCpf);
		edtGenero = findViewById(R.id.edtGenero);
		edtSenha = findViewById(R.id.edtSenha);
		edtConfirmarSenha = findViewById(R.id.edtConfirmarSenha);
		txtFieldNome = findViewById(R.id.txtFieldNome);
		txtFieldEmail = findViewById(R.id.txtFieldEmail);
		txtFieldTelefone = findViewById(R.id.txtFieldTelefone);
		txtFieldCpf = findViewById(R.id.txtFieldCpf);
		txtFieldGenero = findViewById(R.id.txtFieldGenero);
		txtFieldSenha = findViewById(R.id.txtFieldSenha);
		txtFieldConfirmarSenha = findViewById(R.id.txtFieldConfirmarSenha);
		spnUf = findViewById(R.id.spnUf);
		spnCidade = findViewById(R.id.spnCidade);
		// Keys are the field names the server uses in validationErrors; the confirmation field is
		// left out and cleared separately in validarCampos.
		campos.put("nome", txtFieldNome);
		campos.put("email", txtFieldEmail);
		campos.put("telefone", txtFieldTelefone);
		campos.put("cpf", txtFieldCpf);
		campos.put("sexo", txtFieldGenero);
		campos.put("senha", txtFieldSenha);

		findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
		Button btnCadastrar = findViewById(R.id.btnCadastrar);
		StyleUtil.corrigirContrasteTextoButton(this, btnCadastrar);
		btnCadastrar.setOnClickListener(v -> cadastrar());

		// O login digitado antes dos termos
		edtTelefone.addTextChangedListener(new PhoneTextWatcher(edtTelefone, Util.getCustomFontMedium(this), Util.getCustomFontBold(this)));
		edtEmail.setText(getIntent().getStringExtra(EXTRA_EMAIL));
		edtTelefone.setText(getIntent().getStringExtra(EXTRA_TELEFONE));

		// The sheet opens with the current choice; picking one stores the code, shows its display
		// name and clears any pending error.
		edtGenero.setOnClickListener(v -> new SelecaoGeneroBottomSheet(getString(R.string.cadastro_genero_titulo), null, true, sexo, genero -> {
			sexo = genero;
			edtGenero.setText(SexoEnum.getNome(this, genero));
			txtFieldGenero.setError(null);
		}, null).show(getSupportFragmentManager(), "genero"));

		spnUf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Fires for every selection, including the placeholder, so choosing position 0
				// empties the city list.
				carregarCidades(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A successful availability check moves on to SMS confirmation; a failed or missing reply
		// shows its errors on the form.
		verificarCamposService = new VerificarCamposCadastroService(this, (erro, resposta) -> {
			VerificarCamposCadastroObj retorno = (VerificarCamposCadastroObj) resposta;
			if (retorno != null && retorno.isSuccess()) {
				exibirValidacaoSms();
			} else {
				exibirErros(erro, retorno);
			}
		});
		cadastroService = new TratarPassageiroService(this, (erro, resposta) -> tratarCadastro(erro, (TratarPassageiroObj) resposta));

		// Campos exigidos pela bandeira; sem resposta, so nome, telefone e senha
		ConfiguracaoCadastroObj configuracaoObj = new ConfiguracaoCadastroObj();
		configuracaoObj.setBandeiraId(cliObj.getBandeiraConfiguracaoId());
		// A failed configuration request leaves configuracao null, so the minimal rules apply.
		new ConfiguracaoCadastroService(this, (erro, resposta) -> {
			ConfiguracaoCadastroObj retorno = (ConfiguracaoCadastroObj) resposta;
			if (retorno != null && retorno.isSuccess()) {
				configuracao = retorno.getResponse();
			}
		}).enviar(configuracaoObj);

		// Until a state is chosen, the city spinner holds only the placeholder.
		preencher(spnCidade, new String[0]);
		new UFService(this, (erro, resposta) -> {
			UFObj retorno = (UFObj) resposta;
			// On any failure the state spinner is left as it was.
			if (retorno == null || !retorno.isSuccess() || retorno.getResponse() == null) return;
			ufs = retorno.getResponse();
			String[] nomes = new String[ufs.length];
			for (int i = 0; i < ufs.length; i++) {
				nomes[i] = ufs[i].getNome();
			}
			preencher(spnUf, nomes);
		}).enviar(new UFObj());
	}

	@Override
	protected void onDestroy() {
		// The SMS fragment's receiver is removed if the screen is destroyed while that step is
		// open.
		if (validacaoSms != null) {
			validacaoSms.removerSmsBroadcastReceiver();
		}
		super.onDestroy();
	}

	/** Posicao 0 e "Selecione". */
	private void preencher(Spinner spinner, String[] nomes) {
		// Example: names {"A","B"} become {placeholder, "A", "B"}, so position 2 maps back to
		// names index 1.
		String[] itens = new String[nomes.length + 1];
		itens[0] = getString(R.string.cadastro_selecione);
		System.arraycopy(nomes, 0, itens, 1, nomes.length);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, itens);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	private void carregarCidades(int posicaoUf) {
		// The old list is dropped first, so enviarCadastro never pairs a city position with the
		// wrong state while the new reply is pending.
		cidades = null;
		preencher(spnCidade, new String[0]);
		// The placeholder, or states not loaded yet, leaves nothing to fetch.
		if (posicaoUf <= 0 || ufs == null) return;

		CidadeObj cidadeObj = new CidadeObj();
		cidadeObj.setUf_id(ufs[posicaoUf - 1].getId());
		new CidadeService(this, (erro, resposta) -> {
			CidadeObj retorno = (CidadeObj) resposta;
			// A reply for a state no longer selected is dropped; picking position 3 and then 5
			// before the first reply arrives keeps only the list for 5.
			if (spnUf.getSelectedItemPosition() != posicaoUf) return;
			if (retorno == null || !retorno.isSuccess() || retorno.getResponse() == null) return;
			cidades = retorno.getResponse();
			String[] nomes = new String[cidades.length];
			for (int i = 0; i < cidades.length; i++) {
				nomes[i] = cidades[i].getNome();
			}
			preencher(spnCidade, nomes);
		}).enviar(cidadeObj);
	}

	/**
	 * Confere os campos aqui, depois e-mail, telefone e CPF no servidor; livres, vem o SMS.
	 */
	private void cadastrar() {
		if (!validarCampos()) return;
		ManagerUtil.hideSoftKeyboard(this);

		VerificarCamposCadastroObj obj = new VerificarCamposCadastroObj();
		obj.setEmail(nuloSeVazio(texto(edtEmail)));
		obj.setTelefone(Util.sanitizaNumeroTelefone(texto(edtTelefone)));
		// CPF goes through the same sanitizing as the phone and is sent as null when empty.
		obj.setCpf(nuloSeVazio(Util.sanitizaNumeroTelefone(texto(edtCpf))));
		if (!verificarCamposService.enviar(obj)) {
			Util.showMessageAviso(this, R.string.internetNOK);
		}
	}

	private boolean validarCampos() {
		// All errors are cleared first, so only the current round's problems show.
		for (TextInputLayout campo : campos.values()) {
			campo.setError(null);
		}
		txtFieldConfirmarSenha.setError(null);

		String vazio = getString(R.string.campo_nao_pode_ser_vazio);
		boolean ok = true;
		if (Util.ehVazio(texto(edtNome))) {
			// Each failed check sets its field's error and turns ok false, and checking continues,
			// so the user sees every problem at once.
			ok = erro(txtFieldNome, vazio);
		}
		String email = texto(edtEmail);
		// A filled e-mail must be well formed, while an empty one is an error only when the
		// configuration demands it; CPF below follows the same pattern.
		if (!Util.ehVazio(email) && !Util.ehEmailValido(email)) {
			ok = erro(txtFieldEmail, getString(R.string.cadastro_email_invalido));
		} else if (Util.ehVazio(email) && configuracao != null && configuracao.isExigir_email()) {
			ok = erro(txtFieldEmail, vazio);
		}
		String telefone = texto(edtTelefone);
		if (Util.ehVazio(telefone)) {
			ok = erro(txtFieldTelefone, vazio);
		} else if (!Util.validarTelefoneFormatado(telefone)) {
			ok = erro(txtFieldTelefone, getString(R.string.cadastro_telefone_invalido));
		}
		String cpf = Util.sanitizaNumeroTelefone(texto(edtCpf));
		if (!cpf.isEmpty() && !IdentifierUtil.validaCPF(cpf)) {
			ok = erro(txtFieldCpf, getString(R.string.cadastro_cpf_invalido));
		} else if (cpf.isEmpty() && configuracao != null && configuracao.isExigir_cpf()) {
			ok = erro(txtFieldCpf, vazio);
		}
		if (sexo == null && configuracao != null && configuracao.isExigir_sexo()) {
			ok = erro(txtFieldGenero, vazio);
		}
		// The password is not trimmed, so spaces count toward its length.
		String senha = Util.getSafeString(edtSenha.getText());
		// Example: a configured minimum of 8 rejects a six-character password with the message for
		// 8, and a configured 0 falls back to 6.
		int minimo = configuracao != null && configuracao.getTamanho_minimo_senha() > 0 ? configuracao.getTamanho_minimo_senha() : TAMANHO_MINIMO_SENHA;
		if (senha.length() < minimo) {
			ok = erro(txtFieldSenha, getString(R.string.cadastro_senha_minimo, minimo));
		} else if (!senha.equals(Util.getSafeString(edtConfirmarSenha.getText()))) {
			ok = erro(txtFieldConfirmarSenha, getString(R.string.senhasnaoconferem));
		}
		return ok;
	}

	/**
	 * Returns false, so a check can mark the field and fail in one assignment.
	 */
	private boolean erro(TextInputLayout campo, String mensagem) {
		campo.setError(mensagem);
		return false;
	}

	/**
	 * Erros de campo vao para o campo; os demais (e a falta de resposta) num aviso.
	 */
	private void exibirErros(String erro, DefaultObj retorno) {
		// Starts from the service's error text, or a generic message when that is empty.
		String aviso = Util.ehVazio(erro) ? getString(R.string.erroinesperado) : erro;
		if (retorno != null && !Util.ehVazio(retorno.getValidationErrors())) {
			// With field errors present, the generic notice is dropped; only an error whose field
			// is not in campos becomes the notice, and if several are unmapped the last one wins.
			aviso = null;
			for (ValidationErrors validationError : retorno.getValidationErrors()) {
				TextInputLayout campo = campos.get(validationError.getField());
				if (campo != null) {
					campo.setError(validationError.getMessage());
				} else {
					aviso = validationError.getMessage();
				}
			}
		}
		if (aviso != null) {
			Util.showMessageAviso(this, aviso);
		}
	}

	private void exibirValidacaoSms() {
		validacaoSms = ValidacaoSmsFragment.newInstance(texto(edtTelefone));
		validacaoSms.setCallbacks(null, this::enviarCadastro);
		layScrollCadastro.setVisibility(View.GONE);
		layValidacaoSms.setVisibility(View.VISIBLE);
		// Committed synchronously, so the fragment's view exists when getView is read next.
		getSupportFragmentManager().beginTransaction().replace(R.id.layValidacaoSms, validacaoSms).commitNowAllowingStateLoss();
		// Sem cadastro ainda nao ha senha com que entrar
		View view = validacaoSms.getView();
		if (view != null) {
			view.findViewById(R.id.btnEntrarComSenha).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns at once when no SMS step is open; otherwise the receiver goes before the fragment,
	 * and the form and its title come back.
	 */
	private void fecharValidacaoSms() {
		if (validacaoSms == null) return;
		validacaoSms.removerSmsBroadcastReceiver();
		getSupportFragmentManager().beginTransaction().remove(validacaoSms).commitNowAllowingStateLoss();
		validacaoSms = null;
		layValidacaoSms.setVisibility(View.GONE);
		layScrollCadastro.setVisibility(View.VISIBLE);
		layModalTitle.setText(R.string.cadastro_titulo);
	}

	/**
	 * Telefone confirmado: o codigo e o token do servico de SMS vao com o cadastro.
	 */
	private void enviarCadastro(String smsCode, String txmSmsToken) {
		// Both ids come from the terms screen's extras; either one being present sets
		// termo_enviado to "S", and neither gives "N".
		String termosUsoId = getIntent().getStringExtra("TERMOS_USO_ID");
		String politicaPrivacidadeId = getIntent().getStringExtra("POLITICA_PRIVACIDADE_ID");

		TratarPassageiroObj obj = new TratarPassageiroObj();
		obj.setOp(OP_CADASTRO);
		obj.setUser_id(FcmConfigObj.carregar(this).getToken());
		obj.setSmsCode(smsCode);
		obj.setTxm_sms_token(txmSmsToken);
		obj.setBandeiraId(cliObj.getBandeiraConfiguracaoId());
		obj.setTermos_uso_id(termosUsoId);
		obj.setPolitica_privacidade_id(politicaPrivacidadeId);
		obj.setTermo_enviado(termosUsoId != null || politicaPrivacidadeId != null ? "S" : "N");
		obj.setNome(texto(edtNome));
		obj.setEmail(nuloSeVazio(texto(edtEmail)));
		obj.setTelefone(Util.sanitizaNumeroTelefone(texto(edtTelefone)));
		obj.setCpf(nuloSeVazio(Util.sanitizaNumeroTelefone(texto(edtCpf))));
		obj.setSexo(sexo);
		obj.setSenha(Util.getSafeString(edtSenha.getText()));
		// The placeholder or an unloaded list sends a null id; otherwise position p maps to index
		// p - 1.
		int uf = spnUf.getSelectedItemPosition(), cidade = spnCidade.getSelectedItemPosition();
		obj.setUf_id(uf > 0 && ufs != null ? ufs[uf - 1].getId() : null);
		obj.setCidade_id(cidade > 0 && cidades != null ? cidades[cidade - 1].getId() : null);
		// false from enviar means the request was not sent.
		if (!cadastroService.enviar(obj)) {
			Util.showMessageAviso(this, R.string.internetNOK);
		}
	}

	private void tratarCadastro(String erro, TratarPassageiroObj retorno) {
		// Ignores replies that arrive after the screen began finishing.
		if (isFinishing()) return;
		// Closed on every reply, so a rejected sign-up returns to the form with the data still
		// filled in.
		fecharValidacaoSms();
		if (retorno != null && retorno.isSuccess() && retorno.getResponse() != null) {
			cliObj.carregarFromLoginJson(this, retorno.getResponse());
			Intent intent = new Intent(this, MainPassageiroActivity.class);
			// NEW_TASK with CLEAR_TASK empties the back stack, so back from the main screen cannot
			// return to sign-up or the terms.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			exibirErros(erro, retorno);
		}
	}

	private static String texto(EditText editText) {
		return Util.getSafeString(editText.getText()).trim();
	}

	/**
	 * Turns blank optional values into null before they are sent.
	 */
	private static String nuloSeVazio(String texto) {
		return Util.ehVazio(texto) ? null : texto;
	}

	@Override
	public void onBackPressed() {
		// Back during the SMS step returns to the form instead of leaving the screen.
		if (validacaoSms != null) {
			fecharValidacaoSms();
			return;
		}
		finish();
		// Aberta deslizando para a esquerda, sai para a direita
		if (getIntent().getBooleanExtra("USAR_ANIMACAO_SLIDE_LEFT", false)) {
			overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
		}
	}
}
