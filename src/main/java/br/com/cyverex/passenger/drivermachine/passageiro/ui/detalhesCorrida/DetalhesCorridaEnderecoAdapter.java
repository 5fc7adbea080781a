/*
 * Supplies the rows of the ride address list from the stored request setup: the departure first,
 * then each stop, then the destination if it is valid. Each row becomes a
 * DetalhesCorridaEnderecoViewModel with the short address text and flags for first and last
 * position.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.BaseDataBindingAdapter;

public class DetalhesCorridaEnderecoAdapter extends BaseDataBindingAdapter {

    SolicitacaoSetupObj solObj;

    public DetalhesCorridaEnderecoAdapter(Context context) {
        super();
        solObj = SolicitacaoSetupObj.carregar(context);
    }

    @Override
    protected Object getObjForPosition(int position) {
        final int qtd = getItemCount();
        if (qtd > 0 && position < qtd) {
            // Example with two stops and a valid destination: qtd is 4, so position 0 is the
            // departure, 1 and 2 map to stops 0 and 1, and 3 is the destination. Without a valid
            // destination qtd is 3, and position 2 is stop 1, flagged as last.
            EnderecoObj end = position == 0 ? // O inicial é a posicao 0
                    solObj.getEndereco_partida() : position == qtd - 1 && solObj.getEndereco_desejado() != null
                    && solObj.getEndereco_desejado().isValid() ? // O final é a qtd - 1
                    solObj.getEndereco_desejado() : solObj.getSolicitacaoParadas()[position - 1].getEnderecoParadaObj();
            return new DetalhesCorridaEnderecoViewModel(end.recuperarEnderecoPequenoParaVisualizar(), position == 0, position == qtd - 1);
        } else {
            return null;
        }
    }

    @Override
    protected int getLayoutIdForPosition(int position) {
        final int qtd = getItemCount();
        if (qtd > 0 && position < qtd) {
            return R.layout.detalhes_corrida_endereco_row;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // The departure row is always counted, so the result is at least 1. A null stop array
        // counts as zero stops.
        return (solObj.getSolicitacaoParadas() != null ? solObj.getSolicitacaoParadas().length : 0) + 1
                + ((solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid()) ? 1 : 0);
    }
}
