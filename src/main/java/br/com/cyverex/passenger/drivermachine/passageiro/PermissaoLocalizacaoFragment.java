/*
 * Shows the location-permission prompt and reports the passenger's answer through one callback:
 * true for the allow button and false for the deny button. The host passes that callback through
 * setOnOpcaoSelecionadaCallback. A click while no callback is set does nothing.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;

public class PermissaoLocalizacaoFragment extends Fragment {

    private ISimpleCallback<Boolean> onOpcaoSelecionada;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permissao_localizacao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a context, the view is left with no click listeners attached.
        if (getContext() == null) {
            return;
        }

        Button btnPermitir = view.findViewById(R.id.btnPermitir);
        Button btnNegar = view.findViewById(R.id.btnNegar);

        // Only the allow button gets the text-contrast adjustment.
        StyleUtil.corrigirContrasteTextoButton(getContext(), btnPermitir);

        btnPermitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOpcaoSelecionada != null) {
                    onOpcaoSelecionada.callback(true);
                }
            }
        });

        btnNegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOpcaoSelecionada != null) {
                    onOpcaoSelecionada.callback(false);
                }
            }
        });
    }

    /**
     * The listeners read this field at click time, so the callback can be set either before or
     * after the view is created.
     */
    public void setOnOpcaoSelecionadaCallback(ISimpleCallback<Boolean> onOpcaoSelecionada) {
        this.onOpcaoSelecionada = onOpcaoSelecionada;
    }
}
