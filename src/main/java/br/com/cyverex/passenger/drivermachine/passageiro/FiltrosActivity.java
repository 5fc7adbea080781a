/*
 * Lets the passenger switch request filters that come from the client setup on and off.
 * FiltrosAdapter builds the list from the filters array. Saving writes each row's check state into
 * FiltrosSolicitacaoSetupObj under that filter's string identifier, then closes the screen. A null
 * array shows a warning whose dismissal finishes the activity. An empty array shows the empty view
 * and hides the save button.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.FiltrosAdapter;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

public class FiltrosActivity extends BaseFragmentActivity {

    private FiltrosAdapter adapter;
    private FiltrosSolicitacaoSetupObj filtrosSetup;
    private ClienteSetupObj clienteObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.filtros_dialog);
        inicializarView();
    }

    private void inicializarView() {
        clienteObj = ClienteSetupObj.carregar(this);
        // The setup object is loaded against the same filter array that the adapter later lists.
        filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(this, clienteObj.getFiltros_solicitacao());
        ListView lista = (ListView) findViewById(R.id.listFiltros);
        TextView defaultHeader = (TextView) findViewById(R.id.txtHeader);
        defaultHeader.setText(getResources().getString(R.string.filtroLabel));
        Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        Button btnSalvar = (Button) findViewById(R.id.btnSalvarFiltros);
        StyleUtil.drawThemeColoredButton(this, btnSalvar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on position i of the adapter's check array matching filtros[i]. Both come
                // from getFiltros_solicitacao() in the same order, so the first filter's check
                // state goes to the first identifier, and so on.
                Boolean[] checkArray = adapter.getCheckArray();
                EstimativasCategoriasObj.FiltroSolicitacao[] filtros = clienteObj.getFiltros_solicitacao();
                for (int i = 0; i < filtros.length; i++) {
                    String stringIdentifier = filtros[i].getStringIdentifier();
                    filtrosSetup.setValue(stringIdentifier, checkArray[i]);
                }
                back();
            }
        });
        EstimativasCategoriasObj.FiltroSolicitacao[] filtros = clienteObj.getFiltros_solicitacao();
        // Returns before the adapter is created. The warning's dismiss listener finishes the
        // activity, so the user cannot stay on a screen with no list.
        if (filtros == null) {
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.erroObterFiltros), false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
            return;
        }
        adapter = new FiltrosAdapter(this, filtros);
        lista.setAdapter(adapter);
        btnSalvar.setTypeface(Util.getCustomFontBold(this));
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setTypeface(Util.getCustomFontNextHeavy(this));
        // With zero filters the list and the save button are hidden and only the empty view is
        // shown.
        if(adapter.getCount() == 0){
            lista.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            btnSalvar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling mirrors the usual pattern: the first key-down is tracked, and the screen
        // closes only on a tracked, non-cancelled key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking() && !event.isCanceled()) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shared by the header button, the save button and the hardware back key. It finishes the
     * activity with a fade-out exit.
     */
    public void back() {
        this.finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }
}
