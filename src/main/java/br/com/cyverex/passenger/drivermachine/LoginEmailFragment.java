/*
 * Dialog fragment that collects an email or phone login, pre-fills it from saved data, masks phone
 * input while typing, validates it and sends it to a login-check service, whose answer is passed
 * to the host through callbacks. onViewCreated finds the views, picks the initial text and wires
 * every listener and the service. setCallbacks must run before the user taps Facebook or a service
 * answer arrives, since those callbacks are called without a null check. The static login value is
 * shared by all instances: onPause and atualizarLogin write it, and onViewCreated reads it.
 */
package br.com.cyverex.passenger.drivermachine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import br.com.cyverex.passenger.drivermachine.obj.json.VerificarLoginObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.VerificarLoginService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.IDoubleCallback;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Fragment para digitação do email ou telefone do usuário.
 */
public class LoginEmailFragment extends DialogFragment {

    private Context ctx;
    private ClienteSetupObj cliObj;
    private VerificarLoginService verificarLoginService;
    private Handler handler;

    private Button btnContinuar;
    private ConstraintLayout clFacebook;
    private EditText edtLogin;
    private TextView txtError;
    private TextView txtHeader;

    /**
     * Static, so a value saved by one instance in onPause is shown by the next instance created in
     * the same process.
     */
    private static String login;
    private boolean exibindoErro = false;
    /**
     * True after the phone mask was applied, so that when the text stops looking like a phone the
     * mask characters are stripped once and the flag reset.
     */
    private boolean isTelefone = false;

    // Callbacks
    private IBasicCallback onBackPressed;
    private IDoubleCallback<String, String> onLoginDigitado;
    private ISimpleCallback<String> onFacebookLogin;
    private IBasicCallback onServicoChamado;

    public LoginEmailFragment() {
    }

    public static LoginEmailFragment newInstance() {
        return new LoginEmailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();
        txtHeader = (TextView) requireActivity().findViewById(R.id.layModalTitle);
        btnContinuar = (Button) view.findViewById(R.id.btnContinuar);
        clFacebook = (ConstraintLayout) view.findViewById(R.id.clFacebook);
        edtLogin = (EditText) view.findViewById(R.id.edtLogin);
        txtError = (TextView) view.findViewById(R.id.txtError);

        // Context
        ctx = getContext();
        // Returning here leaves the button and field with no listeners and no service; edtLogin is
        // already assigned, so onPause can still read it.
        if (ctx == null) return;

        // Carrega dados do usuário
        cliObj = ClienteSetupObj.carregar(ctx);

        // Header
        if (txtHeader != null) {
            txtHeader.setText(R.string.app_name);
        }

        // Valor salvo do login
        if (login != null) {
            edtLogin.setText(login);
        }

        // Click facebook
        clFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the trimmed current text; onFacebookLogin must already be set through
                // setCallbacks.
                onFacebookLogin.callback(edtLogin.getText().toString().trim());
            }
        });

        // Logica de preenchimento automatico do edtLogin
        if (Util.ehVazio(edtLogin.getText().toString())) {
            if ("T".equals(cliObj.getTipoLogin()) && !Util.ehVazio(cliObj.getTelefone())) {
                edtLogin.setText(cliObj.getTelefone().trim());
                btnContinuar.setEnabled(true);
            } else if (!Util.ehVazio(cliObj.getEmail())) {
                edtLogin.setText(cliObj.getEmail().trim());
                btnContinuar.setEnabled(true);
            } else {
                btnContinuar.setEnabled(false);
            }
        } else {
            btnContinuar.setEnabled(true);
        }

        // onFocusChange
        edtLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Refreshes the button on every focus change, and clears any shown error when the
                // field has text.
                if (edtLogin.getText().length() > 0) {
                    btnContinuar.setEnabled(true);
                    ocultarErroLogin();
                } else {
                    btnContinuar.setEnabled(false);
                }
            }
        });

        // TextWatcher + máscara de telefone
        edtLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (exibindoErro) {
                    ocultarErroLogin();
                }
                // Runs on every change, and the focused border set next replaces the border
                // ocultarErroLogin just set.
                txtError.setVisibility(View.GONE);
                edtLogin.setBackgroundResource(R.drawable.edit_text_border_focused);
                btnContinuar.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String numero = editable.toString().trim();
                // Changes made to the Editable here fire this watcher again, so each branch must
                // leave text that does not trigger a further change.
                if (Util.isTelefoneComMascara(numero)) {
                    isTelefone = true;
                    Util.aplicarMascaraTelefone(editable);
                } else if (isTelefone) {
                    // Removes parentheses, whitespace and hyphens, e.g. "(11) 9876-5" becomes
                    // "1198765"; the equality check skips the replace when nothing changed,
                    // avoiding an endless re-trigger.
                    String clearString = numero.replaceAll("[()\\s\\-]", "");
                    if (!editable.toString().equals(clearString)) {
                        editable.replace(0, editable.length(), clearString);
                    }
                    isTelefone = false;
                }
            }
        });

        // Servico
        verificarLoginService = new VerificarLoginService(ctx, new ICallback() {
            @Override
            public void callback(String erro, Serializable objJsonReturn) {
                // A null response or a non-empty error shows a modal, logs the failure and calls
                // onLoginDigitado(null, null) so the host learns the request failed.
                if (objJsonReturn == null) {
                    ModalBottomSheet.show(ctx,
                            ctx.getString(R.string.nao_foi_possivel_conectar),
                            ctx.getString(R.string.mensagem_erros_conexao));
                    CrashUtil.logException(new Exception("VerificarLogin: resposta nula"));
                    onLoginDigitado.callback(null, null);
                } else if (!Util.ehVazio(erro)) {
                    ModalBottomSheet.show(ctx,
                            ctx.getString(R.string.aviso),
                            ctx.getString(R.string.mensagem_erros_conexao));
                    CrashUtil.logException(new Exception("VerificarLogin - Erro: " + erro));
                    onLoginDigitado.callback(null, null);
                } else {
                    VerificarLoginObj verificarLoginObj = (VerificarLoginObj) objJsonReturn;
                    int bandeiraId = verificarLoginObj.getResponse().getBandeiraId();
                    // Only a positive flag id is stored and saved; zero or a negative value keeps
                    // the existing configuration.
                    if (bandeiraId > 0) {
                        cliObj.setBandeiraConfiguracaoId(String.valueOf(bandeiraId));
                        cliObj.salvar(ctx);
                    }
                    // The login is read from the field when the answer arrives, not from the
                    // request, so it reflects any edit made while waiting.
                    onLoginDigitado.callback(
                            verificarLoginObj.getResponse().getProximaEtapa(),
                            edtLogin.getText().toString().trim()
                    );
                }
            }
        });

        // Continuar
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invalid input shows an inline error and no request is sent.
                if (!verificarLoginDigitado()) return;
                chamarServicoLogin();
            }
        });

    }

    /**
     * Atualiza o login salvo a partir do ClienteSetupObj.
     * Usado para preencher automaticamente email/telefone anteriormente logado.
     */
    public static void atualizarLogin(Context ctx) {
        // Overwrites any value saved by onPause; setting null makes onViewCreated fall back to the
        // stored client data.
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(ctx);
        if ("T".equals(cliObj.getTipoLogin()) && !Util.ehVazio(cliObj.getTelefone())) {
            login = cliObj.getTelefone();
        } else if (!Util.ehVazio(cliObj.getEmail())) {
            login = cliObj.getEmail();
        } else {
            login = null;
        }
    }

    @Override
    public void onPause() {
        // Saves the trimmed text so a recreated view shows what the user typed.
        login = edtLogin.getText().toString().trim();
        super.onPause();
    }

    public void removerFocoEdtLogin() {
        edtLogin.clearFocus();
    }

    /**
     * Verifica se o login digitado é válido (email ou telefone).
     */
    private boolean verificarLoginDigitado() {
        String inputLogin = edtLogin.getText().toString().trim();

        if (Util.ehVazio(inputLogin)) {
            exibirErroLogin(R.string.campo_nao_pode_ser_vazio);
            return false;
        }

        // Accepted when it is a valid email, or when it matches the masked phone form and that
        // formatted phone validates; anything else gets the invalid phone-or-email message.
        if (!Util.ehEmailValido(inputLogin) && !(Util.isTelefoneComMascara(inputLogin) && Util.validarTelefoneFormatado(inputLogin))) {
            exibirErroLogin(R.string.telefoneOuEmailInvalido);
            return false;
        }

        return true;
    }

    /**
     * Chama o servico VerificarLogin para descobrir a proxima etapa.
     */
    private void chamarServicoLogin() {
        VerificarLoginObj verificarLoginObj = new VerificarLoginObj();
        String inputLogin = edtLogin.getText().toString().trim();
        verificarLoginObj.setLogin(inputLogin);

        // Uses the same "T" and "E" codes that ClienteSetupObj.getTipoLogin is compared against
        // when pre-filling.
        String tipoLogin = Util.isTelefoneComMascara(inputLogin) ? "T" : "E";
        verificarLoginObj.setTipoLogin(tipoLogin);

        // The service shows neither error nor progress itself; failures are reported only through
        // the callback built in onViewCreated.
        verificarLoginService.setShowError(false);
        verificarLoginService.setShowProgress(false);

        // onServicoChamado fires only when enviar reports the request was sent, and, unlike the
        // other callbacks, may be null.
        if (verificarLoginService.enviar(verificarLoginObj)) {
            if (onServicoChamado != null) {
                onServicoChamado.callback();
            }
        }
    }

    /**
     * Restores the normal border, empties the message and clears exibindoErro so the text watcher
     * stops calling this.
     */
    private void ocultarErroLogin() {
        txtError.setVisibility(View.GONE);
        edtLogin.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius);
        txtError.setText("");
        exibindoErro = false;
    }

    /**
     * Sets exibindoErro so the next text change hides the error.
     */
    private void exibirErroLogin(int mensagemId) {
        edtLogin.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius_error);
        txtError.setVisibility(View.VISIBLE);
        txtError.setText(mensagemId);
        exibindoErro = true;
    }

    /**
     * Definir callbacks.
     */
    public void setCallbacks(IBasicCallback onBackPressed,
                             IDoubleCallback<String, String> onLoginDigitado,
                             ISimpleCallback<String> onFacebookLogin,
                             IBasicCallback onServicoChamado) {
        // Stores the host's handlers; onLoginDigitado receives the next step and the login, or two
        // nulls on failure.
        this.onBackPressed = onBackPressed;
        this.onLoginDigitado = onLoginDigitado;
        this.onFacebookLogin = onFacebookLogin;
        this.onServicoChamado = onServicoChamado;
    }
}
