/*
 * Draws a list of addresses as a vertical route, giving each row a marker and connector lines
 * based on its place in the list. The first row gets a plain pin with no line above it. The last
 * row gets a coloured pin with no line below it. Rows in between get a stop marker with lines on
 * both sides.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class ListaEnderecosAdapter extends RecyclerView.Adapter<ListaEnderecosAdapter.EnderecoHolder> {

    private ArrayList<String> enderecosList;
    private LayoutInflater mInflater;
    private final Context context;

    /**
     * A null list is replaced by a new empty list, so onBindViewHolder can index the list without
     * a null check.
     */
    public ListaEnderecosAdapter(Context context, ArrayList<String> enderecosList) {
        this.context = context;
        if (enderecosList != null) {
            this.enderecosList = enderecosList;
        } else {
            this.enderecosList = new ArrayList<>();
        }
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<String> getEnderecosList() {
        return enderecosList;
    }

    /**
     * Unlike the constructor, this accepts null, which getItemCount turns into zero rows. The
     * adapter is not notified, so the caller must trigger a rebind.
     */
    public void setEnderecosList(ArrayList<String> enderecosList) {
        this.enderecosList = enderecosList;
    }

    @NonNull
    @Override
    public EnderecoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EnderecoHolder(mInflater.inflate(R.layout.endereco_detalhes_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EnderecoHolder holder, int position) {
        // Entries that Util.ehVazio rejects are skipped entirely, and none of the row's views are
        // touched for them.
        if (!Util.ehVazio(enderecosList.get(position))) {
            // Two density-independent pixels converted to pixels, used only as padding around the
            // intermediate stop marker.
            int padding = (int) StyleUtil.convertDpToPx(context, 2);

            // In a single-address list, position 0 is both first and last, so the line below is
            // hidden too. With three addresses, position 0 gets the plain pin, 1 the stop marker
            // and 2 the coloured pin.
            if (position == 0) {
                holder.viewTracoTrajetoAcima.setVisibility(View.INVISIBLE);
                holder.viewTracoTrajetoAbaixo.setVisibility(
                        position == (enderecosList.size() - 1) ? View.INVISIBLE : View.VISIBLE);
                holder.imgMarcador.setImageResource(R.drawable.user_pin);
                // Padding is cleared explicitly because a recycled holder may come from a middle
                // row that had the 2dp padding set.
                holder.imgMarcador.setPadding(0, 0, 0, 0);
            } else if (position == (enderecosList.size() - 1)) {
                holder.viewTracoTrajetoAcima.setVisibility(View.VISIBLE);
                holder.viewTracoTrajetoAbaixo.setVisibility(View.INVISIBLE);
                holder.imgMarcador.setImageResource(R.drawable.user_pin_colorido);
                holder.imgMarcador.setPadding(0, 0, 0, 0);
            } else {
                holder.viewTracoTrajetoAcima.setVisibility(View.VISIBLE);
                holder.viewTracoTrajetoAbaixo.setVisibility(View.VISIBLE);
                holder.imgMarcador.setImageResource(R.drawable.endereco_parada_marcador_lista);
                holder.imgMarcador.setPadding(padding, padding, padding, padding);
            }

            holder.txtEndereco.setText(enderecosList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return enderecosList != null ? enderecosList.size() : 0;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull EnderecoHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Holds the two connector lines above and below the marker, the marker image and the address
     * text of one row.
     */
    protected class EnderecoHolder extends RecyclerView.ViewHolder {

        private final View viewTracoTrajetoAcima;
        private final View viewTracoTrajetoAbaixo;
        private final ImageView imgMarcador;
        private final TextView txtEndereco;

        public EnderecoHolder(View view) {
            super(view);
            viewTracoTrajetoAcima = view.findViewById(R.id.viewTracoTrajetoAcima);
            viewTracoTrajetoAbaixo = view.findViewById(R.id.viewTracoTrajetoAbaixo);
            imgMarcador = view.findViewById(R.id.imgCirculoVazado);
            txtEndereco = view.findViewById(R.id.txtEndereco);
        }
    }
}
