/*
 * Shows the discount options for the ride category and payment type held in the saved setups, lets
 * the passenger pick one and then confirm the ride. newInstance packs the currency symbol, top
 * padding and two amounts into the arguments, and onCreate reads back only the currency symbol and
 * padding. onViewCreated binds the views and calls atualizarView. atualizarView builds one card
 * per estimate, preselects the card whose percentage matches the saved discount, and shows its
 * estimated value through preencherDetalhes. When loading fails, a modal appears whose dismissal
 * runs the back callback. The confirm and back callbacks come from setCallbacks; while they are
 * unset, confirming and dismissing an error do nothing beyond closing the modal.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.DescontoCategoriaAdapter;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class DescontoFragment extends Fragment {

    /**
     * Keys for the argument Bundle written by newInstance.
     */
    private static final String VALOR_INTEGRAL = "VALOR_INTEGRAL";
    private static final String VALOR_PENDENTE = "VALOR_PENDENTE";
    private static final String SIGLA_MOEDA = "SIGLA_MOEDA";
    private static final String PADDING_TOP = "PADDING_TOP";

    private RecyclerView recyclerDescontos;
    private DescontoCategoriaAdapter descontosAdapter;
    private IBasicCallback onBackPressed, onConfirmarCorrida;
    private CategoriaObj.EstimativaPagamentoObj[] estimativasPagamento;
    private FormaPagamentoSetupObj pagamentoSetupObj;
    private Button btnConfirmar;
    private ConstraintLayout clEstimativa, clValorEstimado;
    private TextView txtValorFinal, txtNomeCategoria;

    /**
     * Currency symbol passed to the money formatter in preencherDetalhes.
     */
    private String siglaMoeda;
    /**
     * Top padding applied to the root view in onViewCreated; stays 0 when there are no arguments.
     */
    private int paddingTop = 0;

    public DescontoFragment() { }

    /**
     * valorIntegral is stored only when it is non-null, so otherwise its key is absent, while a
     * null valorPendente is stored as 0f. For example, (null, 5.5f) stores only VALOR_PENDENTE =
     * 5.5.
     */
    public static DescontoFragment newInstance(String siglaMoeda, int paddingTop, Float valorIntegral, Float valorPendente) {
        DescontoFragment fragment = new DescontoFragment();
        Bundle args = new Bundle();
        args.putString(SIGLA_MOEDA, siglaMoeda);
        args.putInt(PADDING_TOP, paddingTop);
        if( valorIntegral != null ){
            args.putFloat(VALOR_INTEGRAL, valorIntegral);
        }
        if( valorPendente == null ){
            args.putFloat(VALOR_PENDENTE, 0f);
        }else{
            args.putFloat(VALOR_PENDENTE, valorPendente);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to R.string.simboloDinheiro when the key is absent, or to null when there
            // is also no context.
            this.siglaMoeda = getArguments().getString(SIGLA_MOEDA, getContext() != null ? getContext().getString(R.string.simboloDinheiro) : null);
            this.paddingTop = getArguments().getInt(PADDING_TOP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_desconto, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The back button goes straight to the activity's back handling, not through the
        // onBackPressed callback.
        view.findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> getActivity().onBackPressed());
        TextView txtModalTitle = view.findViewById(R.id.layModalTitle);
        txtModalTitle.setText(R.string.desconto);
        view.setPadding(0, paddingTop, 0, 0);

        Context context = getContext();
        // Returning here leaves every view field unbound and skips atualizarView.
        if(context == null) return;

        btnConfirmar        = view.findViewById(R.id.btnConfirmar);
        clEstimativa        = view.findViewById(R.id.clEstimativa);
        clValorEstimado     = view.findViewById(R.id.clValorEstimado);
        txtValorFinal       = view.findViewById(R.id.txtValorFinal);
        txtNomeCategoria    = view.findViewById(R.id.txtNomeCategoria);
        recyclerDescontos   = view.findViewById(R.id.recyclerDescontos);
        TextView txtSujeitoAlteracao = view.findViewById(R.id.txtSujeitoAlteracao);
        // Keeps the layout's own text and only passes it through Util.getStringInicialMaiuscula.
        txtSujeitoAlteracao.setText(Util.getStringInicialMaiuscula(txtSujeitoAlteracao.getText().toString()));

        StyleUtil.corrigirContrasteTextoButton(context, btnConfirmar);

        btnConfirmar.setOnClickListener(v -> {
            if( onConfirmarCorrida != null ){
                onConfirmarCorrida.callback();
            }
        });

        atualizarView();
    }

    /**
     * Rebuilds the whole list from the stored setups on each call. The fields bound in
     * onViewCreated must already be set. Each failed load shows an error and returns early,
     * leaving the views as they were.
     */
    public void atualizarView(){
        super.onResume();

        Context context = getContext();
        if(context == null) return;

        NovaSolicitacaoSetupObj novaSolicitacaoSetupObj = NovaSolicitacaoSetupObj.carregar(context);

        if( novaSolicitacaoSetupObj.getCategoriaObj() == null ){
            exibirErro(getString(R.string.erroObterCategoriasEstimativas));
            return;
        }

        pagamentoSetupObj = FormaPagamentoSetupObj.carregar(context);
        if( pagamentoSetupObj.getTipoPagamento() == null ){
            exibirErro(getString(R.string.erroObterFormasPagamentos));
            return;
        }

        // Only the estimates for the saved payment type's code are used.
        estimativasPagamento = novaSolicitacaoSetupObj
                .getCategoriaObj()
                .getEstimativaPagamentos(pagamentoSetupObj.getTipoPagamento().getTipo());
        if( Util.ehVazio(estimativasPagamento) ){
            exibirErro(getString(R.string.erroObterCategoriasEstimativas));
            return;
        }

        btnConfirmar.setText( getString(R.string.confirmarCategoria, novaSolicitacaoSetupObj.getCategoriaObj().getNome()) );

        // When the client setup turns the estimate off, the whole estimate block is hidden and the
        // category name is not filled in.
        boolean exibirEstimativa = ClienteSetupObj.carregar(context).getExibir_estimativa_corrida();
        if( !exibirEstimativa ) {
            clEstimativa.setVisibility(View.GONE);
        } else {
            txtNomeCategoria.setText(getString(R.string.categoria_x, novaSolicitacaoSetupObj.getCategoriaObj().getNome()));
        }

        ArrayList<DescontoCategoriaAdapter.DescontoView> mainCardViewList = new ArrayList<>();
        // Stays -1 when no estimate matches the saved discount.
        int posSelecionado = -1;
        for(int i = 0; i < estimativasPagamento.length; i++) {
            // An estimate with no percentage is logged and gets no card, so the card list can be
            // shorter than the estimate array.
            if( estimativasPagamento[i].getPercDesconto() == null ) {
                CrashUtil.logException( new Exception("Porcentagem de desconto da EstimativaPagamento nula.") );
                continue;
            }
            // Percentages are compared as floats; a saved 10.0 selects the estimate with 10.0. If
            // several match, the last one becomes posSelecionado.
            if( pagamentoSetupObj.getDesconto() != null && estimativasPagamento[i].getPercDesconto().floatValue() == pagamentoSetupObj.getDesconto().getPercDesconto().floatValue() ) {
                preencherDetalhes(i);
                posSelecionado = i;
            }
            // Copy of i that the click listener captures, so each card refers to its own estimate.
            int posicao = i;
            mainCardViewList.add(new DescontoCategoriaAdapter.DescontoView(
                    estimativasPagamento[i].getPercDesconto(),
                    estimativasPagamento[i].getQtdMotoristas(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            descontosAdapter.setPosItemSelecionado(posicao);
                            // The selected estimate is written to the in-memory payment setup as
                            // the chosen discount.
                            pagamentoSetupObj.setDesconto( estimativasPagamento[posicao] );
                            if (!btnConfirmar.isEnabled()) {
                                btnConfirmar.setEnabled(true);
                            }
                            preencherDetalhes(posicao);
                        }
                    }
            ));
        }
        // The adapter receives the preselected position, or -1 when nothing matched.
        descontosAdapter = new DescontoCategoriaAdapter(context, mainCardViewList, posSelecionado);
        recyclerDescontos.setAdapter(descontosAdapter);
        // With no match, confirm stays disabled until a card is tapped and the value row is
        // hidden.
        if( posSelecionado == -1 ){
            btnConfirmar.setEnabled(false);
            clValorEstimado.setVisibility(View.GONE);
        }
    }

    public void setCallbacks(IBasicCallback aBackPressed, IBasicCallback aConfirmarCorrida){
        this.onBackPressed = aBackPressed;
        this.onConfirmarCorrida = aConfirmarCorrida;
    }

    /**
     * Shows a warning modal; dismissing it runs the back callback when one is set, so the screen
     * closes after any load error.
     */
    private void exibirErro(String aMensagem){
        ModalBottomSheet.show(getContext(), getString(R.string.aviso), aMensagem, false, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if( onBackPressed != null ){
                    onBackPressed.callback();
                }
            }
        });
    }

    /**
     * Fills the value row for the estimate at posicao. A null estimated value hides the row.
     */
    private void preencherDetalhes(int posicao){
        CategoriaObj.EstimativaPagamentoObj estimativaPagamento = estimativasPagamento[posicao];

        if( estimativaPagamento.getValorEstimativa() != null ) {
            txtValorFinal.setText(Util.getValorDinheiroFormatado(getContext(), siglaMoeda, estimativaPagamento.getValorEstimativa()));

            // The slide animation runs only when the row is not yet visible, so tapping another
            // card just updates the text.
            if(clValorEstimado.getVisibility() != View.VISIBLE){
                Transition slide = new Slide(Gravity.BOTTOM);
                slide.setDuration(200);
                slide.addTarget(clValorEstimado);
                // The delayed transition must start before the visibility change so the change is
                // animated, sliding in from the bottom over 200 ms.
                TransitionManager.beginDelayedTransition(clEstimativa, slide);
                clValorEstimado.setVisibility(View.VISIBLE);
            }
        }else{
            clValorEstimado.setVisibility(View.GONE);
        }
    }
}
