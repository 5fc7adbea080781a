/*
 * Runs the shared terms and privacy screen. onCreate inflates one layout and binds its views. It
 * wires two consent checkboxes that together enable the accept button, a scroll-to-bottom button
 * that appears partway through the document, and a back button that can be locked. Callers open
 * the screen through the static abrir* methods, which store the ObterTermoAtualJson in its shared
 * instance, pick the terms or the privacy policy subclass, and pass behaviour flags as intent
 * extras that inicializarView reads back. On accept, the registration flow either returns the
 * document ids as a result or moves on to CadastroActivity, while other flows send the acceptance
 * through AceitarTermoService and return the ids only when the server reports success.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.MensagemErroModalActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.AceitarTermoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterTermoAtualObj.ObterTermoAtualJson;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.AceitarTermoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;

public class TermosUsoPrivacidadeActivity extends BaseFragmentActivity {
    /**
     * Intent extra keys shared by the launcher methods below and inicializarView;
     * TermosDeUsoActivity also sets MODO_APENAS_LEITURA when it opens the policy screen.
     */
    public static final String MODO_APENAS_LEITURA = "MODO_APENAS_LEITURA";
    public static final String RETORNAR_RESULTADO = "RETORNAR_RESULTADO";
    public static final String EXTRA_LOGIN_CADASTRO_NOME = "EXTRA_LOGIN_CADASTRO_NOME";
    public static final String EXTRA_LOGIN_CADASTRO_VALOR = "EXTRA_LOGIN_CADASTRO_VALOR";
    public static final String LOCK_BOTAO_VOLTAR = "LOCK_BOTAO_VOLTAR";
    public static final String ETAPA_CADASTRO = "ETAPA_CADASTRO";
    /**
     * Copied from the shared ObterTermoAtualJson instance in inicializarView, and subclasses read
     * it after super.onCreate; it stays null if no instance was set.
     */
    public ObterTermoAtualJson obterTermoAtualJson;
    /**
     * Loaded in inicializarView; it supplies the bandeira and client ids for the acceptance
     * request.
     */
    public ClienteSetupObj clienteSetupObj;

    /*vars*/
    private boolean lockVoltar;
    /**
     * Chooses voltar's exit animation, and when true usarModoLeitura hides the consent controls.
     */
    private boolean modoApenasLeitura;
    /**
     * Document ids sent back as TERMOS_USO_ID and POLITICA_PRIVACIDADE_ID in each result or onward
     * intent; they are null when no shared instance was present.
     */
    private String termos_uso_id;
    private String politica_privacidade_id;
    /**
     * Login extra name and value forwarded to CadastroActivity; set only when both extras were
     * passed.
     */
    private String cadastroIntentName;
    private String cadastroIntentValue;

    /*views*/
    public TextView layModalTitle;
    public Button btnAceitar;
    public RelativeLayout layBoxAceiteTermos;
    public RelativeLayout layBoxAceiteCompartilhamento;
    public TextView txtAceitoTermos;
    public TextView txtAceitoCompartilhamento;
    public CheckBox checkBoxTermos;
    public CheckBox checkBoxCompartilhamento;
    public TextView txtTermosDeUso;
    public TextView txtImportanteLerPoliticaPrivacidade;
    public FloatingActionButton btnIrParaBottom;
    public LinearLayout layItemList;
    public TextView txtDescricao;
    public ScrollView scrollView;
    public RelativeLayout layTermosDeUsoContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before inicializarView so each findViewById there can resolve;
        // subclasses rely on this having run when their own setup starts.
        setContentView(R.layout.activity_termos_uso_privacidade);
        inicializarView();
    }

    private void inicializarView() {
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // From API 23 the status bar is forced to white, so its icons are asked to be dark to stay readable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //aviso que precisa deixar escura a fonte da StatusBar, e chumbamos no branco
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //chumba a cor branca
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        clienteSetupObj = ClienteSetupObj.carregar(this);
        obterTermoAtualJson = ObterTermoAtualJson.getInstance();
        // Final so the accept lambda can capture it; it chooses between the two registration
        // branches and the server acceptance.
        final boolean etapaCadastro = getIntent().getBooleanExtra(ETAPA_CADASTRO, false);

        if (this.obterTermoAtualJson != null) {
            this.termos_uso_id = this.obterTermoAtualJson.getTermos_uso_id();
            this.politica_privacidade_id = this.obterTermoAtualJson.getPolitica_privacidade_id();
        }

        final Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_LOGIN_CADASTRO_NOME) && intent.hasExtra(EXTRA_LOGIN_CADASTRO_VALOR)) {
            cadastroIntentName = intent.getStringExtra(EXTRA_LOGIN_CADASTRO_NOME);
            cadastroIntentValue = intent.getStringExtra(EXTRA_LOGIN_CADASTRO_VALOR);
        }



        txtDescricao = findViewById(R.id.txtDescricao);
        layModalTitle = findViewById(R.id.layModalTitle);
        layBoxAceiteTermos = findViewById(R.id.layBoxAceiteTermos);
        layBoxAceiteCompartilhamento = findViewById(R.id.layBoxAceiteCompartilhamento);
        txtAceitoTermos = findViewById(R.id.txtAceitoTermos);
        txtAceitoCompartilhamento = findViewById(R.id.txtAceitoCompartilhamento);
        txtTermosDeUso = findViewById(R.id.txtTermosDeUso);
        txtImportanteLerPoliticaPrivacidade = findViewById(R.id.txtImportanteLerPoliticaPrivacidade);


        // True hides the toolbar back button and makes the hardware back key do nothing in
        // onKeyDown.
        this.lockVoltar = getIntent().getBooleanExtra(LOCK_BOTAO_VOLTAR, false);

        //Botão voltar da ActionBar
        ImageButton btnVoltar = findViewById(R.id.layVoltarModalBtn);
        btnVoltar.setOnClickListener(view -> {
            // Only this toolbar path sets RESULT_CANCELED explicitly; the hardware back key calls
            // voltar without setting a result.
            setResult(RESULT_CANCELED);
            voltar();
        });

        // INVISIBLE hides the button while keeping its space in the layout.
        btnVoltar.setVisibility(lockVoltar ? View.INVISIBLE : View.VISIBLE);

        //Botão Concordo e Aceito
        btnAceitar = findViewById(R.id.btnAceitar);
        StyleUtil.corrigirContrasteTextoButton(this, btnAceitar);
        // Starts disabled; only the two checkbox listeners below enable it, and only when both
        // boxes are checked.
        btnAceitar.setEnabled(false);
        btnAceitar.setOnClickListener(view -> {
            // There are three outcomes: registration with RETORNAR_RESULTADO returns the ids and
            // closes; registration without it opens CadastroActivity and leaves this screen open
            // underneath; outside registration the acceptance goes to the server first.
            if (etapaCadastro) {
                if (getIntent().getBooleanExtra(RETORNAR_RESULTADO, false)) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("TERMOS_USO_ID", termos_uso_id);
                    intent1.putExtra("POLITICA_PRIVACIDADE_ID", politica_privacidade_id);
                    setResult(RESULT_OK, intent1);
                    voltar();
                } else {
                    Intent intent1 = new Intent(TermosUsoPrivacidadeActivity.this, CadastroActivity.class);
                    intent1.putExtra("USAR_ANIMACAO_SLIDE_LEFT", true);
                    intent1.putExtra("TERMOS_USO_ID", termos_uso_id);
                    intent1.putExtra("POLITICA_PRIVACIDADE_ID", politica_privacidade_id);

                    // The login pair is forwarded under the caller-chosen extra name, and only
                    // when both name and value are non-empty.
                    if (!Util.ehVazio(cadastroIntentName) && !Util.ehVazio(cadastroIntentValue)) {
                        intent1.putExtra(cadastroIntentName, cadastroIntentValue);
                    }

                    startActivity(intent1);
                    overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
                }
            } else {
                AceitarTermoService service = new AceitarTermoService(TermosUsoPrivacidadeActivity.this, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable result) {
                        // A null result counts as failure, the same as a response whose isSuccess
                        // is false.
                        boolean success = false;

                        if (result != null) {
                            AceitarTermoObj aceitarTermoObj = (AceitarTermoObj) result;
                            success = aceitarTermoObj.isSuccess();
                        }

                        if (success) {
                            Intent intent = new Intent();
                            intent.putExtra("TERMOS_USO_ID", termos_uso_id);
                            intent.putExtra("POLITICA_PRIVACIDADE_ID", politica_privacidade_id);
                            setResult(RESULT_OK, intent);
                            voltar();
                        } else {
                            // A non-empty termos_uso_id picks the terms title and message for the
                            // error modal; otherwise the privacy policy ones are used.
                            boolean somenteTermosUso = !Util.ehVazio(termos_uso_id);
                            MensagemErroModalActivity.irParaTela(
                                TermosUsoPrivacidadeActivity.this,
                                somenteTermosUso ? R.string.termos_de_uso_titulo : R.string.termos_politica_privacidade_titulo,
                                R.string.algoDeuErrado,
                                somenteTermosUso ? R.string.aceite_termos_indisponivel : R.string.aceite_politica_indisponivel,
                            true,
                                    false);
                            // On failure the result is cancelled but the screen stays open, with
                            // the accept button still enabled.
                            setResult(RESULT_CANCELED);
                        }
                    }
                });


                // The request carries the bandeira and client ids from ClienteSetupObj plus both
                // document ids, either of which may be null.
                AceitarTermoObj obj = new AceitarTermoObj();
                obj.setBandeira_id(clienteSetupObj.getBandeiraConfiguracaoId());
                obj.setCliente_id(clienteSetupObj.getClienteID());
                obj.setTermos_uso_id(termos_uso_id);
                obj.setPolitica_privacidade_id(politica_privacidade_id);
                service.enviar(obj);

            }
        });

        /********************* Termos de uso ******************************/
        checkBoxTermos = findViewById(R.id.checkConcordarTermos);
        checkBoxTermos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener also checks the other box, so the button is enabled only when both
                // consents are checked.
                btnAceitar.setEnabled(isChecked && checkBoxCompartilhamento.isChecked());
            }
        });
        // Sets an explicit unchecked start; the listener fires only if the state actually changes,
        // and the button is already disabled.
        checkBoxTermos.setChecked(false);
        txtAceitoTermos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label toggles the box, which goes through the same listener.
                checkBoxTermos.toggle();
            }
        });

        /******************** Compartilhamento dos dados com terceiros ***********************/
        checkBoxCompartilhamento = findViewById(R.id.checkConcordarCompartilhamento);
        checkBoxCompartilhamento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnAceitar.setEnabled(isChecked && checkBoxTermos.isChecked());
            }
        });
        checkBoxCompartilhamento.setChecked(false);
        txtAceitoCompartilhamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBoxCompartilhamento.toggle();
            }
        });
        layItemList = findViewById(R.id.layItemList);

        scrollView = findViewById(R.id.layScroll);
        btnIrParaBottom = findViewById(R.id.btnIrParaBottom);
        layTermosDeUsoContainer = findViewById(R.id.layTermosDeUsoContainer);

        btnIrParaBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        // Stays hidden until the scroll listener decides to show it.
        btnIrParaBottom.hide();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                int layBottom = layTermosDeUsoContainer.getBottom();
                int scrollViewHeight = scrollView.getHeight();
                // theBottom is how far the container's bottom lies below the visible area, e.g.
                // container bottom 3000, scrollY 1000 and view height 1500 give 500; it turns
                // negative once the visible area extends past that bottom.
                int theBottom = layBottom - (scrollY + scrollViewHeight);

                // The vertical midpoint of the item list from its layout bounds, e.g. bottom 1000
                // and height 600 give 700.
                double meioItemList = layItemList.getBottom() - layItemList.getHeight() * 0.5;

                // The button shows only after scrolling past that midpoint and while the
                // container's end has not risen above the bottom of the visible area. With the
                // sample numbers, 1000 > 700 and 500 >= 0, so it shows.
                if (theBottom >= 0 && scrollY > meioItemList) {
                    btnIrParaBottom.show();
                } else {
                    btnIrParaBottom.hide();
                }
            }
        });

        // Read last so the views it hides are already bound.
        this.modoApenasLeitura = getIntent().getBooleanExtra(MODO_APENAS_LEITURA, false);
        if (this.modoApenasLeitura) {
            usarModoLeitura();
        }
    }

    public void usarModoLeitura() {
        // Hides the consent boxes, the accept button, the description and the policy link;
        // TermosDeUsoActivity shows the link again afterwards.
        View[] hidesViews = {layBoxAceiteTermos, layBoxAceiteCompartilhamento, btnAceitar, txtDescricao, txtImportanteLerPoliticaPrivacidade};
        for (View v : hidesViews) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * finish comes before overridePendingTransition so the transition applies to this closing.
     * Read-only screens slide back right to match their slide-left entrance, and others slide down
     * to match the slide-up entrance in irParaTelaDeTermosOuPolitica.
     */
    void voltar() {
        finish();
        if (this.isModoApenasLeitura()) {
            this.overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
        } else {
            this.overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_down);
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only the first back event is handled here, and it is always consumed, so with lockVoltar
        // set the key does nothing; repeated events fall through to the superclass.
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            if (!lockVoltar) {
                voltar();
            }
            return true;
        }

        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Shared launch path for the public openers: it encodes the flags as extras and starts the
     * chosen screen. A non-null launcher takes precedence over requestCode, and a non-Activity
     * context starts the screen with no result or transition.
     */
    private static void irParaTelaDeTermosOuPolitica(
            @NonNull Context context,
            boolean isToAbrirTermosDeUso,
            boolean modoApenasLeitura,
            boolean lockVoltar,
            boolean etapaCadastro,
            boolean retornarResultado,
            Integer requestCode,
            String tipoLoginCadastroNome,
            String tipoLoginCadastroValor,
            ActivityResultLauncher<Intent> activityResultLauncher
    ) {
        // The flag picks the subclass; both subclasses extend this activity, so they share the
        // setup above.
        Class<?> classe = isToAbrirTermosDeUso ? TermosDeUsoActivity.class : PoliticaPrivacidadeActivity.class;
        Intent intent = new Intent(context, classe);
        intent.putExtra(MODO_APENAS_LEITURA, modoApenasLeitura);
        intent.putExtra(LOCK_BOTAO_VOLTAR, lockVoltar);
        intent.putExtra(ETAPA_CADASTRO, etapaCadastro);
        intent.putExtra(RETORNAR_RESULTADO, retornarResultado);
        // The login pair is passed only when both parts are non-empty.
        if (Util.ehVazio(tipoLoginCadastroNome) || Util.ehVazio(tipoLoginCadastroValor)) {
            //do not include extras
        }else{
            //include extras
            intent.putExtra(EXTRA_LOGIN_CADASTRO_NOME, tipoLoginCadastroNome);
            intent.putExtra(EXTRA_LOGIN_CADASTRO_VALOR, tipoLoginCadastroValor);
        }

        if (activityResultLauncher != null) {
            activityResultLauncher.launch(intent);
        } else {
            if (context instanceof Activity) {
                if (requestCode != null) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    ((Activity) context).startActivity(intent);
                }

                // The entrance animation mirrors voltar's exit: slide left for read-only, slide up
                // otherwise.
                if (modoApenasLeitura) {
                    ((Activity) context).overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
                } else {
                    ((Activity) context).overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                }
            } else {
                context.startActivity(intent);
            }
        }


    }

    public boolean isModoApenasLeitura() {
        return modoApenasLeitura;
    }

    /**
     * Full-argument opener. The data travels through the shared ObterTermoAtualJson instance
     * rather than the intent, so it is set before the activity reads it in onCreate.
     */
    public static void abrirTelaDeTermosOuPolitica(
        @NonNull Context context,
        @NonNull ObterTermoAtualJson obterTermoAtualJson,
        boolean modoApenasLeitura,
        boolean lockVoltar,
        boolean etapaCadastro,
        boolean retornarResultado,
        Integer requestCode,
        String tipoLoginCadastroNome,
        String tipoLoginCadastroValor,
        ActivityResultLauncher<Intent> activityResultLauncher) {
        ObterTermoAtualJson.setInstance(obterTermoAtualJson);
        // Opens the terms screen only when both the terms id and its text are non-empty; an id
        // with empty text, for example, opens the privacy policy screen instead.
        boolean isToAbrirTermosDeUso = !Util.ehVazio(obterTermoAtualJson.getTermos_uso_id()) && !Util.ehVazio(obterTermoAtualJson.getTermos_uso());
        TermosUsoPrivacidadeActivity.irParaTelaDeTermosOuPolitica(
                context,
                isToAbrirTermosDeUso,
                modoApenasLeitura,
                lockVoltar,
                etapaCadastro,
                retornarResultado,
                requestCode,
                tipoLoginCadastroNome,
                tipoLoginCadastroValor,
                activityResultLauncher);
    }

    /**
     * Shorthand with no result return, request code, login pair or launcher.
     */
    public static void abrirTelaDeTermosOuPolitica(
            @NonNull Context context,
            @NonNull ObterTermoAtualJson obterTermoAtualJson,
            boolean modoApenasLeitura,
            boolean lockVoltar,
            boolean etapaCadastro) {
    abrirTelaDeTermosOuPolitica(
            context,
            obterTermoAtualJson,
            modoApenasLeitura,
            lockVoltar,
            etapaCadastro,
            false,
            null,
            null,
            null,
            null);
    }

    /**
     * Login entry: editable, back unlocked, in the registration step, and with the login pair that
     * the accept button forwards to CadastroActivity.
     */
    public static void abrirTelaDeTermosOuPoliticaPeloLogin(
            @NonNull Context context,
            @NonNull ObterTermoAtualJson obterTermoAtualJson,
            String nomeCadastro,
            String valorCadastro) {
        abrirTelaDeTermosOuPolitica(
                context,
                obterTermoAtualJson,
                false,
                false,
                true,
                false,
                null,
                nomeCadastro,
                valorCadastro,
                null);
    }

    /**
     * Registration flow in which accepting returns the document ids to the launcher instead of
     * opening CadastroActivity.
     */
    public static void abrirTelaDeTermosOuPoliticaComResultLauncher(
            @NonNull Context context,
            @NonNull ObterTermoAtualJson obterTermoAtualJson,
            @NonNull ActivityResultLauncher<Intent> activityResultLauncher
    ) {
        abrirTelaDeTermosOuPolitica(
                context,
                obterTermoAtualJson,
                false,
                false,
                true,
                true,
                null,
                null,
                null,
                activityResultLauncher);
    }


    /**
     * Opens the privacy policy screen whatever the shared data holds, with no result return.
     */
    public static void abrirTelaPoliticaPrivacidade(
        @NonNull Context context,
        @NonNull ObterTermoAtualJson obterTermoAtualJson,
        boolean modoApenasLeitura,
        boolean lockVoltar,
        boolean etapaCadastro) {
        ObterTermoAtualJson.setInstance(obterTermoAtualJson);
        TermosUsoPrivacidadeActivity.irParaTelaDeTermosOuPolitica(
                context,
                false,
                modoApenasLeitura,
                lockVoltar,
                etapaCadastro,
                false,
                null,
                null,
                null,
                null);
    }
}
