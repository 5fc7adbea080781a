/*
 * Runs phone verification by SMS. Once the view is set up, it asks the server for a code, starts
 * the Play Services SMS Retriever, and registers a receiver. That receiver copies the first run of
 * four digits in an incoming message into four single-digit inputs and submits them. The user can
 * also type the digits: each input keeps one digit, focus moves forward, and the code is submitted
 * once all four are filled. One service object serves both steps: requisitarCodigoCallback handles
 * the request, and validacaoSmsCallback is swapped in just before verify. A 60-second countdown on
 * a main-looper Handler gates the resend link, and failures open a bottom sheet offering password
 * login or a retry.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.sms.SmsResponseObj;
import br.com.cyverex.passenger.drivermachine.servico.SolicitacaoValidacaoTelefoneService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback3;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.IDoubleCallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidacaoSmsFragment extends Fragment {
    private static final String ARG_TELEFONE = "ARG_TELEFONE";
    /**
     * Resend countdown length, compared against the time elapsed since inicioEnvioCodigo.
     */
    private static final int TEMPO_REENVIO_SEGUNDOS = 60;

    private String telefone;

    /**
     * The two callbacks below take turns on the same solicitacaoSmsService: this one during the
     * code request, validacaoSmsCallback during verify.
     */
    private ICallback3 requisitarCodigoCallback;
    private ICallback3 validacaoSmsCallback;
    private BroadcastReceiver localBroadcastReceiver;
    private SolicitacaoValidacaoTelefoneService solicitacaoSmsService;
    /**
     * Receives the code from the inputs and the data field of a successful validation response.
     */
    private IDoubleCallback<String, String> smsValidadoCallback;

    private Handler handler;
    private Runnable contarTempoReenvioRunnable;
    /**
     * SystemClock.elapsedRealtime() value when the countdown began, 0 while resend is enabled;
     * elapsedRealtime is unaffected by wall-clock changes.
     */
    private long inicioEnvioCodigo;

    /**
     * Keeps at most one bottom sheet open; the sheet's dismiss listener resets it.
     */
    private boolean bottomSheetAberta;
    /**
     * While true, focus changes leave the red error outlines in place instead of repainting
     * focused or normal ones.
     */
    private boolean exibindoErro;
    /**
     * Set while the receiver fills the inputs, so the TextWatcher neither moves focus nor submits
     * after each digit; the receiver submits once itself.
     */
    private boolean impedirFocoAutomatico;
    /**
     * Set as soon as a retrieved-SMS broadcast arrives, before its status is checked; it
     * suppresses the request-failure sheet in requisitarCodigoCallback.httpSuccess.
     */
    private boolean smsReceived;

    private IBasicCallback entrarComSenhaCallback;
    private ProgressDialog pdValidandoSms;

    private ConstraintLayout clRoot;
    private ConstraintLayout[] clDigitos;
    private TextView txtErro;
    private TextView txtInstrucoes;
    private TextView txtReenviarCodigo;
    private AppCompatButton btnEntrarComSenha;
    private EditText[] edtDigitos;

    /**
     * The phone number travels in the arguments Bundle, which the framework restores when it
     * recreates the fragment; onCreate reads it back.
     */
    public static ValidacaoSmsFragment newInstance(String telefone) {
        ValidacaoSmsFragment fragment = new ValidacaoSmsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TELEFONE, telefone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.telefone = getArguments().getString(ARG_TELEFONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_validacao_sms, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title view belongs to the host activity's layout, not this fragment's;
        // requireActivity throws if the fragment is detached.
        TextView txtModalTitle = requireActivity().findViewById(R.id.layModalTitle);
        txtModalTitle.setText(R.string.codigoDeVerificacao);

        this.txtInstrucoes = view.findViewById(R.id.txtInstrucoes);
        this.txtInstrucoes.setText(getString(R.string.insiraCodigo4Digitos, telefone));

        this.txtReenviarCodigo = view.findViewById(R.id.txtReenviarCodigo);
        // Resend is blocked during the countdown because configurarReenviarCodigo(false) disables
        // this view.
        this.txtReenviarCodigo.setOnClickListener(v -> solicitarCodigo());
        this.txtErro = view.findViewById(R.id.txtErro);

        this.btnEntrarComSenha = view.findViewById(R.id.btnEntrarComSenha);
        this.btnEntrarComSenha.setOnClickListener(v -> {
            if (this.entrarComSenhaCallback != null) {
                this.entrarComSenhaCallback.callback();
            }
        });

        this.clRoot = view.findViewById(R.id.clRoot);

        // Backspace in an empty box other than the first moves focus to the previous focusable
        // view inside clRoot and forwards the key-down, so one press also deletes that box's
        // digit. Returning false lets the EditText still do its default handling.
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Pressionando Delete...
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (view instanceof EditText) {
                        EditText editText = (EditText)view;
                        // Se o EditText não for o primeiro e estiver vazio...
                        if (!editText.equals(edtDigitos[0]) && Util.ehVazio(editText.getText().toString())) {
                            if (getActivity() == null) {
                                CrashUtil.logException(new Exception("Activity nula ao obter input focado"));
                                return false;
                            }
                            // Pegar o EditText que está com o foco.
                            View inputFocado = getActivity().getCurrentFocus();
                            // Pegar o input anterior.
                            FocusFinder focusFinder = FocusFinder.getInstance();
                            // FOCUS_BACKWARD follows clRoot's focus order starting from the view
                            // that currently has focus.
                            View nextView = focusFinder.findNextFocus(clRoot, inputFocado, View.FOCUS_BACKWARD);
                            // Colocar o focus nele caso seja editável e enviar o evento do teclado.
                            if (nextView != null && nextView.isFocusable()) {
                                nextView.requestFocus();
                                nextView.onKeyDown(keyCode, keyEvent);
                            }
                        }
                    }
                }
                return false;
            }
        };
        // One watcher serves all four boxes and keeps each box to at most one digit. For example,
        // if a box holds "3" and the user types "7", the editable is "37": length 2, numeros "37",
        // replaced by "7". Typing "a" gives numeros "", so the box is emptied.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Remover algum caractere que não seja número.
                String string = editable.toString();
                String numeros = string.replaceAll("[^0-9]", "");

                // Any edit clears the error message and resets every outline to normal, including
                // the focused box's.
                descolorirInputs();

                // Se digitou mais de um número, manter apenas o último.
                if (editable.length() > 1) {
                    String novoValor = "";
                    if (numeros.length() > 0) {
                        novoValor += numeros.charAt(numeros.length() - 1);
                    }
                    // Replacing the text fires this watcher again, and that nested pass (now one
                    // digit) does the focus and submit work; returning here avoids doing it twice.
                    editable.replace(0, editable.length(), novoValor);
                    return;
                }

                // Se o Editable for diferente do valor puro númerico, substituir pelo valor numérico.
                if (!editable.toString().equals(numeros)) {
                    editable.replace(0, editable.length(), numeros);
                }

                // Only a box left holding one digit advances; after Backspace empties a box,
                // nothing moves.
                if (numeros.length() == 1) {
                    if (isActivityInativa() || getView() == null) {
                        CrashUtil.logException(new Exception("Activity ou view nula ao obter input focado"));
                    } else {
                        // Passar para o próximo.
                        if (!impedirFocoAutomatico) {
                            FocusFinder focusFinder = FocusFinder.getInstance();
                            View nextView = focusFinder.findNextFocus(clRoot, getActivity().getCurrentFocus(), View.FOCUS_FORWARD);
                            // Validar o código manualmente... senão focar em um novo input.
                            if (!verificarCodigoInserido() && nextView != null && nextView.isFocusable()) {
                                nextView.requestFocus();
                            }
                        }
                    }
                }
            }
        };
        // Swaps the outline of the box whose EditText gained or lost focus, but only while no
        // error is shown.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!exibindoErro) {
                    for (int cont = 0; cont < edtDigitos.length; cont++) {
                        if (view.equals(edtDigitos[cont])) {
                            int drawable = hasFocus ? R.drawable.bg_input_stroke_4dp_focado : R.drawable.bg_input_stroke_4dp_normal;
                            clDigitos[cont].setBackgroundResource(drawable);
                        }
                    }
                }
            }
        };

        // Array order sets the digit positions: montarCodigo concatenates boxes 0 to 3, and the
        // receiver fills index i with the code's i-th character.
        this.clDigitos = new ConstraintLayout[4];
        this.clDigitos[0] = view.findViewById(R.id.smsDigito1);
        this.clDigitos[1] = view.findViewById(R.id.smsDigito2);
        this.clDigitos[2] = view.findViewById(R.id.smsDigito3);
        this.clDigitos[3] = view.findViewById(R.id.smsDigito4);

        this.edtDigitos = new EditText[clDigitos.length];

        for (int cont = 0; cont < this.clDigitos.length; cont++) {
            // Every box contains an EditText with the same id, so each is looked up inside its own
            // container.
            this.edtDigitos[cont] = this.clDigitos[cont].findViewById(R.id.edtDigito);
            this.edtDigitos[cont].addTextChangedListener(textWatcher);
            this.edtDigitos[cont].setOnKeyListener(onKeyListener);
            this.edtDigitos[cont].setOnFocusChangeListener(onFocusChangeListener);
        }

        // Controle dos tempos de reenvio do código.
        this.handler = new Handler(Looper.getMainLooper());
        // Kept as a single instance so removeCallbacks in configurarReenviarCodigo can cancel the
        // pending tick.
        this.contarTempoReenvioRunnable = () -> contarTempoReenvio();

        // Tratando resposta da requisição do código.
        this.requisitarCodigoCallback = new ICallback3() {
            @Override
            public void httpStart() {}

            @Override
            public void httpSuccess(int statusCode, String body) {
                if (isActivityInativa()) {
                    return;
                }
                SmsResponseObj obj = new Gson().fromJson(body, SmsResponseObj.class);
                // Se não recebeu o código automaticamente e a requisição não foi realizada, exibir bottom sheet.
                if (!smsReceived && !obj.isSuccess()) {
                    CrashUtil.logException(new Exception("SolicitacaoValidacaoSmsService - Erro ao requisitar SMS: " + obj.getMsg()));
                    exibirErroObtencaoSms();
                }
            }

            @Override
            public void httpFailure(int statusCode, String body, String error) {
                if (isActivityInativa()) {
                    return;
                }
                CrashUtil.logException(new Exception("SolicitacaoValidacaoSmsService - Erro ao requisitar SMS: " + error));
                // After a transport failure the receiver is dropped, so a late SMS won't fill the
                // inputs.
                removerSmsBroadcastReceiver();
                exibirErroObtencaoSms();
            }

            @Override
            public void httpFinish() {}
        };
        // Tratando resposta da validação do código.
        this.validacaoSmsCallback = new ICallback3() {
            @Override
            public void httpStart() {
                // The progress dialog shows while validation runs and is hidden in httpFinish.
                if (isActivityInativa()) {
                    return;
                }
                exibirProgressDialog();
            }

            @Override
            public void httpFinish() {
                ocultarProgressDialog();
            }

            @Override
            public void httpSuccess(int statusCode, String body) {
                if (isActivityInativa()) {
                    return;
                }
                SmsResponseObj obj = new Gson().fromJson(body, SmsResponseObj.class);
                // On success the host gets the four-digit code and the returned data; an empty
                // data value is logged but still passed on.
                if (obj.isSuccess()) {
                    if (smsValidadoCallback != null) {
                        if (Util.ehVazio(obj.getData())) {
                            CrashUtil.logException(new Exception("Microsserviço de SMS retornou token nulo"));
                        }
                        smsValidadoCallback.callback(montarCodigo(), obj.getData());
                    }
                } else {
                    CrashUtil.logException(new Exception("SolicitacaoValidacaoSmsService - Erro em validação de SMS: " + obj.getMsg()));
                    // The server message appears under the inputs with red outlines, and
                    // exibindoErro stops focus repainting until the next edit.
                    exibirErroCodigo(obj.getMsg());
                }
            }

            @Override
            public void httpFailure(int statusCode, String body, String error) {
                if (isActivityInativa()) {
                    return;
                }
                CrashUtil.logException(new Exception("SolicitacaoValidacaoSmsService - Erro em validação de SMS: " + error));
                // Se houve resposta.
                if (statusCode > 0) {
                    configurarReenviarCodigo(true);
                    // Dar a possibilidade de tentar de novo ou entrar com senha.
                    if (!bottomSheetAberta) {
                        ModalBottomSheet.show(
                                getContext(),
                                getString(R.string.erroinesperado),
                                getString(R.string.senhaOuTenteNovamente),
                                null,
                                View.VISIBLE,
                                View.VISIBLE,
                                getString(R.string.entrarComSenha),
                                () -> {
                                    if (entrarComSenhaCallback != null) {
                                        entrarComSenhaCallback.callback();
                                    }
                                },
                                getString(R.string.tentarNovamente),
                                null,
                                false,
                                dialog -> bottomSheetAberta = false);
                        bottomSheetAberta = true;
                    }
                }
            }
        };

        // The first code request goes out as soon as the view is set up, so a recreated view
        // requests again.
        solicitarCodigo();
    }

    /**
     * The callbacks are read only when a button is pressed or a response arrives, so they may be
     * set before or after the view exists.
     */
    public void setCallbacks(IBasicCallback entrarComSenhaCallback, IDoubleCallback<String, String> smsValidadoCallback) {
        this.entrarComSenhaCallback = entrarComSenhaCallback;
        this.smsValidadoCallback = smsValidadoCallback;
    }

    /**
     * Needs onViewCreated to have run, since txtInstrucoes is assigned there. It only updates the
     * text; the next solicitarCodigo call sends to the new number.
     */
    public void setTelefone(String telefone) {
        this.telefone = telefone;
        txtInstrucoes.setText(getString(R.string.insiraCodigo4Digitos, telefone));
    }

    /**
     * Each setText("") fires the watcher, which clears any error and resets outlines; empty boxes
     * trigger no focus move.
     */
    public void esvaziarInputs() {
        for (EditText edtTemp : edtDigitos) {
            edtTemp.setText("");
        }
    }

    /**
     * Disables resend and starts the countdown, then starts the SMS Retriever. Both the success
     * and failure listeners go on to iniciarEnvioSms, so the SMS is requested even when automatic
     * reading is unavailable. The listeners run after this method returns.
     */
    public void solicitarCodigo() {
        if (getContext() == null) {
            return;
        }

        configurarReenviarCodigo(false);
        // Iniciar o SMS retriever e, com ou sem sucesso, solicitar o envio do SMS.
        SmsRetrieverClient client = SmsRetriever.getClient(getContext());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener((Void aVoid) -> iniciarEnvioSms());
        task.addOnFailureListener((@NonNull Exception e) -> {
            CrashUtil.logException(e);
            iniciarEnvioSms();
        });
    }

    /**
     * Clears smsReceived and replaces any earlier receiver, so only one is registered at a time.
     * It then builds a new service for the normalized number and requests the code. Later verify
     * calls go to this newest service instance.
     */
    private void iniciarEnvioSms() {
        this.smsReceived = false;
        removerSmsBroadcastReceiver();
        this.localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                    smsReceived = true;
                    Bundle bundle = intent.getExtras();
                    // The SMS_RETRIEVED_ACTION broadcast carries a Status and, on success, the
                    // message text.
                    Status status = (Status)bundle.get(SmsRetriever.EXTRA_STATUS);

                    if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                        // String com o corpo do SMS.
                        String smsMessage = (String)bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        if (!Util.ehVazio(smsMessage)) {
                            // Extrair o primeiro código de 4 dígitos da mensagem.
                            Pattern p = Pattern.compile("\\d{4}");
                            Matcher m = p.matcher(smsMessage);
                            if (m.find()) {
                                String codigo = m.toMatchResult().group(0);
                                if (codigo.length() >= 4) {
                                    impedirFocoAutomatico = true;
                                    for (int i = 0; i < edtDigitos.length; i++) {
                                        char digitoChar = codigo.charAt(i);
                                        String digitoString = String.valueOf(digitoChar);
                                        edtDigitos[i].setText(digitoString);
                                    }
                                }
                            }
                        }
                        // Validar o SMS.
                        impedirFocoAutomatico = false;
                        validarCodigoSms();
                    }
                }
            }
        };
        // Registered on the activity and unregistered through removerSmsBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        if (getActivity() != null) {
            getActivity().registerReceiver(localBroadcastReceiver, intentFilter);
        } else {
            CrashUtil.logException(new Exception("Activity nula ao registrar broadcast receiver de SMS"));
        }

        // The number is stripped and then put into international form before it reaches the
        // service.
        String numero = Util.sanitizaNumeroTelefone(telefone);
        numero = Util.formataNumeroTelefoneInternacionalSemZeros(getContext(), numero);
        this.solicitacaoSmsService = new SolicitacaoValidacaoTelefoneService(getContext(), numero);
        this.solicitacaoSmsService.setCallback3(requisitarCodigoCallback);
        this.solicitacaoSmsService.requestVerification(SolicitacaoValidacaoTelefoneService.DEFAULT_TIMEOUT_IN_SECONDS);
    }

    /**
     * Public so the host can call it on teardown. Unregistering a receiver that was never
     * registered throws, which is logged and swallowed here. The field is cleared either way, so a
     * second call does nothing.
     */
    public void removerSmsBroadcastReceiver() {
        if (localBroadcastReceiver != null) {
            if (getActivity() != null) {
                try {
                    getActivity().unregisterReceiver(localBroadcastReceiver);
                } catch (Exception ex) {
                    CrashUtil.logException(ex);
                }
            }
            localBroadcastReceiver = null;
        }
    }

    /**
     * Disabling greys the link, records the start time and shows the first tick at once. Enabling
     * restores the theme colour and the plain label. Pending ticks are removed first, so at most
     * one stays queued.
     */
    private void configurarReenviarCodigo(boolean habilitar) {
        if (getContext() == null) {
            return;
        }

        int corTema = StyleUtil.getThemeColorPrimary(getContext());
        this.txtReenviarCodigo.setTextColor(!habilitar ? ContextCompat.getColor(getContext(), R.color.gray1_5) : corTema);
        this.txtReenviarCodigo.setEnabled(habilitar);
        this.handler.removeCallbacks(this.contarTempoReenvioRunnable);

        if (habilitar) {
            this.inicioEnvioCodigo = 0;
            this.txtReenviarCodigo.setText(getString(R.string.reenviarCodigo));
        } else {
            this.inicioEnvioCodigo = SystemClock.elapsedRealtime();
            contarTempoReenvio();
        }
    }

    private void contarTempoReenvio() {
        // Without a context or view, the tick is not re-posted and the countdown stops.
        if (getContext() == null || getView() == null) {
            return;
        }
        long agora = SystemClock.elapsedRealtime();
        // Example: started at 10000 ms, now 12700 ms, floor(2.7) = 2, so 58 is shown. Ticking
        // every 500 ms keeps the label within half a second of each second boundary. From 60000 ms
        // elapsed the result is 0 or less and resend is enabled.
        int segundos = TEMPO_REENVIO_SEGUNDOS - (int)Math.floor((agora - inicioEnvioCodigo) / 1000.0);
        if (segundos > 0) {
            this.txtReenviarCodigo.setText(getString(R.string.reenviarCodigo) + " (" + segundos + ")");
            this.handler.postDelayed(this.contarTempoReenvioRunnable, 500);
        } else {
            configurarReenviarCodigo(true);
        }
    }

    /**
     * Returns true only when it hid the keyboard and submitted, which tells the watcher not to
     * advance focus.
     */
    private boolean verificarCodigoInserido() {
        if (getContext() == null) {
            return false;
        }

        String codigo = montarCodigo();
        if (codigo.length() < 4) {
            return false;
        }

        // Esconder teclado e realizar a validação do código.
        ManagerUtil.hideSoftKeyboard(this.getContext());
        validarCodigoSms();

        return true;
    }

    /**
     * Fewer than four digits shows the required-fields error. Otherwise the error is cleared and
     * the code is sent with the validation callback swapped in. Before any code request there is
     * no service, so nothing is sent.
     */
    private void validarCodigoSms() {
        String codigoSms = montarCodigo();

        if (codigoSms.length() < 4) {
            exibirErroCodigo(getString(R.string.camposObrigatorios));
            return;
        }

        colorirInputs();

        // Dados corretos, enviar o código para validação.
        if (solicitacaoSmsService != null) {
            this.solicitacaoSmsService.setCallback3(validacaoSmsCallback);
            // 15 is passed as verify's second argument.
            this.solicitacaoSmsService.verify(codigoSms, 15);
        }
    }

    /**
     * Each box holds at most one digit because of the watcher, so the result is 0 to 4 characters
     * long.
     */
    private String montarCodigo() {
        StringBuilder codigo = new StringBuilder();
        for (EditText edtTemp : edtDigitos) {
            codigo.append(edtTemp.getText().toString());
        }
        return codigo.toString();
    }

    private void exibirProgressDialog() {
        if (isActivityInativa()) {
            return;
        }
        // The dialog is created lazily. ocultarProgressDialog nulls it after dismiss, so the next
        // validation builds a fresh one.
        if (pdValidandoSms == null) {
            pdValidandoSms = Util.getProgressDialog(getContext());
            pdValidandoSms.setMessage(getString(R.string.verificando));
            pdValidandoSms.setIndeterminate(true);
        }
        pdValidandoSms.show();
    }

    private void ocultarProgressDialog() {
        if (isActivityInativa()) {
            return;
        }
        if (pdValidandoSms != null && pdValidandoSms.isShowing()) {
            pdValidandoSms.dismiss();
            pdValidandoSms = null;
        }
    }

    /**
     * True once the fragment is detached or its activity is finishing or destroyed; the callbacks
     * use it to drop late responses.
     */
    private boolean isActivityInativa() {
        return getContext() == null || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed();
    }

    /**
     * Error state: red outlines on all boxes plus a message. Only the next edit (descolorirInputs)
     * or validation (colorirInputs) clears it.
     */
    private void exibirErroCodigo(String mensagem) {
        for (ConstraintLayout clTemp : clDigitos) {
            clTemp.setBackgroundResource(R.drawable.bg_input_stroke_4dp_erro);
        }
        this.txtErro.setVisibility(View.VISIBLE);
        this.txtErro.setText(mensagem);
        this.exibindoErro = true;
    }

    /**
     * Used while validating: all boxes show the focused outline and the error is hidden.
     */
    private void colorirInputs() {
        this.txtErro.setVisibility(View.GONE);
        this.exibindoErro = false;

        for (ConstraintLayout clTemp : clDigitos) {
            clTemp.setBackgroundResource(R.drawable.bg_input_stroke_4dp_focado);
        }
    }

    private void descolorirInputs() {
        this.txtErro.setVisibility(View.GONE);
        this.exibindoErro = false;

        for (ConstraintLayout clTemp : clDigitos) {
            clTemp.setBackgroundResource(R.drawable.bg_input_stroke_4dp_normal);
        }
    }

    /**
     * Retry calls solicitarCodigo, which restarts the retriever, the request and the countdown;
     * password login defers to the host's callback.
     */
    private void exibirErroObtencaoSms() {
        if (!bottomSheetAberta) {
            ModalBottomSheet.show(
                    getContext(),
                    getString(R.string.naoFoiPossivelEnviarSms),
                    getString(R.string.senhaOuTenteNovamente),
                    null,
                    View.VISIBLE,
                    View.VISIBLE,
                    getString(R.string.entrarComSenha),
                    () -> {
                        if (entrarComSenhaCallback != null) {
                            entrarComSenhaCallback.callback();
                        }
                    },
                    getString(R.string.tentarNovamente),
                    this::solicitarCodigo,
                    false,
                    dialog -> bottomSheetAberta = false);
            bottomSheetAberta = true;
        }
    }
}
