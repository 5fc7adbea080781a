/*
 * Lists instruction steps, showing each string from the given array beside its one-based step
 * number (position 0 is labelled "1").
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.cyverex.passenger.drivermachine.R;

public class InstrucoesAdapter extends ArrayAdapter<String> {

    private String[] instrucoes;
    private Context ctx;
    private LayoutInflater mInflater;

    public InstrucoesAdapter(@NonNull Context ctx, String[] instrucoes) {
        super(ctx, R.layout.item_etapa_instrucao, instrucoes);
        this.instrucoes = instrucoes;
        this.ctx = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Reuses the recycled row when ListView supplies one and inflates the row layout only when
        // it does not.
        if (convertView == null) convertView = mInflater.inflate(R.layout.item_etapa_instrucao, parent, false);
        final TextView txtDescricao = convertView.findViewById(R.id.txtDescricao);
        final TextView txtItem = convertView.findViewById(R.id.txtItem);

        // Reads from the array kept by this adapter, so the texts follow the array passed to the
        // constructor rather than the ArrayAdapter's own storage.
        txtDescricao.setText(instrucoes[position]);
        txtItem.setText(String.valueOf(position+1));

        return convertView;
    }
}
