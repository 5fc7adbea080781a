/*
 * Shows a selectable list of payment methods as RecyclerView rows, each built from a
 * FormaPagamentoView holding its label, optional icon URL, optional maximum discount, pending flag
 * and click listener. onBindViewHolder either shows a row as pending, with no click handling and a
 * hidden radio button, or as selectable, checked and in the semibold font when its position equals
 * posItemSelecionado. Icons come first from the shared BitmapDrawableCache, keyed by the MD5 of
 * the URL, and otherwise from Glide. The URL is also stored as a view tag so that late Glide
 * callbacks only touch a recycled row if it still shows that URL.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class FormaPagamentoAdapter extends RecyclerView.Adapter<FormaPagamentoAdapter.PagamentoHolder> {

    Context ctx;
    LayoutInflater mInflater;
    private ArrayList<FormaPagamentoView> formasPagamento;
    /**
     * Index of the checked row. Any value that matches no position, such as -1, leaves every row
     * unchecked.
     */
    private int posItemSelecionado;
    private final BitmapDrawableCache drawableCache;

    public FormaPagamentoAdapter(Context ctx, ArrayList<FormaPagamentoView> formasPagamento, int posItemSelecionado) {
        this.ctx = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.formasPagamento = formasPagamento;
        this.posItemSelecionado = posItemSelecionado;
        drawableCache = BitmapDrawableCache.getInstance(ctx);
    }

    /**
     * Only swaps the reference. Rows change on their next bind, so the caller must notify the
     * adapter itself; a null list makes getItemCount report zero.
     */
    public void setFormasPagamento(ArrayList<FormaPagamentoView> formasPagamento) {
        this.formasPagamento = formasPagamento;
    }

    /**
     * Like setFormasPagamento, this does not rebind anything. Visible rows keep their old radio
     * state and font until they are bound again.
     */
    public void setPosItemSelecionado(int posItemSelecionado) {
        this.posItemSelecionado = posItemSelecionado;
    }

    public int getPosItemSelecionado() {
        return posItemSelecionado;
    }

    @NonNull
    @Override
    public PagamentoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new PagamentoHolder(mInflater.inflate(R.layout.forma_pagamento_item, viewGroup, false));
    }

    /**
     * Because holders are recycled, each branch sets every view it relies on (text, visibility,
     * checked state, listener) rather than assuming defaults.
     */
    @Override
    public void onBindViewHolder(@NonNull PagamentoHolder holder, int position) {
        holder.txtMetodoPagamento.setText(formasPagamento.get(position).getNome());
        // cartaoPendente is read directly, since FormaPagamentoView has no getter for it and the
        // enclosing class can reach its private field.
        if (formasPagamento.get(position).cartaoPendente) {
            // A pending row reuses the discount TextView to show the pending-approval text.
            holder.txtDescontoMaximo.setText(R.string.aprovacaoPendente);
            holder.txtDescontoMaximo.setVisibility(View.VISIBLE);
            holder.radioBtn.setChecked(false);
            // Clearing the listener stops a recycled row from keeping the click handler of the
            // selectable method it showed before.
            holder.view.setOnClickListener(null);
        } else {
            // A null or non-positive discount hides the label. For 10, the atePorcentoDeDesconto
            // resource is formatted with 10, the whole string is lowercased and then wrapped in
            // parentheses.
            if (formasPagamento.get(position).getDescontoMaximo() != null &&
                    formasPagamento.get(position).getDescontoMaximo() > 0) {
                String texto = "(" +
                        ctx.getString(R.string.atePorcentoDeDesconto, formasPagamento.get(position).getDescontoMaximo()).toLowerCase() +
                        ")";
                holder.txtDescontoMaximo.setText(texto);
                holder.txtDescontoMaximo.setVisibility(View.VISIBLE);
            } else {
                holder.txtDescontoMaximo.setVisibility(View.GONE);
            }
            holder.radioBtn.setChecked(posItemSelecionado == position);
            holder.txtMetodoPagamento.setTypeface(ResourcesCompat.getFont(ctx, posItemSelecionado == position ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));

            holder.view.setOnClickListener(formasPagamento.get(position).getOnClickListener());
        }

        String urlIcone = formasPagamento.get(position).getUrlIcone();
        // Tags the ImageView with the URL it should now show. The Glide callbacks below compare
        // against this tag, so an icon that arrives after the holder is rebound to another method
        // is not drawn into the wrong row.
        holder.imgMetodoPagamento.setTag(R.id.imgMetodoPagamento, urlIcone);

        holder.txtPendente.setVisibility(formasPagamento.get(position).cartaoPendente ? View.VISIBLE : View.GONE);
        holder.radioBtn.setVisibility(formasPagamento.get(position).cartaoPendente ? View.GONE : View.VISIBLE);

        // A row with no icon URL hides the image entirely instead of keeping a recycled icon.
        if (Util.ehVazio(urlIcone)) {
            holder.imgMetodoPagamento.setVisibility(View.GONE);
        } else {
            // The MD5 of the URL is the cache key for both lookup and the later save or removal,
            // so all three must use the same md5Url.
            final String md5Url = Util.md5(urlIcone);
            final BitmapDrawable drawable = drawableCache.getDrawable(md5Url);

            if (drawable != null) {
                holder.imgMetodoPagamento.setVisibility(View.VISIBLE);
                holder.imgMetodoPagamento.setImageDrawable(drawable);
            } else {
                // On a cache miss Glide loads into a CustomTarget that is not bound to the view,
                // so recycling does not cancel the request; the tag comparison guards the view
                // instead.
                Glide.with(ctx)
                        .asDrawable()
                        .load(Uri.parse(urlIcone))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // Only draws if the holder still belongs to this URL, but caches
                                // the drawable either way so the next bind of this URL is served
                                // from the cache.
                                if (urlIcone.equals(holder.imgMetodoPagamento.getTag(R.id.imgMetodoPagamento))) {
                                    holder.imgMetodoPagamento.setVisibility(View.VISIBLE);
                                    holder.imgMetodoPagamento.setImageDrawable(resource);
                                }
                                drawableCache.salvarDrawable(md5Url, resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // On failure the image is hidden only for a row still tagged with
                                // this URL, and the key is removed from the cache.
                                if (urlIcone.equals(holder.imgMetodoPagamento.getTag(R.id.imgMetodoPagamento))) {
                                    holder.imgMetodoPagamento.setVisibility(View.GONE);
                                }
                                drawableCache.apagarDrawable(md5Url);
                            }
                        });
            }
        }
    }

    @Override
    public int getItemCount() {
        return formasPagamento == null ? 0 : formasPagamento.size();
    }

    public static class PagamentoHolder extends RecyclerView.ViewHolder {
        View view;
        TextView txtMetodoPagamento;
        TextView txtDescontoMaximo;
        TextView txtPendente;
        RadioButton radioBtn;
        ImageView imgMetodoPagamento;

        public PagamentoHolder(View view) {
            super(view);
            this.view = view;
            txtMetodoPagamento = (TextView) view.findViewById(R.id.txtMetodoPagamento);
            txtDescontoMaximo = view.findViewById(R.id.txtDescontoMaximo);
            txtPendente = view.findViewById(R.id.txtPendente);
            radioBtn = (RadioButton) view.findViewById(R.id.radioBtnPagamento);
            imgMetodoPagamento = (ImageView) view.findViewById(R.id.imgMetodoPagamento);
        }
    }

    /**
     * Row model for the adapter. onClickListener is installed on the whole row only while
     * cartaoPendente is false.
     */
    public static class FormaPagamentoView {
        private String nome;
        private String urlIcone;
        /**
         * Nullable; null and values of zero or less both mean no discount label is shown.
         */
        private Integer descontoMaximo;
        private boolean cartaoPendente;
        private View.OnClickListener onClickListener;

        public FormaPagamentoView(String nome, String urlIcone, Integer descontoMaximo,
                                  boolean cartaoPendente, View.OnClickListener onClickListener) {
            this.nome = nome;
            this.urlIcone = urlIcone;
            this.descontoMaximo = descontoMaximo;
            this.cartaoPendente = cartaoPendente;
            this.onClickListener = onClickListener;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getUrlIcone() {
            return urlIcone;
        }

        public void setUrlIcone(String urlIcone) {
            this.urlIcone = urlIcone;
        }

        public Integer getDescontoMaximo() {
            return descontoMaximo;
        }

        public void setDescontoMaximo(Integer descontoMaximo) {
            this.descontoMaximo = descontoMaximo;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
