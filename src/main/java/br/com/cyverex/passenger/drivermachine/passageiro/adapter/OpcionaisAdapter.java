/*
 * Shows the request extras as checkboxes. The checked state lives in each OpcionalView, not in the
 * views. A tap runs the item's own listener, which is expected to call alternarSelecaoItem; that
 * method flips the stored flag and rebinds only that row. getCheckArray turns the flags into an
 * array in list order for the caller.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;

import java.util.ArrayList;

/**
 * Opcionais da solicitação com marcação. O toque na linha chama o listener do item, que alterna a
 * marcação pelo adapter.
 */
public class OpcionaisAdapter extends RecyclerView.Adapter<OpcionaisAdapter.OpcionalHolder> {

    private final LayoutInflater mInflater;
    private final ArrayList<OpcionalView> opcionais;

    public OpcionaisAdapter(Context context, ArrayList<OpcionalView> opcionais) {
        this.mInflater = LayoutInflater.from(context);
        this.opcionais = opcionais;
    }

    /**
     * posicao must be a valid index into opcionais; ArrayList.get throws for any other value. Only
     * this row is rebound.
     */
    public void alternarSelecaoItem(int posicao) {
        opcionais.get(posicao).marcado = !opcionais.get(posicao).marcado;
        notifyItemChanged(posicao);
    }

    /**
     * A marcação de cada item, na ordem da lista.
     */
    public Boolean[] getCheckArray() {
        // A new array is built on each call, so it is a snapshot: toggles made later do not change
        // it.
        Boolean[] marcados = new Boolean[opcionais.size()];
        for (int i = 0; i < marcados.length; i++) {
            marcados[i] = opcionais.get(i).marcado;
        }
        return marcados;
    }

    @NonNull
    @Override
    public OpcionalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OpcionalHolder(mInflater.inflate(R.layout.item_opcional, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OpcionalHolder holder, int position) {
        OpcionalView opcional = opcionais.get(position);
        holder.chkOpcional.setText(opcional.label);
        holder.chkOpcional.setChecked(opcional.marcado);
        // The adapter adds no toggle of its own; without a listener that calls
        // alternarSelecaoItem, tapping changes nothing.
        holder.itemView.setOnClickListener(opcional.onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return opcionais == null ? 0 : opcionais.size();
    }

    static class OpcionalHolder extends RecyclerView.ViewHolder {
        final CheckBox chkOpcional;

        OpcionalHolder(View view) {
            super(view);
            chkOpcional = view.findViewById(R.id.chkOpcional);
        }
    }

    public static class OpcionalView {
        private final String label;
        /**
         * The only mutable field, changed only by alternarSelecaoItem and read on bind and by
         * getCheckArray.
         */
        private boolean marcado;
        private final View.OnClickListener onClickListener;

        public OpcionalView(String label, boolean marcado, View.OnClickListener onClickListener) {
            this.label = label;
            this.marcado = marcado;
            this.onClickListener = onClickListener;
        }
    }
}
