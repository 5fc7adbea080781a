/*
 * Shows the receipt for a finished ride: request date and time, a thank-you line with the client
 * name, the payment method, the total, optional balance, discount and coupon rows, and an itemized
 * value list. The host passes the ride through setCorrida and the back and download actions
 * through setCallbacks, and either call may come before or after the view exists. onViewCreated
 * binds the views, wires the two buttons, renders once and then sets viewCreated. After that, each
 * setCorrida call re-renders at once. atualizarView does nothing until both a context and a ride
 * are present.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.ValorDetalheAdapter;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

public class VisualizacaoReciboFragment extends Fragment {
    private TextView txtDataHora;
    private TextView txtObrigado;
    private TextView txtValorTotal;
    private TextView txtMetodoPagamento;
    private TextView txtValorViagem;
    private TextView txtValorSaldo;
    private TextView txtValorDesconto;
    private TextView txtValorCupom;
    private TextView txtValorSaldoLabel;
    private TextView txtValorDescontoLabel;
    private TextView txtValorCupomLabel;
    private ListView listValorDetalhes;

    private IBasicCallback onBackPressed;
    private IBasicCallback onClickBaixarRecibo;
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida;
    /**
     * Set only at the end of onViewCreated; setCorrida checks it so it never renders into TextView
     * fields that have not been bound yet.
     */
    private boolean viewCreated;

    public VisualizacaoReciboFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_visualizacao_recibo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txtTitulo = view.findViewById(R.id.layModalTitle);
        txtTitulo.setText(R.string.recibo);
        txtDataHora = view.findViewById(R.id.txtDataHora);
        txtObrigado = view.findViewById(R.id.txtObrigado);
        txtValorTotal = view.findViewById(R.id.txtValorTotal);
        txtMetodoPagamento = view.findViewById(R.id.txtMetodoPagamento);
        txtValorViagem = view.findViewById(R.id.txtValorViagem);
        txtValorSaldo = view.findViewById(R.id.txtValorSaldo);
        txtValorDesconto = view.findViewById(R.id.txtValorDesconto);
        txtValorCupom = view.findViewById(R.id.txtValorCupom);
        txtValorSaldoLabel = view.findViewById(R.id.txtValorSaldoLabel);
        txtValorDescontoLabel = view.findViewById(R.id.txtValorDescontoLabel);
        txtValorCupomLabel = view.findViewById(R.id.txtValorCupomLabel);
        listValorDetalhes = view.findViewById(R.id.listValorDetalhes);

        // Both listeners read the callback fields at click time, so setCallbacks may be called
        // after the view is created; with no callback set, a click does nothing.
        view.findViewById(R.id.clBaixarRecibo).setOnClickListener(v -> {
            if (onClickBaixarRecibo != null) {
                onClickBaixarRecibo.callback();
            }
        });
        view.findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> {
            if (onBackPressed != null) {
                onBackPressed.callback();
            }
        });

        // Renders a ride that was set before the view existed; the flag is raised only afterwards,
        // so later setCorrida calls render directly instead.
        atualizarView();
        viewCreated = true;
    }

    /**
     * Always stores the ride, but renders only when the views are bound; otherwise onViewCreated
     * renders it later.
     */
    public void setCorrida(HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida) {
        this.corrida = corrida;

        if (viewCreated) {
            atualizarView();
        }
    }

    public void setCallbacks(IBasicCallback onBackPressed, IBasicCallback onClickBaixarRecibo) {
        this.onBackPressed = onBackPressed;
        this.onClickBaixarRecibo = onClickBaixarRecibo;
    }

    /**
     * Leaves every view untouched when there is no context or no ride. All amounts are formatted
     * with the currency symbol read from ClienteSetupObj.
     */
    private void atualizarView() {
        if (getContext() != null && this.corrida != null) {
            ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(getContext());
            String moeda = clienteSetupObj.getSiglaMoeda();

            txtDataHora.setText(Util.getDataDiaMesAnoHora(getContext(),
                    Util.getDateFromString(corrida.getData_hora_solicitacao())));
            txtObrigado.setText(getString(R.string.obrigado_por_viajar_conosco, clienteSetupObj.getNome()));

            String metodoPagamentoString = "";
            if (corrida.getTipo_pagamento() != null) {
                // The card label is used only for in-app card payments where both brand and last
                // digits are non-empty: brand "X" and digits "1234" give "X ···· 1234". Every
                // other type takes its display name from TipoPagamentoEnum.
                if (TipoPagamentoEnum.CARTAO_APP.getData().equals(corrida.getTipo_pagamento())
                        && corrida.getCartaoInfo() != null
                        && !Util.ehVazio(corrida.getCartaoInfo().getUltimosDigitos())
                        && !Util.ehVazio(corrida.getCartaoInfo().getOperadora())) {
                    metodoPagamentoString = corrida.getCartaoInfo().getOperadora()
                            + " \u00b7\u00b7\u00b7\u00b7 "
                            + corrida.getCartaoInfo().getUltimosDigitos();
                } else {
                    // Obtém nome a partir do tipo de pagamento
                    metodoPagamentoString = TipoPagamentoEnum
                            .getNomeForTipoPag(getContext(), corrida.getTipo_pagamento());
                }
            } else { // Não deveria passar aqui
                // A null payment type is reported to crash logging, and the method text stays
                // empty.
                CrashUtil.log("OS " + corrida.getId() + "com tipo_pagamento nulo");
                CrashUtil.logException(new Exception("OS do histórico com tipo_pagamento nulo"));
            }
            txtMetodoPagamento.setText(metodoPagamentoString);

            String valorCorridaFormatado =
                    Util.formatarMoeda(this.corrida.getValor_corrida(), moeda);
            txtValorTotal.setText(valorCorridaFormatado);

            // The wallet balance arrives as a String; any non-empty value is parsed with
            // Double.valueOf before formatting, and an empty one hides the row and its label.
            String saldoUsado = this.corrida.getValorCarteiraCreditos();
            boolean temSaldo = !Util.ehVazio(saldoUsado);
            if (temSaldo) {
                String saldoUsadoFormatado =
                        Util.formatarMoeda(Double.valueOf(saldoUsado), moeda);
                txtValorSaldo.setText(saldoUsadoFormatado);
                txtValorSaldo.setVisibility(View.VISIBLE);
                txtValorSaldoLabel.setVisibility(View.VISIBLE);
            } else {
                txtValorSaldo.setVisibility(View.GONE);
                txtValorSaldoLabel.setVisibility(View.GONE);
            }

            // Hides the row when the discount is null or its absolute value is 0.001 or less, so
            // 0.0005 counts as no discount. Otherwise the amount is shown with a leading minus.
            boolean temDesconto = corrida.getValor_desconto() != null
                    && Math.abs(corrida.getValor_desconto()) > 0.001f;
            if (temDesconto) {
                String descontoStr = "-" +
                        Util.formatarMoeda(corrida.getValor_desconto(), moeda);
                txtValorDesconto.setText(descontoStr);
                txtValorDesconto.setVisibility(View.VISIBLE);
                txtValorDescontoLabel.setVisibility(View.VISIBLE);
            } else {
                txtValorDesconto.setVisibility(View.GONE);
                txtValorDescontoLabel.setVisibility(View.GONE);
            }

            // Unlike the discount, the coupon row shows for any non-null value, including 0, again
            // with a leading minus.
            boolean temDescontoPromo = this.corrida.getValor_cupom() != null;
            if (temDescontoPromo) {
                String descontoPromoStr = "-" +
                        Util.formatarMoeda(this.corrida.getValor_cupom(), moeda);
                txtValorCupom.setText(descontoPromoStr);
                txtValorCupom.setVisibility(View.VISIBLE);
                txtValorCupomLabel.setVisibility(View.VISIBLE);
            } else {
                txtValorCupom.setVisibility(View.GONE);
                txtValorCupomLabel.setVisibility(View.GONE);
            }

            // A new adapter is built on every refresh from the current ride's details; a null or
            // empty array hides the list.
            if (corrida.getSolicitacaoValorDetalhes() != null && corrida.getSolicitacaoValorDetalhes().length > 0) {
                ValorDetalheAdapter valorDetalheAdapter = new ValorDetalheAdapter(
                        getContext(), moeda, corrida.getSolicitacaoValorDetalhes());
                listValorDetalhes.setAdapter(valorDetalheAdapter);
                listValorDetalhes.setVisibility(View.VISIBLE);
            } else {
                listValorDetalhes.setVisibility(View.GONE);
            }
        }
    }
}
