/*
 * A password-recovery screen: the user types a login, optionally prefilled from the
 * EMAIL_ESQUECEU_SENHA intent extra, and the send button checks it is not empty before building a
 * request with the FCM token and the trimmed login. The request goes through EsqueciSenhaService,
 * whose callback is re-posted onto the handler made in onCreate so that UI work runs on the main
 * thread. On success a full-screen steps modal is started for a result, and that result either
 * closes this screen or sends the email again. The header back button and the hardware back key
 * both close the screen with no transition animation.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.PassosFullScreenModalActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.PassosModalObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.EsqueciSenhaService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;
import br.com.calnovan.CustomTextWatcher;

import java.io.Serializable;

public class EsqueceuSenhaActivity extends BaseFragmentActivity {

	/**
	 * Intent extra key whose value, when not empty, is copied into the login field on creation.
	 */
	public static final String EMAIL_ESQUECEU_SENHA = "EMAIL_ESQUECEU_SENHA";
	public static final String DEFINIR_NOVA_SENHA = "DEFINIR_NOVA_SENHA";

	/**
	 * Kept in a field only so that onPause can hide the progress of the most recent request; each
	 * send replaces it.
	 */
	private EsqueciSenhaService serviceEsqueciSenha;
	private EditText edtEmail;
	private ClienteSetupObj cliObj;
	private LinearLayout layFaleConosco;
	private Button enviar;
	private Handler handler;
	private Button btnBackHeader;
	private ScrollView layScrollEsqueceuSenha;

	/**
	 * Request code passed to startActivityForResult for the steps modal and matched in
	 * onActivityResult.
	 */
	public static final int PASSOS_FULL_SCREEN_ACTIVITY_RESULT_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.esqueceusenha);
		// Created on the main thread during onCreate, so runnables posted from the service
		// callback run on the UI thread.
		handler = new Handler();
		inicializarView();
	}	

	@Override
	public void onResume() {
		super.onResume();
	}

	private void inicializarView() {

		layScrollEsqueceuSenha = (ScrollView) findViewById(R.id.layScrollEsqueceuSenha);
		
		cliObj = ClienteSetupObj.carregar(this);

		TextView recuperarSenhaTxt = (TextView) findViewById(R.id.txtHeader);
		recuperarSenhaTxt.setText(R.string.definir_nova_senha_titulo);
		recuperarSenhaTxt.setTextSize(15);
		
		layFaleConosco = (LinearLayout) findViewById(R.id.layFaleConosco);
		
		// INVISIBLE rather than GONE, so the contact area keeps its space in the layout even when
		// getUrlSobre() is empty.
		layFaleConosco.setVisibility(Util.ehVazio(cliObj.getUrlSobre()) ? View.INVISIBLE : View.VISIBLE);

		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setVisibility(View.VISIBLE);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				goBack();
			}
		});		

		enviar = (Button) findViewById(R.id.btnEnviarEmail);
		StyleUtil.drawThemeColoredButton(this, enviar);
		enviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviarEmail();
			}
		});

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtEmail.addTextChangedListener(new CustomTextWatcher(edtEmail,Util.getCustomFontNextHeavy(this),Util.getCustomFontMedium(this)));
		
		if(!Util.ehVazio(getIntent().getStringExtra(EMAIL_ESQUECEU_SENHA))){
			edtEmail.setText(getIntent().getStringExtra(EMAIL_ESQUECEU_SENHA));
		}
		
		recuperarSenhaTxt.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
		edtEmail.setTypeface(Util.getCustomFontMedium(this));
		enviar.setTypeface(Util.getCustomFontBold(this));

		layFaleConosco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(EsqueceuSenhaActivity.this, SobrePassageiroActivity.class);
				it.putExtra("br.com.cyverex.passenger.drivermachine", true);
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		
		final View activityRootView = findViewById(R.id.layContainerEsqueceuSenha);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
		            @Override
		            public void onGlobalLayout() {
		            	DisplayMetrics metrics = EsqueceuSenhaActivity.this.getResources().getDisplayMetrics();
		                // A large gap between the root view height and the container height is
		                // taken as a sign the soft keyboard is open; for example, at density 2.0
		                // the threshold is 400 px, so 1920 − 1100 = 820 triggers the scroll.
		                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
		                if (heightDiff > (200 * metrics.density)) { // more than 200dp difference: probably the keyboard is open
		                	// Scrolls to the bottom so the field and the send button stay above
		                	// the keyboard; this runs on every layout pass while the gap exceeds
		                	// the threshold.
		                	layScrollEsqueceuSenha.scrollTo(0, layScrollEsqueceuSenha.getBottom());
		                }
		            }
         });
	}

	protected void chamarServicoRecuperacaoSenha() {

		serviceEsqueciSenha = new EsqueciSenhaService(this, new ICallback() {

			@Override
			public void callback(final String msgErro, final Serializable resposta) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean erro = true;
						
						// Success needs both a non-null response and isSuccess(); anything else
						// counts as an error.
						if (resposta != null && ((EsqueciSenhaObj) resposta).isSuccess()) {
							erro = false;
							apresentarModalEmailEnviado();
						}

						// A failed call with an empty message shows nothing to the user.
						if (erro && !Util.ehVazio(msgErro)) {
							Util.showMessageAviso(EsqueceuSenhaActivity.this, msgErro);
						}
					}
				});
			}
		});

		FcmConfigObj fcmObj = FcmConfigObj.carregar(this);

		EsqueciSenhaObj e = new EsqueciSenhaObj();
		// The user_id field carries the FCM token loaded from shared setup, not an account id.
		e.setUser_id(fcmObj.getToken());
		// The login is trimmed here, but validarEmail checks the untrimmed text.
		e.setLogin(edtEmail.getText().toString().trim());

		serviceEsqueciSenha.enviar(e);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Null until the first send, because the service is only created in
		// chamarServicoRecuperacaoSenha.
		if (serviceEsqueciSenha != null)
			serviceEsqueciSenha.hideProgress();
	}

	protected boolean validarEmail() {
		// Only emptiness is checked; no email format rule is applied.
		if (Util.ehVazio(edtEmail.getText().toString())) {
			Util.showMessageAviso(this, R.string.emailObrigatorios);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press, with repeat count 0, is tracked, so holding the key does not
		// trigger repeats and the back action waits for onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Tell the framework to start tracking this event.
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Acts only on a tracked, non-cancelled release, so goBack runs once per complete back
		// press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void goBack() {
		finish();
		overridePendingTransition(0, 0);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results that arrive after this screen is destroyed are dropped before any UI or
		// navigation work.
		if(isDestroyed()) return;

		super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PASSOS_FULL_SCREEN_ACTIVITY_RESULT_CODE && data != null) {
            final boolean pressionouAcaoPositiva = data.getBooleanExtra("PRESSIONOU_ACAO_POSITIVA", false);
            final boolean pressionouAcaoNegativa = data.getBooleanExtra("PRESSIONOU_ACAO_NEGATIVA", false);

            // The positive action ("changed my password") closes this screen; the negative action
            // ("resend email") repeats the send, which revalidates the current field text first.
            if (pressionouAcaoPositiva) {
                goBack();

            } else if (pressionouAcaoNegativa) {
                enviarEmail();
            }
        }
    }

	private void enviarEmail(){
		if(!validarEmail()) {
			return;
		}
		chamarServicoRecuperacaoSenha();
	}

	private void apresentarModalEmailEnviado() {
		PassosModalObj obj = new PassosModalObj();
		obj.setAcaoPositivaTitulo(getResources().getString(R.string.troquei_senha));
		obj.setAcaoNegativaTitulo(getResources().getString(R.string.reenviar_email));
		obj.setTitulo(getResources().getString(R.string.email_enviado));
		// The first step carries a secondary line about the spam folder; the other two steps pass
		// null for it.
		obj.addPasso(getResources().getString(R.string.verifique_caixa_entrada), getResources().getString(R.string.verifique_caixa_spam));
		obj.addPasso(getResources().getString(R.string.siga_instrucoes_nova_senha), null);
		obj.addPasso(getResources().getString(R.string.tentar_nova_senha), null);

		Intent intent = new Intent(this, PassosFullScreenModalActivity.class);
		intent.putExtra("DADOS_ALIMENTAR_TELA", obj);
		startActivityForResult(intent, PASSOS_FULL_SCREEN_ACTIVITY_RESULT_CODE);
		
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}
}
