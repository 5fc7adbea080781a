/*
 * Asks for a gender choice among three options and returns it as a SexoEnum tipo string. The
 * title, description, cancel behaviour, pre-selected value and both callbacks are fixed at
 * construction. Tapping an option row checks its radio button and enables the confirm button.
 * Confirming maps the checked id to a tipo, passes it to the chosen-gender callback and dismisses
 * the sheet, after which onDismiss calls the dismiss callback with null. A dismissal without
 * confirming runs only the dismiss callback.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.SexoEnum;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SelecaoGeneroBottomSheet extends BottomSheetDialogFragment {

    private final String titulo;
    private final String descricao;
    private final boolean cancelavel;
    private final String selecionadoInicialmente;
    private final ISimpleCallback<String> generoEscolhidoCallback;
    private final ISimpleCallback<String> dismissCallback;
    private TextView txtTitulo;
    private TextView txtDescricao;
    private RadioGroup opcoesRadioGroup;
    private Button btnConfirmar;
    private LinearLayout layOpcaoFeminino;
    private LinearLayout layOpcaoMasculino;
    private LinearLayout layOpcaoOutros;

    /**
     * No-argument form for when the framework recreates the fragment: cancelable, with no texts,
     * pre-selection or callbacks.
     */
    public SelecaoGeneroBottomSheet(){
        this(null, null, true, null, null, null);
    }

    public SelecaoGeneroBottomSheet(String titulo, String descricao, boolean cancelavel, String selecionadoInicialmente, ISimpleCallback<String> generoEscolhidoCallback, ISimpleCallback dismissCallback){
        this.titulo = titulo;
        this.descricao = descricao;
        this.cancelavel = cancelavel;
        this.selecionadoInicialmente = selecionadoInicialmente;
        this.generoEscolhidoCallback = generoEscolhidoCallback;
        this.dismissCallback = dismissCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selecao_genero_bottom_sheet, container, false);

        txtTitulo = view.findViewById(R.id.txtTitulo);
        txtDescricao = view.findViewById(R.id.txtDescricao);
        opcoesRadioGroup = view.findViewById(R.id.radioGroup);
        btnConfirmar = view.findViewById(R.id.btnConfirmar);
        // Applies the cancelable flag from the constructor; with false, the back key and outside
        // taps do not close the sheet.
        this.setCancelable(cancelavel);

        StyleUtil.corrigirContrasteTextoButton(getContext(), btnConfirmar);

        if (Util.ehVazio(titulo)) {
            txtTitulo.setVisibility(View.GONE);
        }
        if (Util.ehVazio(descricao)) {
            txtDescricao.setVisibility(View.GONE);
        }

        // Runs before the row listeners are set; it checks the pre-selected option and enables the
        // button when a value was given.
        selecionarOpcao(selecionadoInicialmente);

        layOpcaoFeminino = view.findViewById(R.id.layOpcaoFeminino);
        layOpcaoFeminino.setOnClickListener(clique -> {
            opcoesRadioGroup.check(R.id.radioFeminino);
            validarSelecao();
        });

        layOpcaoMasculino = view.findViewById(R.id.layOpcaoMasculino);
        layOpcaoMasculino.setOnClickListener(clique -> {
            opcoesRadioGroup.check(R.id.radioMasculino);
            validarSelecao();
        });

        layOpcaoOutros = view.findViewById(R.id.layOpcaoOutros);
        layOpcaoOutros.setOnClickListener(clique -> {
            opcoesRadioGroup.check(R.id.radioOutros);
            validarSelecao();
        });

        btnConfirmar.setOnClickListener(clique -> {
            // validarSelecao enables the button only when an option is checked; with none checked,
            // the button is disabled here instead.
            if (validarSelecao()) {
                String generoEscolhido;

                // Any checked id other than masculine or feminine maps to OUTROS.
                if (opcoesRadioGroup.getCheckedRadioButtonId() == R.id.radioMasculino) {
                    generoEscolhido = SexoEnum.MASCULINO.tipo;
                } else if (opcoesRadioGroup.getCheckedRadioButtonId() == R.id.radioFeminino) {
                    generoEscolhido = SexoEnum.FEMININO.tipo;
                } else {
                    generoEscolhido = SexoEnum.OUTROS.tipo;
                }

                finalizar(generoEscolhido);
            }else{
                btnConfirmar.setEnabled(false);
            }
        });

        return view;
    }

    /**
     * Returns whether any radio button is checked, since RadioGroup reports -1 for none. It
     * enables the button on success but never disables it.
     */
    private boolean validarSelecao(){
        boolean formOk = opcoesRadioGroup.getCheckedRadioButtonId() != -1;

        if(formOk){
            btnConfirmar.setEnabled(true);
        }

        return formOk;
    }

    /**
     * A null option leaves nothing checked; a non-null value matching neither the masculine nor
     * the feminine tipo, such as an unknown string, checks radioOutros.
     */
    private void selecionarOpcao(String opcao){
        if (opcao == null) {
            return;
        }

        if (opcao.equals(SexoEnum.MASCULINO.tipo)) {
            opcoesRadioGroup.check(R.id.radioMasculino);
        } else if (opcao.equals(SexoEnum.FEMININO.tipo)) {
            opcoesRadioGroup.check(R.id.radioFeminino);
        } else {
            opcoesRadioGroup.check(R.id.radioOutros);
        }

        validarSelecao();
    }

    /**
     * Public so callers can finish with a given value. The chosen-gender callback runs before
     * dismiss, which then triggers onDismiss and the dismiss callback.
     */
    public void finalizar(String generoEscolhido) {
        if(generoEscolhidoCallback != null) {
            generoEscolhidoCallback.callback(generoEscolhido);
        }
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, confirmed or not, and always passes null.
        super.onDismiss(dialog);

        if(dismissCallback != null) {
            dismissCallback.callback(null);
        }
    }
}
