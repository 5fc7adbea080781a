/*
 * Runs a change-password form with three fields: current password, new password and confirmation.
 * Each field's text watcher and focus handler run a validator that shows or clears an inline error
 * and stores a flag, and configurarBotao enables the save button only when all three flags are
 * true. The validators are chained (current refreshes new, new refreshes confirmation), because
 * each later check compares against an earlier field. Saving sends both passwords through
 * AtualizarSenhaService. Its callback stores the new password locally and returns to the main
 * passenger screen on success, or shows the server's message.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.AtualizarSenhaService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.CheckApp;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;

public class AlterarSenhaActivity extends BaseFragmentActivity {

    /**
     * Per-field validity flags that configurarBotao reads. Each stays false until that field's
     * watcher or focus handler stores a validation result, so the save button can't be enabled
     * before all three fields have been edited.
     */
    private boolean senhaAtualOK;
    private boolean senhaNovaOK;
    private boolean confirmarNovaSenhaOK;
    private TextInputLayout txtFieldSenhaAtual;
    private TextInputEditText edtSenhaAtual;
    private TextInputLayout txtFieldNovaSenha;
    private TextInputEditText edtNovaSenha;
    private TextInputLayout txtFieldConfirmarNovaSenha;
    private TextInputEditText edtConfirmarNovaSenha;
    private Button btnSalvar;
    private AtualizarSenhaService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service answers through this callback with an error message, a response, or both.
        // The handling is posted through the inherited handler so that the notices and view reads
        // happen there rather than in the calling context.
        service = new AtualizarSenhaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null response skips the success path. The error check below still
                        // runs, so a failed call that carries a message shows only that message.
                        if (resposta != null) {
                            if( ((TratarPassageiroObj) resposta).isSuccess() ) {
                                ClienteSetupObj clientSetup = ClienteSetupObj.carregar(AlterarSenhaActivity.this);
                                // The new password is read from the field when the response
                                // arrives, not when the request was sent, and saved into the local
                                // client setup.
                                clientSetup.setSenha(edtNovaSenha.getText().toString());
                                clientSetup.salvar(AlterarSenhaActivity.this);
                                // Navigation waits for the notice's callback; finish() then drops
                                // this screen so back does not return to the form.
                                Util.showMessageAviso(AlterarSenhaActivity.this, R.string.alteracao_sucesso, new ICallback() {
                                    @Override
                                    public void callback(String msgErro, Serializable resposta) {
                                        final Intent intent = new Intent(AlterarSenhaActivity.this, MainPassageiroActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }
                        // This check is independent of the success branch, so a successful
                        // response that also carries a message shows both notices.
                        if ( !Util.ehVazio(msgErro) ) {
                            Util.showMessageAviso(AlterarSenhaActivity.this, msgErro);
                        }
                    }
                });
            }
        });
        // Inflated after the service is created. The callback only touches views when a response
        // comes, and by then inicializarView has bound them.
        setContentView(R.layout.activity_alterar_senha);
        this.inicializarView();
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckApp.setRunning(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
    }

    public void inicializarView() {
        TextView textView = findViewById(R.id.layModalTitle);
        textView.setText(R.string.dadospessoais);

        ImageButton imgBtn = findViewById(R.id.layVoltarModalBtn);
        imgBtn.setOnClickListener(view -> {
            onBackPressed();
        });

        txtFieldSenhaAtual = (TextInputLayout) findViewById(R.id.txtFieldSenhaAtual);
        txtFieldNovaSenha = (TextInputLayout) findViewById(R.id.txtFieldNovaSenha);
        txtFieldConfirmarNovaSenha = (TextInputLayout) findViewById(R.id.txtFieldConfirmarNovaSenha);
        edtSenhaAtual = (TextInputEditText) findViewById(R.id.edtSenhaAtual);
        edtNovaSenha = (TextInputEditText) findViewById(R.id.edtNovaSenha);
        edtConfirmarNovaSenha = (TextInputEditText) findViewById(R.id.edtConfirmarNovaSenha);
        btnSalvar = (Button) findViewById(R.id.btnSalvar);

        // The fields are cleared before any watcher is attached, so this reset triggers no
        // validation, no error is shown and the flags stay false.
        edtSenhaAtual.setText("");
        edtNovaSenha.setText("");
        edtConfirmarNovaSenha.setText("");

        // The end icon is forced visible, tinted and made fully opaque (alpha 255). The same three
        // steps repeat for the other two fields.
        txtFieldSenhaAtual.setEndIconVisible(true);
        txtFieldSenhaAtual.getEndIconDrawable().setTint(getResources().getColor(R.color.outlinebox_material_input_field_end_icon_color));
        txtFieldSenhaAtual.getEndIconDrawable().setAlpha(255);

        edtSenhaAtual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit revalidates, which sets or clears the inline error, and then
                // recomputes the button.
                senhaAtualOK = validarSenhaAtual();
                configurarBotao();
            }
        });
        edtSenhaAtual.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving this field only recomputes the button from the stored flag, while the
                // other two fields revalidate first. Gaining focus hides any error shown.
                if (!hasFocus) {
                    configurarBotao();
                    Util.hideKeyboard(view);
                } else {
                    txtFieldSenhaAtual.setErrorEnabled(false);
                }
            }
        });

        txtFieldNovaSenha.setEndIconVisible(true);
        txtFieldNovaSenha.getEndIconDrawable().setTint(getResources().getColor(R.color.outlinebox_material_input_field_end_icon_color));
        txtFieldNovaSenha.getEndIconDrawable().setAlpha(255);

        edtNovaSenha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                senhaNovaOK = validarSenhaNova();
                configurarBotao();
            }
        });
        edtNovaSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    senhaNovaOK = validarSenhaNova();
                    configurarBotao();
                    Util.hideKeyboard(view);
                } else {
                    txtFieldNovaSenha.setErrorEnabled(false);
                }
            }
        });

        txtFieldConfirmarNovaSenha.setEndIconVisible(true);
        txtFieldConfirmarNovaSenha.getEndIconDrawable().setTint(getResources().getColor(R.color.outlinebox_material_input_field_end_icon_color));
        txtFieldConfirmarNovaSenha.getEndIconDrawable().setAlpha(255);

        edtConfirmarNovaSenha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                confirmarNovaSenhaOK = validarConfirmarNovaSenha();
                configurarBotao();
            }
        });
        edtConfirmarNovaSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    confirmarNovaSenhaOK = validarConfirmarNovaSenha();
                    configurarBotao();
                    Util.hideKeyboard(view);
                } else {
                    txtFieldConfirmarNovaSenha.setErrorEnabled(false);
                }
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three validators rerun here so each field shows its own error. If any fails,
                // the button is switched off instead of sending.
                if (validarSenhaAtual() && validarSenhaNova() && validarConfirmarNovaSenha()) {
                    chamarServico();
                } else {
                    btnSalvar.setEnabled(false);
                }
            }
        });
    }

    /**
     * Empty input fails with an inline error. Otherwise the new password is revalidated when it
     * has text, because that check rejects a new password equal to this one.
     */
    private boolean validarSenhaAtual() {
        String senha = edtSenhaAtual.getText().toString();

        if (Util.ehVazio(senha)) {
            txtFieldSenhaAtual.setError(getText(R.string.campo_nao_pode_ser_vazio));
            return false;
        }

        senha = edtNovaSenha.getText().toString();
        if (!Util.ehVazio(senha)) {
            senhaNovaOK = validarSenhaNova();
        }

        txtFieldSenhaAtual.setErrorEnabled(false);
        return true;
    }

    private boolean validarSenhaNova() {
        String senha = edtNovaSenha.getText().toString();

        if (Util.ehVazio(senha)) {
            txtFieldNovaSenha.setError(getText(R.string.campo_nao_pode_ser_vazio));
            return false;
        }
        // The minimum length is three characters: "ab" fails here, while "abc" passes on to the
        // equality check.
        if (senha.length() < 3) {
            txtFieldNovaSenha.setError(getText(R.string.senha_tamanho_minimo));
            return false;
        }

        // Compares against the raw current-password text, so editing either field can flip this
        // result.
        if (senha.equals(edtSenhaAtual.getText().toString())) {
            txtFieldNovaSenha.setError(getText(R.string.senha_nova_igual_atual));
            return false;
        }

        // The confirmation flag is refreshed only when that field already has text. An empty
        // confirmation gets no error before the user types in it.
        senha = edtConfirmarNovaSenha.getText().toString();
        if (!Util.ehVazio(senha)) {
            confirmarNovaSenhaOK = validarConfirmarNovaSenha();
        }

        txtFieldNovaSenha.setErrorEnabled(false);
        return true;
    }

    private boolean validarConfirmarNovaSenha() {
        String senha = edtConfirmarNovaSenha.getText().toString();

        if (Util.ehVazio(senha)) {
            txtFieldConfirmarNovaSenha.setError(getText(R.string.campo_nao_pode_ser_vazio));
            return false;
        }
        if (senha.length() < 3) {
            txtFieldConfirmarNovaSenha.setError(getText(R.string.senha_tamanho_minimo));
            return false;
        }

        senha = edtNovaSenha.getText().toString();
        // The mismatch check applies only when the new password is non-empty. Example: new "abc"
        // with confirmation "abd" fails here with the mismatch error, while new "abc" with
        // confirmation "abc" passes.
        if (!Util.ehVazio(senha) && !edtConfirmarNovaSenha.getText().toString().equals(senha)) {
            txtFieldConfirmarNovaSenha.setError(getText(R.string.senhasnaoconferem));
            return false;
        }

        txtFieldConfirmarNovaSenha.setErrorEnabled(false);
        return true;
    }

    private void configurarBotao() {
        // Reads the stored flags without revalidating, so the button's state is only as fresh as
        // the last handler that set them.
        btnSalvar.setEnabled(senhaAtualOK && senhaNovaOK && confirmarNovaSenhaOK);
    }

    protected void chamarServico() {
        Util.hideKeyboard(btnSalvar);
        // The request pairs the stored account email as login and the stored FCM token as user id
        // with both passwords. The outcome arrives through the callback set up in onCreate.
        ClienteSetupObj obj = ClienteSetupObj.carregar(this);
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        TratarPassageiroObj tratarPassageiroObj = new TratarPassageiroObj();
        tratarPassageiroObj.setLogin(obj.getEmail());
        tratarPassageiroObj.setUser_id(fcmConfigObj.getToken());
        tratarPassageiroObj.setSenha_nova(edtNovaSenha.getText().toString());
        tratarPassageiroObj.setSenha_atual(edtSenhaAtual.getText().toString());
        service.enviar(tratarPassageiroObj);
    }
}
