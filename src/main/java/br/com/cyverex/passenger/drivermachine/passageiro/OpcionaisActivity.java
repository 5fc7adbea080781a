/*
 * Shows a screen where the passenger turns request filters on or off and types an optional note,
 * then stores both when the confirm button is pressed. onCreate reads the filter array from
 * ClienteSetupObj. If that array is null, a bottom sheet warns the user and the activity finishes
 * once it is dismissed. Otherwise each filter becomes a list row whose first check state comes
 * from FiltrosSolicitacaoSetupObj. The confirm handler is the only code here that writes values:
 * it copies the adapter's check array back by index and saves the trimmed note in
 * NovaSolicitacaoSetupObj.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.OpcionaisAdapter;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class OpcionaisActivity extends BaseFragmentActivity {
    private EstimativasCategoriasObj.FiltroSolicitacao[] filtrosSolicitacao;
    private OpcionaisAdapter adapter;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opcionais);
        ManagerUtil.setStatusBarTransparente(this, false);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener((view) -> onBackPressed());
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.opcionais);
        ((TextView) findViewById(R.id.txtObservacaoDescricao)).setText(Util.getStringSubstituida(this, R.string.descricaoObservacao));

        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);
        filtrosSolicitacao = clienteSetupObj.getFiltros_solicitacao();
        // A null array ends onCreate early, so filtrosSetupObj, novaSetupObj and the button
        // listener are never set up for this instance.
        if (filtrosSolicitacao == null) {
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.erroObterFiltros), false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    OpcionaisActivity.this.finish();
                }
            });
            return;
        }
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, filtrosSolicitacao);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);

        RecyclerView recycler = findViewById(R.id.recyclerFiltros);
        if (!Util.ehVazio(filtrosSolicitacao)) {
            ArrayList<OpcionaisAdapter.OpcionalView> opcionaisViews = new ArrayList<>();
            for (int i = 0; i < filtrosSolicitacao.length; i++) {
                EstimativasCategoriasObj.FiltroSolicitacao filtro = filtrosSolicitacao[i];
                // The loop index is copied into an effectively final local so the anonymous
                // listener can capture it, and each row toggles its own position.
                int index = i;
                opcionaisViews.add(new OpcionaisAdapter.OpcionalView(
                        filtro.getLabel(),
                        filtrosSetupObj.getValue(filtro.getStringIdentifier()),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // adapter is assigned only after the loop, but a row can only be
                                // clicked once the list is shown, and by then the field is set.
                                adapter.alternarSelecaoItem(index);
                            }
                        }
                ));
            }
            adapter = new OpcionaisAdapter(this, opcionaisViews);
            recycler.setAdapter(adapter);
        } else {
            // An empty but non-null array hides the list and leaves adapter null, which the
            // confirm handler checks before reading check states.
            recycler.setVisibility(View.GONE);
        }

        EditText edtObservacao = findViewById(R.id.edtObservacao);

        if (!Util.ehVazio(novaSetupObj.getObservacao())) {
            edtObservacao.setText(novaSetupObj.getObservacao());
        }

        Button btnPronto = findViewById(R.id.btnPronto);
        StyleUtil.corrigirContrasteTextoButton(this, btnPronto);
        btnPronto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Util.ehVazio(filtrosSolicitacao) && adapter != null) {
                    Boolean[] novosValores = adapter.getCheckArray();
                    for (int i = 0; i < filtrosSolicitacao.length; i++) {
                        String filtroIdentifier = filtrosSolicitacao[i].getStringIdentifier();
                        // The check array is read by the same index as filtrosSolicitacao because
                        // the rows were built in that order. For example, the filter at index 2
                        // receives novosValores[2].
                        filtrosSetupObj.setValue(filtroIdentifier, novosValores[i]);
                    }
                }
                String observacao = edtObservacao.getText().toString().trim();
                // A note of only spaces trims to empty and is saved as null rather than as a blank
                // string.
                if (!Util.ehVazio(observacao)) {
                    novaSetupObj.setObservacao(observacao);
                } else {
                    novaSetupObj.setObservacao(null);
                }
                finish();
            }
        });
    }
}
