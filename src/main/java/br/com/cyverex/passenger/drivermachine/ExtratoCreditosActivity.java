/*
 * Shows the customer's credit balance and a paged transaction statement. onCreate wires the views,
 * then calls obterExtrato, which builds a single ObterExtratoCreditosService on first use and
 * sends a request starting at the adapter's current item count. Scrolling to the bottom requests
 * the next page while more remain and no request is running. The service callback stores the
 * returned balance in the shared ClienteSetupObj and posts atualizarExtrato and atualizarSaldo
 * through the inherited handler, so the list, the end-of-list markers and the balance text are all
 * updated from that one response.
 */
package br.com.cyverex.passenger.drivermachine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.ExtratoAdapter;
import br.com.cyverex.passenger.drivermachine.servico.ObterExtratoCreditosService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import lombok.AccessLevel;
import lombok.Getter;

public class ExtratoCreditosActivity extends BaseFragmentActivity
{
    @Getter(value = AccessLevel.PRIVATE)
    private ExtratoAdapter extratoAdapter;

    private ClienteSetupObj clienteSetupObj;

    /**
     * Set once a page shorter than 20 items arrives, including an empty one; after that the scroll
     * listener stops requesting. A failed request leaves it false, so reaching the bottom again
     * retries.
     */
    private boolean carregouExtratoCompleto = false;
    private ObterExtratoCreditosService service;

    private TextView txtSemMaisTransacoes;
    private TextView txtSaldo;
    private TextView txtNenhumaTransacao;
    private ProgressBar pbCarregandoSaldo;
    private ImageView imgErro;
    private NestedScrollView scrollView;
    private ConstraintLayout clCarregandoExtrato;
    private View viewDivisora2;
    private View viewDivisora3;

    public static final String INTENT_ABERTA_FROM_PAGAMENTOS = "INTENT_ABERTA_FROM_PAGAMENTOS";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato_creditos);
        ManagerUtil.setStatusBarTransparente(this, false);

        clienteSetupObj = ClienteSetupObj.carregar(this);

        ((TextView)findViewById(R.id.layModalTitle)).setText(R.string.carteira);
        ((ImageButton)findViewById(R.id.layVoltarModalBtn)).setOnClickListener(v->onBackPressed());

        ((TextView)findViewById(R.id.txtSiglaMoeda)).setText(clienteSetupObj.getSiglaMoeda());

        txtSaldo = findViewById(R.id.txtSaldo);
        txtSemMaisTransacoes = findViewById(R.id.txtSemMaisTransacoes);
        txtNenhumaTransacao = findViewById(R.id.txtNenhumaTransacao);
        pbCarregandoSaldo = findViewById(R.id.pbCarregandoSaldo);
        imgErro = findViewById(R.id.imgErro);
        RecyclerView recycler = findViewById(R.id.recyclerExtrato);
        scrollView = findViewById(R.id.scrollView);
        clCarregandoExtrato = findViewById(R.id.clCarregandoExtrato);
        viewDivisora2 = findViewById(R.id.viewDivisora2);
        viewDivisora3 = findViewById(R.id.viewDivisora3);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(1) returning false means the view is at its bottom edge; the
                // isRunning check keeps a second page request from being sent while one is in
                // flight.
                if(!carregouExtratoCompleto && !scrollView.canScrollVertically(1) && !service.isRunning()){
                    obterExtrato();
                }
            }
        });

        extratoAdapter = new ExtratoAdapter(ExtratoCreditosActivity.this, new ArrayList<>());
        recycler.setAdapter(extratoAdapter);

        // When opened from the payments screen, the cached balance is shown right away; otherwise
        // a spinner stands in for the balance until the statement response refreshes it.
        if (getIntent().getBooleanExtra(INTENT_ABERTA_FROM_PAGAMENTOS, false)){
            //limpa a flag de controle de intents
            atualizarSaldo();
            getIntent().removeExtra(INTENT_ABERTA_FROM_PAGAMENTOS);
        } else {
            pbCarregandoSaldo.setVisibility(View.VISIBLE);
            txtSaldo.setVisibility(View.INVISIBLE);
        }

        obterExtrato();
    }

    private void obterExtrato() {
        if (service== null){
            service = new ObterExtratoCreditosService(this, new ICallback() {
                @Override
                public void callback(String outputMensagem, Serializable outputObj) {

                    // Stays true unless the response object exists, reports success and carries a
                    // body; every other case shows the warning and adds nothing to the list.
                    boolean mostrarErro = true;

                    if (outputObj != null){
                        ObterExtratoCreditoObj obterExtratoCreditoObj = (ObterExtratoCreditoObj) outputObj;
                        if (obterExtratoCreditoObj.isSuccess() && obterExtratoCreditoObj.getResponse() != null){
                            mostrarErro = false;

                            // The balance is stored before atualizarSaldo is posted below, so that
                            // call reads the new value.
                            clienteSetupObj.setSaldoCreditos(obterExtratoCreditoObj.getResponse().getSaldo());

                            handler.post(()-> atualizarExtrato(obterExtratoCreditoObj.getResponse().getExtrato()));

                        }
                    }
                    if (mostrarErro){
                        // Passing null adds no rows and leaves carregouExtratoCompleto unchanged;
                        // if the list is still empty it shows the no-transactions text.
                        handler.post(()->atualizarExtrato(null));
                        ModalBottomSheet.show(ExtratoCreditosActivity.this,
                                getString(R.string.aviso),
                                Util.ehVazio(outputMensagem)  ? getString(R.string.erroinesperado) : outputMensagem);
                    }

                    // Posted on success and failure alike, so the balance spinner and the page
                    // loading indicator are cleared once any response arrives.
                    handler.post(()->{
                        atualizarSaldo();
                        clCarregandoExtrato.setVisibility(View.INVISIBLE);
                    });
                }
            });
        }

        ObterExtratoCreditoObj obterExtratoCreditoObj = new ObterExtratoCreditoObj();
        // The offset is the number of rows already shown: after a first full page of 20, the next
        // request starts at 20.
        obterExtratoCreditoObj.setPosicaoPartida(extratoAdapter.getItemCount());

        // When the request cannot be sent, the cached balance and an empty update are applied at
        // once and the loading indicator is not shown.
        if (!service.enviar(obterExtratoCreditoObj)){
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));

            atualizarSaldo();
            atualizarExtrato(null);
        } else {
            clCarregandoExtrato.setVisibility(View.VISIBLE);
        }
    }

    private void atualizarSaldo() {
        Float saldo = clienteSetupObj.getSaldoCreditos();

        if (saldo!=null) {
            // Two decimals in the device locale, e.g. 12.5 becomes 12.50, or 12,50 under a locale
            // with a decimal comma. A null balance shows the error icon instead.
            txtSaldo.setText(String.format(Locale.getDefault(), "%.2f", saldo));
            txtSaldo.setVisibility(View.VISIBLE);
            imgErro.setVisibility(View.GONE);
        } else {
            imgErro.setVisibility(View.VISIBLE);
            txtSaldo.setVisibility(View.INVISIBLE);
        }
        pbCarregandoSaldo.setVisibility(View.GONE);
    }


    private void atualizarExtrato(ObterExtratoCreditoObj.ExtratoItem[] extrato) {
        // uma página com menos de 20 itens indica o fim do extrato
        if (extrato!=null && extrato.length < 20){
            carregouExtratoCompleto = true;
            txtSemMaisTransacoes.setVisibility(View.VISIBLE);
        }

        if (!Util.ehVazio(extrato)) {
            getExtratoAdapter().getExtratoList().addAll(new ArrayList<>(Arrays.asList(extrato)));
            // New rows are appended at the end, so their start index is the new count minus the
            // page size: with 20 rows already shown and a page of 7, rows 20 to 26 are announced.
            getExtratoAdapter().notifyItemRangeInserted(getExtratoAdapter().getItemCount() - extrato.length, extrato.length);
        }
        else if (extratoAdapter.getItemCount()==0){
            txtNenhumaTransacao.setVisibility(View.VISIBLE);
            txtSemMaisTransacoes.setVisibility(View.GONE);
            viewDivisora2.setVisibility(View.GONE);
            viewDivisora3.setVisibility(View.GONE);
        }
    }
}
