/*
 * Shows the discount options of a payment type as radio rows, each with a percentage label and an
 * optional line with the number of drivers. The checked radio follows one index,
 * posItemSelecionado, not anything stored in the rows. A tap only runs the listener carried by
 * that row's DescontoView; the adapter never moves the mark itself, so the caller must report the
 * new choice through setPosItemSelecionado.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * Opções de desconto do tipo de pagamento (percentual e motoristas que aceitam), com seleção de
 * uma delas.
 */
public class DescontoCategoriaAdapter extends RecyclerView.Adapter<DescontoCategoriaAdapter.DescontoHolder> {

    private final Context ctx;
    private final ArrayList<DescontoView> descontos;
    /**
     * Index into descontos of the checked row. Any value outside 0..size-1, such as -1, leaves
     * every radio unchecked, because each bind compares this value with its own position.
     */
    private int posItemSelecionado;

    public DescontoCategoriaAdapter(Context ctx, ArrayList<DescontoView> descontos, int posItemSelecionado) {
        this.ctx = ctx;
        this.descontos = descontos;
        this.posItemSelecionado = posItemSelecionado;
    }

    /**
     * Rebinds every row, since both the row losing the mark and the row gaining it must be
     * redrawn.
     */
    public void setPosItemSelecionado(int posItemSelecionado) {
        this.posItemSelecionado = posItemSelecionado;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DescontoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DescontoHolder(LayoutInflater.from(ctx).inflate(R.layout.item_desconto_categoria, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DescontoHolder holder, int position) {
        DescontoView desconto = descontos.get(position);
        // 0% é a opção sem desconto
        if (desconto.percDesconto == null || desconto.percDesconto <= 0) {
            // Null and negative percentages also fall here, so -5 shows sem_desconto just like 0.
            holder.txtDesconto.setText(R.string.sem_desconto);
        } else {
            // The percentage goes through Util.getNumberFormattedValue with arguments 1 and false
            // before being placed into the x_porcento_desconto string.
            holder.txtDesconto.setText(ctx.getString(R.string.x_porcento_desconto,
                    Util.getNumberFormattedValue(desconto.percDesconto.doubleValue(), 1, false)));
        }
        // A null count hides the line with GONE, so it takes no space. A count of 0 is still
        // shown.
        if (desconto.qtdMotoristas != null) {
            holder.txtQtdMotoristas.setVisibility(View.VISIBLE);
            holder.txtQtdMotoristas.setText(ctx.getString(R.string.qtd_motoristas_disponiveis, desconto.qtdMotoristas));
        } else {
            holder.txtQtdMotoristas.setVisibility(View.GONE);
        }
        holder.radioDesconto.setChecked(position == posItemSelecionado);
        // The listener comes from the item; a null listener leaves the row without a click
        // handler.
        holder.itemView.setOnClickListener(desconto.onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one, giving zero rows.
        return descontos == null ? 0 : descontos.size();
    }

    static class DescontoHolder extends RecyclerView.ViewHolder {
        final RadioButton radioDesconto;
        final TextView txtDesconto;
        final TextView txtQtdMotoristas;

        DescontoHolder(View view) {
            super(view);
            radioDesconto = view.findViewById(R.id.radioDesconto);
            txtDesconto = view.findViewById(R.id.txtDesconto);
            txtQtdMotoristas = view.findViewById(R.id.txtQtdMotoristas);
        }
    }

    /**
     * Data for one row. A percDesconto that is null or at most zero shows sem_desconto, and a null
     * qtdMotoristas hides the driver count.
     */
    public static class DescontoView {
        private final Float percDesconto;
        private final Integer qtdMotoristas;
        private final View.OnClickListener onClickListener;

        public DescontoView(Float percDesconto, Integer qtdMotoristas, View.OnClickListener onClickListener) {
            this.percDesconto = percDesconto;
            this.qtdMotoristas = qtdMotoristas;
            this.onClickListener = onClickListener;
        }
    }
}
