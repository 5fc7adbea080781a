/*
 * Generic RecyclerView list in which each row has an icon, a first line, an optional second line
 * and an optional action button. Each ItemGenericoView carries its own texts, resources, tints and
 * listeners, and binding copies them onto the holder. Every optional part is reset in both
 * branches so that reused holders carry nothing over. setItensList only swaps the list reference,
 * so the caller must notify the adapter afterwards.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * Lista simples de itens com ícone, duas linhas de texto e um botão de ação opcional (endereços
 * favoritos, recentes, resultados da busca).
 */
public class ListaGenericaAdapter extends RecyclerView.Adapter<ListaGenericaAdapter.ItemHolder> {

    private final LayoutInflater mInflater;
    /**
     * Never null after the constructor, but setItensList can set it to null; getItemCount then
     * returns 0.
     */
    private ArrayList<ItemGenericoView> itensList;

    public ListaGenericaAdapter(Context context, ArrayList<ItemGenericoView> itensList) {
        this.mInflater = LayoutInflater.from(context);
        this.itensList = itensList != null ? itensList : new ArrayList<>();
    }

    /**
     * Returns the live list; changes to it show only after the adapter is notified.
     */
    public ArrayList<ItemGenericoView> getItensList() {
        return itensList;
    }

    /**
     * Só troca a lista; quem chama avisa o adapter.
     */
    public void setItensList(ArrayList<ItemGenericoView> itensList) {
        this.itensList = itensList;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.item_lista_generica, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        ItemGenericoView item = itensList.get(position);
        holder.txtPrimeiraLinha.setText(item.primeiraLinha);
        holder.txtSegundaLinha.setText(item.segundaLinha);
        // The second line is hidden with GONE when Util.ehVazio says it is empty, so single-line
        // items take less height.
        holder.txtSegundaLinha.setVisibility(Util.ehVazio(item.segundaLinha) ? View.GONE : View.VISIBLE);

        // Ícone 0 fica sem imagem; cor 0 mantém a cor do desenho
        holder.imgIcone.setImageResource(item.icone);
        // The tint is cleared in the else branch so that a reused holder does not keep the colour
        // of its previous item.
        if (item.corIcone != 0) holder.imgIcone.setColorFilter(item.corIcone);
        else holder.imgIcone.clearColorFilter();

        holder.itemView.setOnClickListener(item.onClick);
        // setOnClickListener(null) does not make the view non-clickable, so a reused row that had
        // a listener would still react to touches; clickability is set to follow the listener.
        holder.itemView.setClickable(item.onClick != null);

        // Sem ação, o botão some
        if (item.onClickAcao == null || item.iconeAcao == 0) {
            // The button needs both a listener and a nonzero icon. For example, an icon with a
            // null listener still hides it.
            holder.btnAcao.setVisibility(View.GONE);
        } else {
            holder.btnAcao.setVisibility(View.VISIBLE);
            holder.btnAcao.setImageResource(item.iconeAcao);
            // The same reset applies to the button tint as to the icon tint, for reused holders.
            if (item.corIconeAcao != 0) holder.btnAcao.setColorFilter(item.corIconeAcao);
            else holder.btnAcao.clearColorFilter();
            holder.btnAcao.setOnClickListener(item.onClickAcao);
        }
    }

    @Override
    public int getItemCount() {
        return itensList == null ? 0 : itensList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imgIcone;
        final TextView txtPrimeiraLinha;
        final TextView txtSegundaLinha;
        final ImageButton btnAcao;

        ItemHolder(View view) {
            super(view);
            imgIcone = view.findViewById(R.id.imgIcone);
            txtPrimeiraLinha = view.findViewById(R.id.txtPrimeiraLinha);
            txtSegundaLinha = view.findViewById(R.id.txtSegundaLinha);
            btnAcao = view.findViewById(R.id.btnAcao);
        }
    }

    /**
     * Um item da lista. O id é de quem monta a lista (para achar o item depois).
     */
    public static class ItemGenericoView {
        /**
         * Not used by the adapter itself; it is exposed only through getId for the code that built
         * the list.
         */
        private final int id;
        private final String primeiraLinha;
        private final String segundaLinha;
        private final int icone;
        private final int iconeAcao;
        /**
         * 0 means no tint for this field and for corIconeAcao.
         */
        private final int corIcone;
        private final int corIconeAcao;
        private final View.OnClickListener onClick;
        private final View.OnClickListener onClickAcao;

        public ItemGenericoView(int id, String primeiraLinha, String segundaLinha, int icone, int iconeAcao,
                                int corIcone, int corIconeAcao, View.OnClickListener onClick, View.OnClickListener onClickAcao) {
            this.id = id;
            this.primeiraLinha = primeiraLinha;
            this.segundaLinha = segundaLinha;
            this.icone = icone;
            this.iconeAcao = iconeAcao;
            this.corIcone = corIcone;
            this.corIconeAcao = corIconeAcao;
            this.onClick = onClick;
            this.onClickAcao = onClickAcao;
        }

        public int getId() {
            return id;
        }
    }
}
