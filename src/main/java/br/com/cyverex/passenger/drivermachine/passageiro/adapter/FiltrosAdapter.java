/*
 * Shows the request filters in a ListView as checkboxes, first marked with the values saved in
 * FiltrosSolicitacaoSetupObj. Tapping a row flips the entry in checkArray and the checkbox
 * together. Nothing is saved here; the caller reads getCheckArray and stores the result if it
 * chooses to.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;

/**
 * Filtros da solicitação numa ListView, marcados como estão salvos. O toque na linha alterna a
 * marcação; só getCheckArray() a entrega, quem chama decide salvar.
 */
public class FiltrosAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final EstimativasCategoriasObj.FiltroSolicitacao[] filtros;
    /**
     * One entry per filter, at the same index as filtros, filled from the saved setup by each
     * filter's string identifier.
     */
    private final Boolean[] checkArray;

    public FiltrosAdapter(Context context, EstimativasCategoriasObj.FiltroSolicitacao[] filtros) {
        this.mInflater = LayoutInflater.from(context);
        this.filtros = filtros;
        this.checkArray = new Boolean[filtros.length];
        FiltrosSolicitacaoSetupObj filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(context, filtros);
        for (int i = 0; i < filtros.length; i++) {
            checkArray[i] = filtrosSetup.getValue(filtros[i].getStringIdentifier());
        }
    }

    /**
     * Returns the internal array, not a copy, so it reflects every toggle made so far.
     */
    public Boolean[] getCheckArray() {
        return checkArray;
    }

    @Override
    public int getCount() {
        return filtros.length;
    }

    @Override
    public Object getItem(int position) {
        return filtros[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the filter array never changes after construction.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, and its listener is replaced on each call, so a reused
        // view toggles its new position and not its old one.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_opcional, parent, false);
        final CheckBox chkOpcional = view.findViewById(R.id.chkOpcional);
        chkOpcional.setText(filtros[position].getLabel());
        chkOpcional.setChecked(checkArray[position]);
        view.setOnClickListener(v -> {
            // Updates the array and the checkbox directly, without notifying the adapter, because
            // only this row changes.
            checkArray[position] = !checkArray[position];
            chkOpcional.setChecked(checkArray[position]);
        });
        return view;
    }
}
