/*
 * Binds ride-history rows and routes taps to an OnItemClickListener with the row position. Each
 * row's status string picks its status colour and text, its action label and which view takes
 * clicks: the whole row normally, or only the action area for cancelled rides. The amount shown
 * comes from the ride value, or for cancelled rides from the cancellation value. That amount can
 * become a zero amount, a no-charge message or a struck-through discarded charge. A month-year
 * header appears on the first row and wherever a row's seven-character year-month prefix differs
 * from the previous row's.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusPagamentoCancelamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.List;

public class HistoricoAdapter extends RecyclerView.Adapter<HistoricoAdapter.ViewHolder> {

    private Context mContext;
    private List<CorridaFinalizadaJson> mItems;
    /**
     * Loaded once in the constructor and used only for the currency code passed to the formatting
     * helpers.
     */
    private final ClienteSetupObj mClient;
    private OnItemClickListener mListener;

    public HistoricoAdapter(Context context, List<CorridaFinalizadaJson> items) {
        mContext = context;
        mItems = items;
        mClient = ClienteSetupObj.carregar(context);
    }

    /**
     * One click handler serves both the whole row and the action layout. The listener can tell
     * them apart by the View it receives.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTxtLabelMesAno,
                mTxtLabelOrigem,
                mTxtLabelDestino,
                mTxtEnderecoOrigem,
                mTxtEnderecoDestino,
                mTxtData,
                mTxtStatus,
                mTxtValor,
                mTxtValorRasurado,
                mTxtAcao;
        private View mDivider, mLayDestino, mLayContestarCobranca, mLayAcao;

        public ViewHolder(View itemView) {
            super(itemView);
            mTxtLabelMesAno = (TextView) itemView.findViewById(R.id.txtLabelMesAno);
            mTxtLabelOrigem = (TextView) itemView.findViewById(R.id.txtLabelOrigem);
            mTxtLabelDestino = (TextView) itemView.findViewById(R.id.txtLabelDestino);
            mTxtEnderecoOrigem = (TextView) itemView.findViewById(R.id.txtEnderecoOrigem);
            mTxtEnderecoDestino = (TextView) itemView.findViewById(R.id.txtEnderecoDestino);
            mTxtData = (TextView) itemView.findViewById(R.id.txtData);
            mTxtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            mTxtValor = (TextView) itemView.findViewById(R.id.txtValorFinal);
            mTxtValorRasurado = (TextView) itemView.findViewById(R.id.txtValorRasurado);
            mDivider = itemView.findViewById(R.id.divider_one);
            mLayDestino = itemView.findViewById(R.id.layDestino);
            mLayContestarCobranca = itemView.findViewById(R.id.layContestarCobranca);
            mLayAcao = itemView.findViewById(R.id.layAcao);
            mTxtAcao = (TextView) itemView.findViewById(R.id.txtAcao);

            itemView.setOnClickListener(this);
            mLayAcao.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener == null) return;

            // The position is read at click time, not captured at bind time, so it follows later
            // changes to the list.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public HistoricoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.minhas_corridas_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CorridaFinalizadaJson item = getItem(position);
        final CorridaFinalizadaJson itemAnterior = getPreviousItem(position);
        // Only the style of the bold custom font is kept and applied on top of the medium font, so
        // the date, status and amount fields use the medium typeface with that style.
        final Typeface regularFont = Util.getCustomFontMedium(mContext);
        final int boldStyle = Util.getCustomFontBold(mContext).getStyle();
        holder.mTxtLabelMesAno.setTypeface(Util.getCustomFontNextHeavy(mContext));
        holder.mTxtLabelOrigem.setTypeface(Util.getCustomFontNextCondensedHeavy(mContext));
        holder.mTxtLabelDestino.setTypeface(Util.getCustomFontNextCondensedHeavy(mContext));
        holder.mTxtEnderecoOrigem.setTypeface(regularFont);
        holder.mTxtEnderecoDestino.setTypeface(regularFont);
        holder.mTxtData.setTypeface(regularFont, boldStyle);
        holder.mTxtStatus.setTypeface(regularFont, boldStyle);
        holder.mTxtValor.setTypeface(regularFont, boldStyle);
        holder.mTxtValorRasurado.setTypeface(regularFont, boldStyle);
        holder.mTxtEnderecoOrigem.setText(item.getEndereco_partida());
        holder.mTxtAcao.setTypeface(regularFont);
        // Resets clickability on every bind because holders are recycled. The cancelled branch
        // below flips it so that only the action area reacts.
        holder.mLayAcao.setClickable(false);
        holder.itemView.setClickable(true);
        holder.itemView.setFocusable(true);

        // With no destination address, the divider and the destination block are hidden together.
        if (item.getEndereco_destino() != null) {
            holder.mTxtEnderecoDestino.setText(item.getEndereco_destino());
            setVisibility(true, holder.mDivider, holder.mLayDestino);
        } else {
            setVisibility(false, holder.mDivider, holder.mLayDestino);
        }

        final String dataHoraSolicitacao = item.getData_hora_solicitacao();
        holder.mTxtData.setText(Util.formataDiaMesAnoHoraMinuto(dataHoraSolicitacao));

        final String statusSolicitacao = item.getStatus_solicitacao();
        // Status strings are compared against each enum's getData value. Any status not matched by
        // the first three branches is shown as in progress.
        if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacao)) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_ok_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_finalizada);
            holder.mTxtAcao.setText(R.string.detalhes);
            holder.mTxtValorRasurado.setVisibility(View.GONE);
            holder.itemView.setClickable(true);
            holder.itemView.setFocusable(true);
        } else if (StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacao)) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_ok_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_nao_atendida);
            holder.mTxtValor.setVisibility(View.GONE);
            holder.mTxtValorRasurado.setVisibility(View.GONE);
            holder.mLayContestarCobranca.setVisibility(View.GONE);
        } else if (StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao)) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_cancelado_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_cancelada);
            holder.mTxtAcao.setText(R.string.contestar_cobranca_title);
            holder.itemView.setClickable(false);
            holder.itemView.setFocusable(false);
            holder.mLayAcao.setClickable(true);
            holder.mLayAcao.setFocusable(true);

            if (StatusPagamentoCancelamentoEnum.DESCARTADO.getData().equals(item.getStatusPagamentoCancelamento())) {
                holder.mTxtValorRasurado.setVisibility(View.VISIBLE);
                // ORs the strike-through flag into the current paint flags so the text view's
                // other paint flags are kept.
                holder.mTxtValorRasurado.setPaintFlags(holder.mTxtValorRasurado.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.mTxtValorRasurado.setVisibility(View.GONE);
            }
        } else {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_ok_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_em_andamento);
            holder.mLayContestarCobranca.setVisibility(View.GONE);
            holder.mTxtValorRasurado.setVisibility(View.GONE);
        }

        final String siglaMoeda = mClient.getSiglaMoeda();
        // Hides the contest block on every row first, so only the value branches below can show it
        // again, whatever the status branch above set.
        setVisibility(false, holder.mLayContestarCobranca);
        Double valorCorrida = item.getValor_corrida();
        String valor = "";

        // For cancelled rides the amount shown is the cancellation value, not the ride value.
        if (StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao)) {
            valorCorrida = item.getValorCancelamento();
        }

        if (valorCorrida != null) {
            // The Double is turned into text first, for example 25.5 becomes "25.5", before
            // getCurrencyValue formats it with the currency code. Cancelled rides replace this
            // with formatarMoeda on the next line.
            valor = Util.getCurrencyValue(String.valueOf(valorCorrida), siglaMoeda, false);

            if (StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao)) {
                valor = Util.formatarMoeda(valorCorrida, siglaMoeda);

                // A cancellation value of 0 shows the no-charge message in the regular font. A
                // non-zero charge that is not discarded offers the contest block. A discarded
                // charge moves the formatted amount into the struck-through view and shows a zero
                // amount as the main value.
                if (valorCorrida == 0) {
                    valor = mContext.getString(R.string.cancelamento_sem_cobranca);
                    holder.mTxtValor.setTypeface(regularFont);
                } else if (!StatusPagamentoCancelamentoEnum.DESCARTADO.getData().equals(item.getStatusPagamentoCancelamento())) {
                    setVisibility(true, holder.mLayContestarCobranca);
                } else {
                    holder.mTxtValorRasurado.setText(valor);
                    valor = Util.getCurrencyValue("0", siglaMoeda, false);
                }
            } else if (StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacao)) {
                // Unattended rides always show a zero amount, whatever value the ride carries.
                valor = Util.getCurrencyValue("0", siglaMoeda,false);
            } else {
                setVisibility(true, holder.mLayContestarCobranca);
            }

            // Makes the amount visible again, including for unattended rides whose status branch
            // hid it.
            setVisibility(true, holder.mTxtValor);
        } else {
            valor = Util.getCurrencyValue("0", siglaMoeda, false);
            setVisibility(true, holder.mTxtValor);
        }

        holder.mTxtValor.setText(valor);

        // The first row always gets a header. For later rows itemAnterior is never null, so the
        // header depends only on the year-month comparison. For example, a previous
        // "2021-05-30..." and a current "2021-06-01..." give "2021-05" and "2021-06", and the
        // header is shown.
        if (position == 0) {
            setupMonth(holder.mTxtLabelMesAno, dataHoraSolicitacao);
        } else if (itemAnterior != null) {
            if (isNextMonth(itemAnterior.getData_hora_solicitacao(), dataHoraSolicitacao)) {
                setupMonth(holder.mTxtLabelMesAno, dataHoraSolicitacao);
            } else {
                holder.mTxtLabelMesAno.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Replaces rather than appends. The list object given to the constructor is emptied and
     * refilled in place, and passing that same list here leaves it empty because it is cleared
     * before the copy.
     */
    public void addItems(List<CorridaFinalizadaJson> values) {
        mItems.clear();
        mItems.addAll(values);

        notifyDataSetChanged();
    }

    public CorridaFinalizadaJson getItem(int position) {
        return mItems.get(position);
    }

    private CorridaFinalizadaJson getPreviousItem(int position) {
        // Returns null only for position 0.
        return position > 0 ? mItems.get(position - 1) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private void setupMonth(TextView view, String date) {
        // Requires a date string of at least seven characters whose first seven give the year and
        // month passed to formataMesAno; a shorter string makes substring throw.
        view.setText(Util.formataMesAno(date.substring(0, 7)));
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true whenever the seven-character year-month parts differ, e.g. 2020-05 and
     * 2021-05.
     */
    private boolean isNextMonth(String currentMonth, String nextMonth) {
        return !currentMonth.substring(0, 7).equals(nextMonth.substring(0, 7));
    }

    private void setVisibility(boolean visible, View... views) {
        for (View v : views) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
