/*
 * Lets a logged-in passenger edit name, e-mail and phone. onCreate prefills the form from the
 * stored ClienteSetupObj. salvar validates the form and then either sends it at once or, when the
 * phone digits differ from the stored ones, swaps the form for a ValidacaoSmsFragment whose
 * confirmation calls enviar with the SMS code and token. The single AtualizarDadosPessoaisService
 * built in onCreate hands its replies to tratarResposta, which closes the SMS step, stores the
 * returned client and finishes after a notice. A non-null validacaoSms marks the SMS step as open,
 * and fecharValidacaoSms and onBackPressed rely on that.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.calnovan.PhoneTextWatcher;
import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.AtualizarDadosPessoaisService;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Altera nome, e-mail e telefone do passageiro. Telefone novo passa antes pela confirmacao por SMS
 * (ValidacaoSmsFragment), e o codigo e o token vao junto com os dados. O cliente que volta fica em
 * ClienteSetupObj.
 */
public class AlterarDadosPessoaisActivity extends BaseFragmentActivity {

    /**
     * Loaded once in onCreate; it supplies the prefilled values and the stored phone that salvar
     * compares against, and on success it receives the server's reply.
     */
    private ClienteSetupObj cliObj;
    private TextView layModalTitle;
    private TextInputLayout txtFieldNome, txtFieldEmail, txtFieldTelefone;
    private EditText edtNome, edtEmail, edtTelefone;
    private View layFormulario, layValidacaoSms;
    /**
     * Non-null only while the SMS step is on screen; onBackPressed and fecharValidacaoSms use it
     * to tell which view is showing.
     */
    private ValidacaoSmsFragment validacaoSms;
    private AtualizarDadosPessoaisService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alterar_dados_pessoais);
        cliObj = ClienteSetupObj.carregar(this);

        layModalTitle = findViewById(R.id.layModalTitle);
        layModalTitle.setText(R.string.dadospessoais);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        layFormulario = findViewById(R.id.layFormulario);
        layValidacaoSms = findViewById(R.id.layValidacaoSms);
        txtFieldNome = findViewById(R.id.txtFieldNome);
        txtFieldEmail = findViewById(R.id.txtFieldEmail);
        txtFieldTelefone = findViewById(R.id.txtFieldTelefone);
        edtNome = findViewById(R.id.edtNome);
        edtEmail = findViewById(R.id.edtEmail);
        edtTelefone = findViewById(R.id.edtTelefone);
        edtTelefone.addTextChangedListener(new PhoneTextWatcher(edtTelefone, Util.getCustomFontMedium(this), Util.getCustomFontBold(this)));

        edtNome.setText(cliObj.getNome());
        edtEmail.setText(cliObj.getEmail());
        edtTelefone.setText(cliObj.getTelefone());

        Button btnSalvar = findViewById(R.id.btnSalvar);
        StyleUtil.drawThemeColoredButton(this, btnSalvar);
        btnSalvar.setOnClickListener(v -> salvar());

        // The error text is ignored and the reply is cast and handed over, so a null or failed
        // reply only closes the SMS step in tratarResposta.
        service = new AtualizarDadosPessoaisService(this, (erro, resposta) -> tratarResposta((TratarPassageiroObj) resposta));
    }

    private static String texto(EditText editText) {
        return Util.getSafeString(editText.getText()).trim();
    }

    /**
     * Leading zeros are dropped after sanitizing, so a stored number and a typed one that differ
     * only by a leading 0 count as the same phone and skip the SMS step.
     */
    private static String digitos(String telefone) {
        return Util.sanitizaNumeroTelefone(telefone).replaceFirst("^0+", "");
    }

    /**
     * Sets or clears the field's error in one call and returns the check, so the caller can
     * combine several results.
     */
    private boolean validar(TextInputLayout campo, boolean valido, int erro) {
        campo.setError(valido ? null : getString(erro));
        return valido;
    }

    private void salvar() {
        Util.hideKeyboard(edtNome);
        String email = texto(edtEmail);
        // The non-short-circuit & runs all three checks, so every invalid field shows its error at
        // once instead of only the first; an empty e-mail passes.
        boolean ok = validar(txtFieldNome, !texto(edtNome).isEmpty(), R.string.campo_nao_pode_ser_vazio)
                & validar(txtFieldEmail, email.isEmpty() || Util.ehEmailValido(email), R.string.cadastro_email_invalido)
                & validar(txtFieldTelefone, Util.validarTelefoneFormatado(texto(edtTelefone)), R.string.cadastro_telefone_invalido);
        if (!ok) {
            return;
        }
        // Telefone novo: confirmar por SMS antes de enviar
        if (digitos(texto(edtTelefone)).equals(digitos(cliObj.getTelefone()))) {
            enviar(null, null);
        } else {
            exibirValidacaoSms();
        }
    }

    private void exibirValidacaoSms() {
        validacaoSms = ValidacaoSmsFragment.newInstance(texto(edtTelefone));
        validacaoSms.setCallbacks(null, this::enviar);
        layFormulario.setVisibility(View.GONE);
        layValidacaoSms.setVisibility(View.VISIBLE);
        // Committing synchronously creates the fragment's view right away, which is why getView
        // can be read on the next line; the state-loss variant lets it run even after state was
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.layValidacaoSms, validacaoSms).commitNowAllowingStateLoss();
        // Ja logado: nao ha "entrar com senha" aqui
        View view = validacaoSms.getView();
        if (view != null) {
            view.findViewById(R.id.btnEntrarComSenha).setVisibility(View.GONE);
        }
    }

    /**
     * Returns at once when no SMS step is open, so tratarResposta can call it on every reply;
     * otherwise the SMS receiver is removed before the fragment goes.
     */
    private void fecharValidacaoSms() {
        if (validacaoSms == null) return;
        validacaoSms.removerSmsBroadcastReceiver();
        getSupportFragmentManager().beginTransaction().remove(validacaoSms).commitNowAllowingStateLoss();
        validacaoSms = null;
        layValidacaoSms.setVisibility(View.GONE);
        layFormulario.setVisibility(View.VISIBLE);
        layModalTitle.setText(R.string.dadospessoais);
    }

    /**
     * Called with nulls when the phone is unchanged, and with the fragment's code and token after
     * SMS confirmation. The FCM token goes as user_id, an empty e-mail goes as null and the phone
     * is sent sanitized; when enviar reports nothing was sent, a no-connection notice appears.
     */
    private void enviar(String smsCode, String txmSmsToken) {
        TratarPassageiroObj obj = new TratarPassageiroObj();
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setNome(texto(edtNome));
        obj.setEmail(texto(edtEmail).isEmpty() ? null : texto(edtEmail));
        obj.setTelefone(Util.sanitizaNumeroTelefone(texto(edtTelefone)));
        obj.setSmsCode(smsCode);
        obj.setTxm_sms_token(txmSmsToken);
        if (!service.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }

    /**
     * Erros ja aparecem pelo servico; no sucesso os dados novos ficam salvos e a tela fecha.
     */
    private void tratarResposta(TratarPassageiroObj retorno) {
        // A late reply after the screen began finishing must not touch fragments or show dialogs.
        if (isFinishing()) return;
        // Closed on success and failure alike, so a rejected change returns the user to the form
        // with the typed data still there.
        fecharValidacaoSms();
        if (retorno != null && retorno.isSuccess() && retorno.getResponse() != null) {
            cliObj.carregarFromLoginJson(this, retorno.getResponse());
            // The activity finishes from the notice's callback, not immediately.
            Util.showMessageAviso(this, R.string.dados_alterados_sucesso, (m, o) -> finish());
        }
    }

    @Override
    public void onBackPressed() {
        // Back during the SMS step returns to the form instead of leaving the screen.
        if (validacaoSms != null) {
            fecharValidacaoSms();
            return;
        }
        super.onBackPressed();
    }
}
