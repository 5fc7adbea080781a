/*
 * Shows the Pix payment panel in three states. STATUS_VALOR shows the amount, a countdown to code
 * expiry and a copy-code button. STATUS_INSTRUCOES shows step-by-step payment instructions.
 * STATUS_CANCELAMENTO asks the user to confirm cancelling. setStatus redraws every shared view for
 * the chosen state, and both buttons move between states only through it, reporting each change to
 * onStateChangeCallback. While the value state is shown, a main-looper Handler reruns
 * contarTempoExpiracao every 500 ms to refresh the remaining time, and this loop stops by itself
 * in any other state.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.InstrucoesAdapter;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

public class PagamentoPixFragment extends Fragment {
    public static final int STATUS_VALOR = 0,
            STATUS_INSTRUCOES = 1,
            STATUS_CANCELAMENTO = 2;

    private SolicitacaoSetupObj solObj;
    private ClienteSetupObj clienteSetupObj;
    private IBasicCallback onCancelarCallback;
    private ISimpleCallback<Integer> onStateChangeCallback;
    private ConstraintLayout clBtnPrimario, clInstrucoes;
    private ImageView imgBtnPrimario;
    private Button btnSecundario;
    private TextView txtTitulo, txtValor, txtDescricao, txtBtnPrimario;
    private ListView listInstrucoes;
    private View viewSpacing;
    /**
     * Starts at 0, which is STATUS_VALOR, so a new fragment opens on the amount view.
     */
    private int status;
    private Handler handler;
    /**
     * The same Runnable instance is kept in a field so that hasCallbacks can tell whether a tick
     * is already queued.
     */
    private Runnable contarTempoExpiracaoRunnable;

    public static PagamentoPixFragment newInstance() {
        PagamentoPixFragment fragment = new PagamentoPixFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pagamento_pix, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request and client setup are reloaded each time the view is created, so the Pix
        // code, amount and expiry moment reflect what is stored at that point.
        solObj = SolicitacaoSetupObj.carregar(getContext());
        clienteSetupObj = ClienteSetupObj.carregar(getContext());
        clBtnPrimario = view.findViewById(R.id.clBtnPrimario);
        clInstrucoes = view.findViewById(R.id.clInstrucoes);
        imgBtnPrimario = view.findViewById(R.id.imgBtnPrimario);
        btnSecundario = view.findViewById(R.id.btnSecundario);
        txtTitulo = view.findViewById(R.id.txtTitulo);
        txtValor = view.findViewById(R.id.txtValor);
        txtDescricao = view.findViewById(R.id.txtDescricao);
        txtBtnPrimario = view.findViewById(R.id.txtBtnPrimario);
        listInstrucoes = view.findViewById(R.id.listInstrucoes);
        viewSpacing = view.findViewById(R.id.viewSpacing);

        // Dados estáticos
        if (getContext() != null) {
            StyleUtil.corrigirContrasteView(getContext(), imgBtnPrimario);
            StyleUtil.corrigirContrasteView(getContext(), txtBtnPrimario);
            String[] instrucoes = {getString(R.string.acesse_seu_app_do_banco),
                    getString(R.string.escolha_pagar_via_pix),
                    getString(R.string.selecione_pix_copia_e_cola),
                    Util.getStringSubstituida(getContext(), R.string.apos_pagamento_solicitacao_sera_despachada)
            };
            InstrucoesAdapter adapter = new InstrucoesAdapter(getContext(), instrucoes);
            listInstrucoes.setAdapter(adapter);
        }

        clBtnPrimario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() == null) {
                    return;
                }

                // In the value state the primary button copies the code. In the other two states
                // it is the proceed or keep-trip button, and it returns the panel to the amount
                // view.
                if (status == STATUS_VALOR) {
                    // Copia o código Pix
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.codigo_pix), solObj.getCodigoPixCopiaCola());
                    clipboard.setPrimaryClip(clip);

                    // These changes turn the button into a copied confirmation. setStatus later
                    // restores the colored background and text contrast, so coming back to the
                    // value state resets the look.
                    imgBtnPrimario.setVisibility(View.GONE);
                    txtBtnPrimario.setText(R.string.codigo_copiado);
                    txtBtnPrimario.setTextColor(ContextCompat.getColor(getContext(), R.color.solid_white));
                    clBtnPrimario.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_4dp_verde));
                } else if (status == STATUS_INSTRUCOES || status == STATUS_CANCELAMENTO) {
                    setStatus(STATUS_VALOR);
                }
            }
        });
        btnSecundario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no branch for STATUS_INSTRUCOES because setStatus hides this button in
                // that state.
                if (status == STATUS_VALOR) {
                    setStatus(STATUS_INSTRUCOES);
                } else if (status == STATUS_CANCELAMENTO) {
                    if (onCancelarCallback != null) {
                        onCancelarCallback.callback();
                    }
                }
            }
        });

        // The handler and Runnable must exist before the first setStatus call below, because the
        // value state immediately runs contarTempoExpiracao, which uses both.
        handler = new Handler(Looper.getMainLooper());
        contarTempoExpiracaoRunnable = this::contarTempoExpiracao;
        setStatus(status);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applying the state on resume restarts the countdown when the value state is shown and
        // refreshes views that may have gone stale.
        setStatus(status);
    }

    /**
     * Must be called before any state change, because setStatus invokes onStateChangeCallback
     * without checking it.
     */
    public void setCallbacks(IBasicCallback onCancelarCallback, ISimpleCallback<Integer> onStateChangeCallback) {
        this.onCancelarCallback = onCancelarCallback;
        this.onStateChangeCallback = onStateChangeCallback;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        if (getContext() == null) {
            return;
        }
        // Outside the awaiting-payment request status, the call returns without changing status or
        // views.
        if (!StatusSolicitacaoEnum.isAguardandoPagamento(getContext())) {
            return;
        }
        // The callback fires only on a real change and receives the new value before the field is
        // updated.
        if (this.status != status) {
            onStateChangeCallback.callback(status);
        }
        this.status = status;
        clBtnPrimario.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_4dp_colored));
        StyleUtil.corrigirContrasteView(getContext(), txtBtnPrimario);
        if (status == STATUS_VALOR) {
            txtDescricao.setVisibility(View.VISIBLE);
            txtDescricao.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtDescricao.setText(R.string.copie_o_codigo_pix);
            txtTitulo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // This runs after this.status is assigned because contarTempoExpiracao returns early
            // unless the field already equals STATUS_VALOR. It also writes the title text.
            contarTempoExpiracao();
            txtValor.setVisibility(View.VISIBLE);
            if (!Util.ehVazio(solObj.getValorPix())) {
                // The amount is stored as text and parsed as a double, so for example "25.5" is
                // formatted as 25.5 in the client's currency.
                txtValor.setText(Util.formatarMoeda(Double.parseDouble(solObj.getValorPix()), clienteSetupObj.getSiglaMoeda()));
            } else {
                // When the amount is missing, the problem is only logged, and txtValor keeps
                // whatever text it already had.
                CrashUtil.logException(new Exception("PagamentoPix Fragment - Valor de estimativa nulo ao exibir valor da solicitação"));
            }
            imgBtnPrimario.setVisibility(View.VISIBLE);
            txtTitulo.setTypeface(ResourcesCompat.getFont(getContext(), R.font.source_sans_pro));
            txtBtnPrimario.setText(R.string.copiar_codigo);
            StyleUtil.corrigirContrasteView(getContext(), txtBtnPrimario);
            btnSecundario.setVisibility(View.VISIBLE);
            btnSecundario.setText(R.string.como_pagar_com_pix);
            clInstrucoes.setVisibility(View.GONE);
            viewSpacing.setVisibility(View.GONE);
        } else if (status == STATUS_INSTRUCOES) {
            txtDescricao.setVisibility(View.GONE);
            txtTitulo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtTitulo.setText(R.string.como_pagar_com_pix);
            txtValor.setVisibility(View.GONE);
            imgBtnPrimario.setVisibility(View.GONE);
            txtTitulo.setTypeface(ResourcesCompat.getFont(getContext(), R.font.source_sans_pro));
            txtBtnPrimario.setText(R.string.prosseguir);
            btnSecundario.setVisibility(View.GONE);
            clInstrucoes.setVisibility(View.VISIBLE);
            viewSpacing.setVisibility(View.GONE);
        } else if (status == STATUS_CANCELAMENTO) {
            txtDescricao.setVisibility(View.GONE);
            txtTitulo.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            txtTitulo.setText(R.string.certeza_cancelar_viagem);
            txtTitulo.setTypeface(ResourcesCompat.getFont(getContext(), R.font.source_sans_pro_semibold));
            txtValor.setVisibility(View.GONE);
            imgBtnPrimario.setVisibility(View.GONE);
            txtBtnPrimario.setText(R.string.manter_viagem);
            btnSecundario.setVisibility(View.VISIBLE);
            btnSecundario.setText(R.string.cancelar_solicitacao);
            clInstrucoes.setVisibility(View.GONE);
            viewSpacing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the time left before the Pix code expires into the title and schedules itself again,
     * forming a refresh loop. The loop ends on a tick where the context is gone or the state is no
     * longer STATUS_VALOR, because the method then returns before reposting.
     */
    private void contarTempoExpiracao() {
        if (getContext() == null) {
            return;
        }
        if (status != STATUS_VALOR) {
            return;
        }

        if (solObj.getMomentoExpiracaoCodigoPix() == null) {
            CrashUtil.logException(new Exception("PagamentoPixFragment - Tempo de expiração do código Pix nulo"));
            return;
        }

        long momentoAtual = System.currentTimeMillis();
        long diferencaMillis = solObj.getMomentoExpiracaoCodigoPix() - momentoAtual;
        // The difference is converted to whole seconds and clamped at zero. For example, 90,400 ms
        // left gives 90.4, which floors to 90, while an expired code at -300 ms floors to -1 and
        // shows 0.
        int segundos = Math.max((int) Math.floor(diferencaMillis / 1000.0), 0);

        this.txtTitulo.setText(String.format(getString(R.string.aguardando_pix), Util.obterTempoEmMinutos(segundos)));

        // The check stops a second tick from being queued when setStatus calls this method while a
        // tick is already pending. With the 500 ms delay, the displayed second changes at least
        // once per second.
        if (!handler.hasCallbacks(contarTempoExpiracaoRunnable)) {
            handler.postDelayed(contarTempoExpiracaoRunnable, 500);
        }
    }
}
