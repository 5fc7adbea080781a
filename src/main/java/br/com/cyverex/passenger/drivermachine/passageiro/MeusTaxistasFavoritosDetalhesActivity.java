/*
 * Reuses its parent's rating-details screen to show one favourite driver. setExternalData stores
 * the driver passed in, and inicializarView depends on it, so it must run first. The view then
 * hides the trip-only fields, the map and the payment data. The call button is shown unless the
 * driver's status equals OCUPADO. getSolicitacaoId returns the favourite entry's id, and
 * isMeusTaxistas returns true.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaTaxistasFavoritosObj;

import java.io.Serializable;

public class MeusTaxistasFavoritosDetalhesActivity extends MinhasAvaliacoesDetalheActivity {

    private ListaTaxistasFavoritosObj.TaxistaFavoritoJson taxista;
    private View layDadosPagamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        // The comparison runs with OCUPADO's data as the receiver, so any other status, including
        // one not listed, leaves the button visible.
        if (StatusTaxiEnum.OCUPADO.getData().equals(taxista.getTaxista().getStatus_taxi())) {
            btnChamar.setVisibility(View.INVISIBLE);
        } else {
            btnChamar.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.txtLabelMensagem).setVisibility(View.GONE);
        findViewById(R.id.txtMensagem).setVisibility(View.GONE);
        findViewById(R.id.layAvaliacao).setVisibility(View.GONE);
        findViewById(R.id.txtLabelPercorrido).setVisibility(View.GONE);
        findViewById(R.id.txtLabelTempo).setVisibility(View.GONE);
        txtTempo.setVisibility(View.GONE);
        txtPercorrido.setVisibility(View.GONE);

        mapViewFragment.getView().setVisibility(View.GONE);
        findViewById(R.id.laySaida).setVisibility(View.GONE);
        findViewById(R.id.layNumOS).setVisibility(View.GONE);

        layDadosPagamento = findViewById(R.id.layDadosPagamento);
        layDadosPagamento.setVisibility(View.GONE);
    }

    @Override
    protected void setExternalData(Serializable extra) {
        taxista = (ListaTaxistasFavoritosObj.TaxistaFavoritoJson) extra;
    }

    @Override
    protected void mostrarHeader(TextView header){
        // The name is split on single spaces and at most two words are kept, each preceded by a
        // space. "Ana Maria Souza" becomes " Ana Maria", with a leading space.
        String[] array = taxista.getTaxista().getNome().split(" ");

        String nome = "";
        for (int c = 0; c < array.length; c++) {
            nome += " " + array[c];
            if (c == 1) {
                break;
            }
        }
        header.setText(nome);
    }

    @Override
    protected String getSolicitacaoId(){
        return taxista.getId();
    }

    @Override
    protected boolean isMeusTaxistas(){
        return true;
    }
}
