/*
 * Bottom-sheet dialog where the passenger types a reference point for the pickup address. When the
 * view is created it binds the title, back button, text field and save button. It then loads
 * NovaSolicitacaoSetupObj and prefills the field with the stored reference. Input is capped at 70
 * characters, and line breaks are filtered out. Saving passes the trimmed text to the callback
 * given through setCallbacks, and the dialog itself stores nothing. Both the back key and the back
 * button go through confirmarVoltar.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.cyverex.passenger.drivermachine.InputFilterRemoverQuebraLinhas;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AdicionarPontoReferenciaDialog extends BottomSheetDialogFragment {

    private NovaSolicitacaoSetupObj novaObj;

    private TextView txtTitulo;
    private ImageButton btnVoltar;
    private EditText edtPontoReferencia;
    private Button btnSalvar;

    private Context ctx;

    /**
     * Receives the trimmed text on save. Until setCallbacks is called it is null, and tapping save
     * does nothing.
     */
    private ISimpleCallback<String> onSalvarPontoDeReferencia;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Reacts only on key-up, so one back press calls confirmarVoltar once. Returning true
        // consumes the event, and other keys return false so normal handling continues.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                confirmarVoltar();
                return true;
            } else {
                return false;
            }
        });

        return dialog;
    }

    public static AdicionarPontoReferenciaDialog newInstance(){
        AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog = new AdicionarPontoReferenciaDialog();
        // Not cancelable, so neither an outside tap nor the default back handling closes the
        // sheet; leaving goes through confirmarVoltar instead.
        adicionarPontoReferenciaDialog.setCancelable(false);
        return adicionarPontoReferenciaDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adicionar_ponto_referencia, container, false);

        // Makes the window resize when the soft keyboard opens, so the field and save button stay
        // reachable while typing.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        txtTitulo = v.findViewById(R.id.layModalTitle);
        btnVoltar = v.findViewById(R.id.layVoltarModalBtn);
        edtPontoReferencia = v.findViewById(R.id.edtPontoReferencia);
        btnSalvar = v.findViewById(R.id.btnSalvar);

        // Without a context, the rest of the setup is skipped: no listeners are attached and
        // novaObj stays unset.
        ctx = getContext();
        if (ctx == null)
            return;

        txtTitulo.setText(R.string.ponto_de_referencia);

        btnVoltar.setOnClickListener((cView) ->confirmarVoltar());

        StyleUtil.corrigirContrasteTextoButton(ctx, btnSalvar);

        btnSalvar.setOnClickListener((cView) -> {
            if(onSalvarPontoDeReferencia != null){
                onSalvarPontoDeReferencia.callback(edtPontoReferencia.getText().toString().trim());
            }
        });

        edtPontoReferencia.setHint(Util.getStringSubstituida(ctx, R.string.adicione_ponto_referencia));
        edtPontoReferencia.setFilters(new InputFilter[]{new InputFilterRemoverQuebraLinhas()});
        edtPontoReferencia.addTextChangedListener(new TextWatcher() {
            // Cuts any text beyond 70 characters, including pasted text. The delete fires this
            // watcher again, but by then the length is 70, so it stops.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 70) {
                    s.delete(70, s.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        // Prefills with the stored reference, so confirmarVoltar compares the typed text against
        // this same stored value.
        novaObj = NovaSolicitacaoSetupObj.carregar(ctx);
        if (!Util.ehVazio(novaObj.getReferenciaPartida()))
            edtPontoReferencia.setText(novaObj.getReferenciaPartida());

        edtPontoReferencia.requestFocus();
    }

    /**
     * Asks before leaving only when something was typed or stored and the trimmed text differs
     * from the stored value. For example, stored "Portão" with typed "Portão" goes straight back,
     * while stored empty with typed "Loja" asks first. Choosing yes clears the field and goes
     * back; the no option is given no callback.
     */
    private void confirmarVoltar(){
        if(((!Util.ehVazio(edtPontoReferencia.getText().toString().trim())) || (!Util.ehVazio(novaObj.getReferenciaPartida())))
                && (!edtPontoReferencia.getText().toString().trim().equals(novaObj.getReferenciaPartida()))){
            if(ctx != null) {
                ModalBottomSheet.show (ctx,getString (R.string.temCertezaDesejaVoltar),getString (R.string.pontoReferenciaSeraPerdido),View.VISIBLE,View.VISIBLE,getString (R.string.sim),new IBasicCallback (){
                    public void callback(){
                        edtPontoReferencia.setText ("");
                        requireActivity().onBackPressed();
                    }
                },getString (R.string.nao),null);
            }else{
                requireActivity().onBackPressed ();
            }
        }else{
            requireActivity().onBackPressed ();
        }
    }

    /**
     * The latest callback replaces any earlier one, and it must be set before save is tapped for
     * the text to be delivered.
     */
    public void setCallbacks(ISimpleCallback<String> onSalvarPontoDeReferencia){
        this.onSalvarPontoDeReferencia = onSalvarPontoDeReferencia;
    }
}
