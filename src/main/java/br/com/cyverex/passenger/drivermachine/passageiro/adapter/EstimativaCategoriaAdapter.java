/*
 * Lists the ride categories, each with a name, a description, an icon and the estimated price for
 * the chosen payment type, and highlights the category whose id matches idSelecionado. The price
 * is the category's value at the largest discount for that payment type, falling back to the
 * original estimate. After the first layout with this adapter, a one-time listener adds up the
 * heights of the first LINHAS_VISIVEIS rows on screen and passes the total to onAlturaCalculada,
 * so the screen can size its collapsed sheet. Taps go to each row's own listener.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Categorias com a estimativa do tipo de pagamento escolhido; a categoria selecionada fica
 * destacada. Depois de desenhar, informa a altura das primeiras linhas (as que cabem na folha
 * recolhida) para a tela ajustar a altura da folha.
 */
public class EstimativaCategoriaAdapter extends RecyclerView.Adapter<EstimativaCategoriaAdapter.CategoriaHolder> {

    /**
     * Number of leading rows added into the height report. For five categories with 80 px rows the
     * callback receives 240; with only two rows laid out it receives 160.
     */
    private static final int LINHAS_VISIVEIS = 3;

    private final Context ctx;
    private final ArrayList<EstimativaCategoriaView> categorias;
    private final String siglaMoeda;
    /**
     * Compared with CategoriaObj.getId() using equals, so a category with a null id is never
     * highlighted.
     */
    private final String idSelecionado;
    private final ISimpleCallback<Integer> onAlturaCalculada;
    private final boolean exibirEstimativa;

    public EstimativaCategoriaAdapter(Context ctx, ArrayList<EstimativaCategoriaView> categorias, String siglaMoeda,
                                      String idSelecionado, ISimpleCallback<Integer> onAlturaCalculada) {
        this.ctx = ctx;
        this.categorias = categorias;
        this.siglaMoeda = siglaMoeda;
        this.idSelecionado = idSelecionado;
        this.onAlturaCalculada = onAlturaCalculada;
        // Read once here; every bind in this adapter uses this value.
        this.exibirEstimativa = ClienteSetupObj.carregar(ctx).getExibir_estimativa_corrida();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Mede uma vez, depois do primeiro layout com este adapter
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (recyclerView.getAdapter() != EstimativaCategoriaAdapter.this || onAlturaCalculada == null) return;
                int altura = 0;
                // getChildCount counts only the rows laid out, so fewer categories than
                // LINHAS_VISIVEIS give a smaller sum, and an empty list reports 0.
                for (int i = 0; i < Math.min(LINHAS_VISIVEIS, recyclerView.getChildCount()); i++) {
                    altura += recyclerView.getChildAt(i).getHeight();
                }
                onAlturaCalculada.callback(altura);
            }
        });
    }

    @NonNull
    @Override
    public CategoriaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoriaHolder(LayoutInflater.from(ctx).inflate(R.layout.item_estimativa_categoria, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriaHolder holder, int position) {
        EstimativaCategoriaView item = categorias.get(position);
        CategoriaObj categoria = item.categoria;
        boolean selecionada = categoria.getId() != null && categoria.getId().equals(idSelecionado);

        holder.txtNomeCategoria.setText(categoria.getNome());
        // Style and background are set in both branches because holders are reused: a recycled row
        // that was once highlighted would otherwise stay bold and coloured. Colour 0 is
        // transparent.
        holder.txtNomeCategoria.setTypeface(null, selecionada ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setBackgroundColor(selecionada ? ContextCompat.getColor(ctx, R.color.fundo_item_selecionado) : 0);

        // Categoria só de agendamento avisa no lugar da descrição
        if (!categoria.isPermitirSolicitacaoImediata()) {
            holder.txtDescricaoCategoria.setText(R.string.categoria_somente_agendamento);
        } else {
            holder.txtDescricaoCategoria.setText(categoria.getDescricao());
        }

        // O valor mostrado é o do maior desconto do tipo de pagamento, como nos detalhes da categoria
        Float valor = item.tipoPagamentoId != null ? categoria.getValorEstimativaMaiorDesconto(item.tipoPagamentoId) : null;
        // Also used when there is no payment type or no discount value. If both values are null,
        // the valorVazio text is shown instead.
        if (valor == null) valor = categoria.getEstimativaOriginal();
        // Hiding only changes visibility; the text is still filled so the row is complete if the
        // setting changes.
        holder.txtValorCategoria.setVisibility(exibirEstimativa ? View.VISIBLE : View.GONE);
        holder.txtValorCategoria.setText(valor != null ? Util.getValorDinheiroFormatado(ctx, siglaMoeda, valor) : ctx.getString(R.string.valorVazio));

        // With no icon URL, the default car drawable is tinted black. The other branch clears the
        // tint so that a reused holder does not tint an icon loaded by Glide.
        if (Util.ehVazio(categoria.getUrlIcone())) {
            holder.imgCategoria.setImageResource(R.drawable.ic_carro_white_24);
            holder.imgCategoria.setColorFilter(ContextCompat.getColor(ctx, R.color.solid_black));
        } else {
            holder.imgCategoria.clearColorFilter();
            Glide.with(ctx).load(categoria.getUrlIcone()).into(holder.imgCategoria);
        }

        // A null listener leaves the row without a click handler.
        holder.itemView.setOnClickListener(item.onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return categorias == null ? 0 : categorias.size();
    }

    static class CategoriaHolder extends RecyclerView.ViewHolder {
        final ImageView imgCategoria;
        final TextView txtNomeCategoria;
        final TextView txtDescricaoCategoria;
        final TextView txtValorCategoria;

        CategoriaHolder(View view) {
            super(view);
            imgCategoria = view.findViewById(R.id.imgCategoria);
            txtNomeCategoria = view.findViewById(R.id.txtNomeCategoria);
            txtDescricaoCategoria = view.findViewById(R.id.txtDescricaoCategoria);
            txtValorCategoria = view.findViewById(R.id.txtValorCategoria);
        }
    }

    /**
     * Data for one row. A null tipoPagamentoId skips the discount lookup and uses the original
     * estimate.
     */
    public static class EstimativaCategoriaView {
        private final CategoriaObj categoria;
        private final String tipoPagamentoId;
        private final View.OnClickListener onClickListener;

        public EstimativaCategoriaView(CategoriaObj categoria, String tipoPagamentoId, View.OnClickListener onClickListener) {
            this.categoria = categoria;
            this.tipoPagamentoId = tipoPagamentoId;
            this.onClickListener = onClickListener;
        }
    }
}
