/*
 * Shows the wallet statement entries, each with a description, a date and time, and a value. The
 * value is formatted with the currency symbol from ClienteSetupObj and coloured by the entry type.
 * The adapter holds the caller's list without copying it, so new pages added to that list appear
 * after the caller notifies the adapter.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.List;

/**
 * Lancamentos do extrato da carteira. A lista e a mesma que a tela recebe de getExtratoList: ela
 * acrescenta cada pagina ali e avisa o adapter.
 */
public class ExtratoAdapter extends RecyclerView.Adapter<ExtratoAdapter.ExtratoView> {

    private final Context ctx;
    /**
     * The same instance passed in and returned by getExtratoList, so changes made by the caller
     * are what the adapter shows.
     */
    private final List<ObterExtratoCreditoObj.ExtratoItem> extratoList;
    /**
     * Read once at construction and reused for every row.
     */
    private final String siglaMoeda;

    public ExtratoAdapter(Context ctx, List<ObterExtratoCreditoObj.ExtratoItem> extratoList) {
        this.ctx = ctx;
        this.extratoList = extratoList;
        this.siglaMoeda = ClienteSetupObj.carregar(ctx).getSiglaMoeda();
    }

    /**
     * Returns the live list, not a copy; appending to it without notifying the adapter leaves the
     * screen out of date.
     */
    public List<ObterExtratoCreditoObj.ExtratoItem> getExtratoList() {
        return extratoList;
    }

    @NonNull
    @Override
    public ExtratoView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExtratoView(LayoutInflater.from(ctx).inflate(R.layout.extrato_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExtratoView holder, int position) {
        ObterExtratoCreditoObj.ExtratoItem item = extratoList.get(position);
        holder.txtDescricao.setText(item.getDescricao());
        holder.txtData.setText(Util.formataDiaMesAnoHoraMinuto(item.getData_hora()));
        // Debito vem com valor negativo e aparece em vermelho
        String valor = Util.formatarMoeda(item.getValor() == null ? null : item.getValor().doubleValue(), siglaMoeda);
        // A null formatted result shows as empty text rather than the word "null".
        holder.txtValor.setText(valor == null ? "" : valor);
        // The colour depends only on tipo: "D" is red, and any other type, including null, is
        // green.
        holder.txtValor.setTextColor(ContextCompat.getColor(ctx, "D".equals(item.getTipo())
                ? R.color.vermelho_theme_color_primary : R.color.verde_theme_color_primary));
    }

    @Override
    public int getItemCount() {
        // Row count is the current size of the shared list.
        return extratoList.size();
    }

    static class ExtratoView extends RecyclerView.ViewHolder {
        final TextView txtDescricao, txtData, txtValor;

        ExtratoView(View v) {
            super(v);
            txtDescricao = v.findViewById(R.id.txtDescricao);
            txtData = v.findViewById(R.id.txtData);
            txtValor = v.findViewById(R.id.txtValor);
        }
    }
}
