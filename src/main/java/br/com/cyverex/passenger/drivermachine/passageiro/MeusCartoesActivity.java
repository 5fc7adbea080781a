package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import br.com.cyverex.passenger.drivermachine.FooterControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DesativarCartaoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.DesativarCartaoService;
import br.com.cyverex.passenger.drivermachine.servico.VerificarPendenciasCartaoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback2;
import br.com.cyverex.passenger.drivermachine.util.CheckApp;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class MeusCartoesActivity extends FooterControllerActivity {

    /**
     * Cards as last read from cartoesObj; row tags index into this array, so it must be refreshed
     * together with the rows, as preencherCartoes does.
     */
    private ClienteCartoesObj.CartaoObj[] lista;
    private LayoutInflater mInflater;
    private Button btnAdicionarCartao;
    /**
     * Reloaded on every resume; its token is sent as user_id in the deactivation request.
     */
    FcmConfigObj configObj;
    ClienteCartoesObj cartoesObj;
    private AppCompatTextView txtHeader;
    private Handler handler;
    private TextView txtMensagem;
    /**
     * Kept so repeated taps on a pending card do not stack several warning dialogs.
     */
    private AlertDialog avisoCartaoPendente;
    private DefaultObj validarPendenciasObj;
    private VerificarPendenciasCartaoService validarPendenciasService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pending check runs once per creation, not on every resume.
        chamarServicePendencias();
    }

    private void chamarServicePendencias() {
        validarPendenciasService = new VerificarPendenciasCartaoService(this, new ICallback() {
            @Override
            public void callback(String message, Serializable obj) {
                // A null result is treated as a connectivity failure and closes the screen after
                // the warning is dismissed.
                if(obj != null) {
                    validarPendenciasObj = (DefaultObj) obj;
                    if(!validarPendenciasObj.isSuccess()){
                        StringBuilder msgErro = new StringBuilder();
                        // Each error is joined with a trailing newline, e.g. errors "a" and "b"
                        // become "a\nb\n".
                        for(int i = 0; i < validarPendenciasObj.getErros().length; i++){
                            msgErro.append(validarPendenciasObj.getErros()[i]).append("\n");
                        }
                        // Dismissing the sheet finishes the activity, so a client with pending
                        // validation cannot stay on the card list.
                        ModalBottomSheet.show(MeusCartoesActivity.this, getString(R.string.necessarioValidarConta), msgErro.toString(), false, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                }else{
                    ModalBottomSheet.show(MeusCartoesActivity.this, getString(R.string.aviso), getString(R.string.internetNOK), false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }
        });

        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);
        // The check runs only when the setup exists and isClienteValidado is explicitly false; a
        // null value skips it.
        if(clienteSetupObj != null && clienteSetupObj.isClienteValidado() != null && !clienteSetupObj.isClienteValidado()){
            validarPendenciasObj = new DefaultObj();
            validarPendenciasService.enviar(validarPendenciasObj);
        }
    }

    @Override
    public void setContentView() {
        handler = new Handler();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mInflater is created before the layout is set because preencherCartoes, called from
        // onResume, inflates rows with it.
        setContentView(R.layout.meus_cartoes);
    }

    @Override
    protected void doMainButtonPressed() {
        Intent intent = new Intent(this, MainPassageiroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // CheckApp's running flag follows this screen's pause and resume.
        CheckApp.setRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckApp.setRunning(true);
        configObj = FcmConfigObj.carregar(this);
        cartoesObj = ClienteCartoesObj.getInstance(this);
        // Rebuilding on every resume lets a card added in CartaoActivity appear when the user
        // returns.
        preencherCartoes();
    }

    /**
     * Uses txtMensagem, which inicializarView assigns, so rows can only be built after the view is
     * initialized. An empty or null card array shows the message instead of rows.
     */
    private void preencherCartoes() {

        lista = cartoesObj.getCartoes();

        ViewGroup layCartoes = findViewById(R.id.layCartoes);
        // Clearing first stops each resume from appending a duplicate set of rows.
        layCartoes.removeAllViews();

        if(lista == null || lista.length < 1){
            txtMensagem.setVisibility(View.VISIBLE);
        } else {
            int i = 0;
            txtMensagem.setVisibility(View.GONE);
            for (ClienteCartoesObj.CartaoObj c : lista) {
                View v = mInflater.inflate(R.layout.meus_cartoes_row, layCartoes, false);

                // The tag is the row's position in lista, e.g. the third card gets tag 2;
                // removerClickListener reads it back.
                v.setTag(i++);

                // Only rows whose status is exactly "P" get the pending-warning click; other rows
                // have no row-level click.
                if("P".equals(c.getStatus())){
                    v.setOnClickListener(pendenteClickListener);
                }

                layCartoes.addView(alimentarView(c, v));
            }

        }
    }

    @Override
    public void inicializarView() {
        super.inicializarView();
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.meusCartoes);
        txtMensagem = findViewById(R.id.txtMensagem);

        Button back = findViewById(R.id.btnBackHeader);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        btnAdicionarCartao = findViewById(R.id.btnAdicionarCartao);
        StyleUtil.drawThemeColoredButton(this, btnAdicionarCartao);

        btnAdicionarCartao.setTypeface(Util.getCustomFontMedium(this), Util.getCustomFontBold(this).getStyle());
        btnAdicionarCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent(MeusCartoesActivity.this, CartaoActivity.class);
                MeusCartoesActivity.this.startActivity(it);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
        txtMensagem.setTypeface(Util.getCustomFontNextHeavy(this));
    }

    private View alimentarView(ClienteCartoesObj.CartaoObj cartao, View v) {
        TextView txtBandeiraCartao = v.findViewById(R.id.txtBandeiraCartao);
        txtBandeiraCartao.setTypeface(Util.getCustomFontMedium(this));
        TextView txtCartaoPrincipal = v.findViewById(R.id.txtCartaoPrincipal);
        txtCartaoPrincipal.setTypeface(Util.getCustomFontMedium(this));

        RelativeLayout layLixeiraCartao = v.findViewById(R.id.layLixeiraCartao);
        RelativeLayout layBackground = v.findViewById(R.id.layBackground);
        // Pending cards hide the trash button, so only active cards can be deactivated from this
        // screen.
        if(cartao.isPendente()){
            layLixeiraCartao.setVisibility(View.GONE);
        }else{
            layLixeiraCartao.setOnClickListener(removerClickListener);
            layLixeiraCartao.setOnTouchListener(
                    new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            ImageView imgLixeiraCartao = v.findViewById(R.id.imgLixeiraCartao);
                            // Gives pressed feedback by tinting the icon gray on down and clearing
                            // the tint on up, cancel or a second pointer. Returning false lets the
                            // click listener still receive the tap.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    imgLixeiraCartao.setColorFilter(Color.rgb(150,150,150));
                                     break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_POINTER_DOWN:
                                    imgLixeiraCartao.clearColorFilter();
                                    break;
                            }
                            return false;
                        }
                    }
            );
        }


        // Example: operator "Visa" with last digits "1234" shows "Visa **** **** **** 1234".
        txtBandeiraCartao.setText(cartao.getOperadora() + " **** **** **** " + cartao.getUltimos_digitos());
        // Rows start fully opaque. Pending cards are dimmed to 0.7, tinted gray, and their title
        // gets the pending label and " / " before the holder's name.
        layBackground.setAlpha(1f);
        String tituloCartao = "";
        if(cartao.isPendente()){
            layBackground.setAlpha(0.7f);
            layBackground.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#DADADA")));
            tituloCartao += getString(R.string.cartaoStatusPendente) + " / ";
        }
        txtCartaoPrincipal.setText(tituloCartao + cartao.getNome_portador());

        return v;
    }

    private View.OnClickListener pendenteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(avisoCartaoPendente == null || !avisoCartaoPendente.isShowing()){
                avisoCartaoPendente = Util.showMessageAviso(MeusCartoesActivity.this, R.string.clickCartaoPendente);
            }
        }
    };

    protected void doHistoricoPressed() {

    }

    View.OnClickListener removerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remover o cartao aqui...
            final int index = (int) ((ViewGroup)v.getParent()).getTag();
            // The deactivation service is built and its request sent inside this dialog's
            // callback.
            Util.showMessageAviso(MeusCartoesActivity.this, getString(R.string.removerCartaoMessage), true, new ICallback() {

                @Override
                public void callback(String message, Serializable value) {
                    DesativarCartaoService desativarService = new DesativarCartaoService(MeusCartoesActivity.this, new ICallback2() {
                        @Override
                        public void callback(String message, Serializable obj, boolean erroInternet) {
                            DesativarCartaoObj desativarObj = null;
                            boolean sucesso = false;
                            // With a null response, sucesso stays false and desativarObj stays
                            // null, so only the error branch can run.
                            if(obj != null) {
                                sucesso = (desativarObj = (DesativarCartaoObj) obj).isSuccess();
                            }
                            if(!sucesso){
                                // A connectivity error takes precedence over the server message;
                                // with neither, the failure shows nothing.
                                if (erroInternet) {
                                    Util.showMessageAviso(MeusCartoesActivity.this, getResources().getString(R.string.internetNOK));
                                } else if (!Util.ehVazio(message)) {
                                    Util.showMessageAviso(MeusCartoesActivity.this, message);
                                }
                            }else{
                                // Loads the card store here in case cartoesObj was never set.
                                if(cartoesObj == null){
                                    cartoesObj = ClienteCartoesObj.getInstance(MeusCartoesActivity.this);
                                }
                                // Removes the card locally by the id the response returns, then
                                // rebuilds the rows so their tags match the shortened lista.
                                cartoesObj.removeCartao(desativarObj.getCartao_cliente_id());
                                Util.showMessage(MeusCartoesActivity.this, R.string.cartaoCriadoTitlulo, 0, R.string.removerCartaoOk);
                                preencherCartoes();
                            }
                        }
                    });

                    // The index is resolved against lista as it is when the user confirms, not
                    // when the trash button was tapped.
                    String cartaoId = lista[index].getId();
                    DesativarCartaoObj desativarObj = new DesativarCartaoObj();
                    desativarObj.setCartao_cliente_id(cartaoId);
                    desativarObj.setUser_id(configObj.getToken());
                    desativarService.enviar(desativarObj);
                }
            }, null);

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down is tracked and repeats are ignored; the key is handled on
        // release in onKeyUp.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts only on a tracked, uncanceled back release, so a canceled press does not navigate.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back does not finish this activity directly; it brings ConfiguracaoActivity forward.
     */
    private void back() {
        Intent intent = new Intent(MeusCartoesActivity.this, ConfiguracaoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //fecha as activities acima da de configuracao
        startActivity(intent);
    }
}
