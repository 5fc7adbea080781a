/*
 * Bottom sheet that shows a new ride price for the passenger to accept or decline. newInstance
 * stores the price in the arguments, onCreate reads it back into novoValor, and onViewCreated
 * binds the views and calls atualizarView, which formats the price with the setup's currency code.
 * The host supplies the accept action through setCallback and can push a later price through
 * atualizarValorCorrida. Cancel and the back key are both forwarded to the host activity's
 * onBackPressed.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ConfirmarNovoValorDialog extends BottomSheetDialogFragment {

    /**
     * Argument key for the price; absent when the price passed in was null.
     */
    private static final String NOVO_VALOR = "NOVO_VALOR";
    private static final String SIGLA_MOEDA = "SIGLA_MOEDA";

    private String siglaMoeda;

    private Float novoValor;

    private TextView txtNovoValorSolicitacao;
    private TextView txtValorSujeitoAlteracao;
    private Button btnAceitarNovoValor, btnCancelar;
    /**
     * Accept action set by the host; while it is null the accept button does nothing.
     */
    private IBasicCallback onAceitarNovoValor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The back key is handled on its up event by forwarding it to the host activity, and
        // returning true stops the dialog from acting on it too.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Comportamento de voltar
                requireActivity().onBackPressed();
                return true;
            }
            return false;
        });
        return dialog;
    }

    public static ConfirmarNovoValorDialog newInstance(Float novoPreco) {
        ConfirmarNovoValorDialog fragment = new ConfirmarNovoValorDialog();
        Bundle args = new Bundle();
        // A null price leaves the key out, so onCreate keeps novoValor null and the view shows the
        // empty value with accept disabled.
        if(novoPreco!=null) {
            args.putFloat(NOVO_VALOR, novoPreco);
        }
        fragment.setArguments(args);
        // Not cancelable, so touching outside does not dismiss it; back is handled by the key
        // listener set in onCreateDialog.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(NOVO_VALOR)) {
            novoValor = getArguments().getFloat(NOVO_VALOR);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_confirmar_novo_valor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtNovoValorSolicitacao = view.findViewById(R.id.txtNovoValorSolicitacao);
        txtValorSujeitoAlteracao = view.findViewById(R.id.txtValorSujeitoAlteracao);
        btnAceitarNovoValor = view.findViewById(R.id.btnAceitarNovoValor);
        btnCancelar = view.findViewById(R.id.btnCancelar);

        // Correção de contraste do texto do botão
        Context context = getContext();
        // Without a context the listeners and the first refresh are skipped.
        if (context == null) return;
        StyleUtil.corrigirContrasteTextoButton(context, btnAceitarNovoValor);

        btnAceitarNovoValor.setOnClickListener(v -> {
            if (onAceitarNovoValor != null) {
                onAceitarNovoValor.callback();
            }
        });

        btnCancelar.setOnClickListener(v -> {
            requireActivity().onBackPressed();
        });

        atualizarView();
    }

    /**
     * Reads the currency code and estimate mode from the stored setup on every call, so changes
     * there show up on the next refresh.
     */
    public void atualizarView(){

        super.onResume();

        Context context = getContext();
        if (context == null) return;

        ClienteSetupObj cliObj = ClienteSetupObj.carregar(context);
        siglaMoeda = cliObj.getSiglaMoeda();

        // A prefixed estimate hides the note that the value is subject to change.
        if(cliObj.getEstimativaPrefixada()) {
            txtValorSujeitoAlteracao.setVisibility(View.GONE);
        } else {
            txtValorSujeitoAlteracao.setVisibility(View.VISIBLE);
        }

        if(novoValor!=null) {
            txtNovoValorSolicitacao.setText(Util.getValorDinheiroFormatado(getContext(), siglaMoeda, novoValor));
            btnAceitarNovoValor.setEnabled(true);
        } else {
            // Without a price the label shows the currency code followed by the empty-value
            // string, and accept stays disabled.
            String txt = siglaMoeda + getString(R.string.valorVazio);
            txtNovoValorSolicitacao.setText(txt);
            btnAceitarNovoValor.setEnabled(false);
        }
    }

    public void setCallback(IBasicCallback onAceitarNovoValor) {
        this.onAceitarNovoValor = onAceitarNovoValor;
    }

    /**
     * Replaces the price and refreshes at once; the views must already exist, because
     * atualizarView writes to them whenever a context is present.
     */
    public void atualizarValorCorrida(Float novoValor) {
        this.novoValor = novoValor;
        atualizarView();
    }
}
