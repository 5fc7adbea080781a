/*
 * Shows the passenger's payment methods, built from the types in ClienteSetupObj and the cards in
 * ClienteCartoesObj, and lets the passenger pick one, fill voucher data, toggle wallet credit and
 * apply or delete a coupon. Every choice is written into the FormaPagamentoSetupObj loaded in
 * onCreate, which all handlers share. onCreate binds views and listeners first and then calls
 * atualizarView, which onResume runs again. Each rebuild creates a fresh row list and adapter and
 * marks the stored selection. A row tap updates pagamentoObj, attaches a new adapter with that row
 * selected and re-syncs the voucher form. Coupon codes go through ResgatarCupomService. A coupon
 * that is accepted or deleted finishes the activity.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.BandeiraAdapter;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.FormaPagamentoAdapter;
import br.com.cyverex.passenger.drivermachine.servico.ResgatarCupomService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.BandeiraUtil;
import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * View fields are bound only in onCreate, so atualizarView and the configurar helpers rely on
 * onCreate having run first.
 */
public class PagamentosCategoriasActivity extends BaseFragmentActivity {

    /**
     * configurarExibicaoCupom moves this spacer's top constraint between the coupon row and the
     * add-coupon row, depending on which one is visible.
     */
    private View viewSpacing5;

    private RecyclerView recyclerPagamentos;
    private ConstraintLayout clInserirCupom, clCupom, clVoucher, clAdicionarCartao, clAdicionarCupom, clUsarSaldo, clSaldoCarteira;
    private EditText edtCupom, edtSerieVoucher, edtNumeroVoucher;

    private TextView txtModalTitle, txtCodigoCupom, txtError, txtSaldo, txtSiglaMoeda, txtLabelMetodoPagamento;
    private SwitchMaterial switchHabilitarSaldo;
    private ImageButton btnHeaderVoltar;
    private Spinner dropdownVoucherBandeiras;

    /**
     * Built the first time the voucher type is shown and reused on later calls, so the brand list
     * and its adapter are created only once per activity.
     */
    private String[] bandeirasVoucher;
    private BandeiraAdapter adapterBandeiras;
    /**
     * Replaced on every accepted row tap. Its selected position is what the click handlers compare
     * against to ignore a tap on the row that is already selected.
     */
    private FormaPagamentoAdapter formaPagamentoAdapter;

    private ResgatarCupomService resgatarCupomService;
    /**
     * Shared by every handler here. Only the credit switch calls salvar on this screen; the other
     * setters change the object in memory.
     */
    private FormaPagamentoSetupObj pagamentoObj;
    private ClienteSetupObj clienteObj;
    private FcmConfigObj configObj;

    @Override
    public void onBackPressed() {
        // While the coupon entry form is open, back closes that form instead of the activity. The
        // typed text is discarded when no coupon with a code is applied.
        if (clInserirCupom.getVisibility() == View.VISIBLE) {
            if (pagamentoObj.getCupom() == null || Util.ehVazio(pagamentoObj.getCupom().getCodigo())) {
                edtCupom.setText("");
            }
            configurarFormularioCupom(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on resume re-reads the cards from ClienteCartoesObj, so a card added in
        // CartaoActivity shows up on return. On first start this follows the call made at the end
        // of onCreate.
        atualizarView();
    }

    /**
     * atualizar a view do dialog
     */
    private void atualizarView() {
        // The coupon row shows only when pagamentoObj holds a coupon with a non-empty code;
        // otherwise the add-coupon row shows.
        configurarExibicaoCupom(pagamentoObj.getCupom() != null && !Util.ehVazio(pagamentoObj.getCupom().getCodigo()));

        final TipoPagamentoObj[] tiposPagamento = clienteObj.getTiposPagamento();

        // With no payment types there is nothing to list. The notice finishes the activity on
        // dismiss, and the return skips building the list.
        if (Util.ehVazio(tiposPagamento)) {
            ModalBottomSheet.show(PagamentosCategoriasActivity.this, getString(R.string.aviso), getString(R.string.erroObterFormasPagamentos), false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            return;
        }

        // Preparar lista de formas de pagamento
        recyclerPagamentos = findViewById(R.id.recyclerPagamentos);
        // The same items list is passed to every adapter created in the click handlers, so row
        // indexes stay aligned across adapter swaps.
        ArrayList<FormaPagamentoAdapter.FormaPagamentoView> items = new ArrayList<>();
        formaPagamentoAdapter = new FormaPagamentoAdapter(PagamentosCategoriasActivity.this, items, 0);

        // Counts rows actually added, not types, because a card type adds one row per card and a
        // type the coupon rejects adds none. For example, a card type with 2 cards followed by one
        // other type gives rows 0, 1 and 2.
        int posItemAdapter = 0;

        // Percorrer os tipos de pagamentos que o cliente possui
        for (final TipoPagamentoObj tipoPagamento : tiposPagamento) {
            // Se tiver cupom, deve pertencer ao mesmo tipo
            if (pagamentoObj.getCupom() == null || pagamentoObj.getCupom().possuiTipoPagamento(tipoPagamento)) {
                // Only types accepted by the applied coupon reach this check, or every type when
                // no coupon is set.
                if (tipoPagamento.isTipo(TipoPagamentoEnum.CARTAO_APP.getData())) {
                    // Mostrar botão para adicionar cartão e tbm a viewSpacing
                    clAdicionarCartao.setVisibility(View.VISIBLE);
                    // The add-card button and its spacer appear whenever the card type is offered,
                    // even if no card is registered yet.
                    findViewById(R.id.viewSpacing2).setVisibility(View.VISIBLE);

                    // Encontrar cartões cadastrados
                    final ClienteCartoesObj.CartaoObj[] cartoes = ClienteCartoesObj.getInstance(PagamentosCategoriasActivity.this).getCartoes();

                    // Validar se está no tipo de pagamento cartão
                    final boolean ehCartao = TipoPagamentoEnum.CARTAO_APP.getData().equals(pagamentoObj.getTipoPagamento().getTipo());

                    // With no cards registered, the card type adds no row; only the add-card
                    // button is offered.
                    if (!Util.ehVazio(cartoes)) {
                        // Percorrer os cartões para verificar qual está selecionado para alterar o adapter
                        for (final ClienteCartoesObj.CartaoObj cartao : cartoes) {
                            // A card row starts selected only when the stored type is CARTAO_APP,
                            // the stored card equals this card, and the card is not pending.
                            // Pending cards are still listed, with their pending flag passed to
                            // the row.
                            if (ehCartao && pagamentoObj.getCartao() != null && pagamentoObj.getCartao().equals(cartao) && !cartao.isPendente()) {
                                formaPagamentoAdapter.setPosItemSelecionado(posItemAdapter);
                            }

                            // A final copy is captured for the listener because posItemAdapter
                            // keeps changing as the loop runs.
                            final int finalPosItemAdapter = posItemAdapter;

                            // The discount badge is the type's highest discount percentage rounded
                            // to the nearest integer, for example 12.5 becomes 13. It is null,
                            // meaning no badge, when the discount or its percentage is missing.
                            items.add(new FormaPagamentoAdapter.FormaPagamentoView(cartao.getOperadora() + " ···· " + cartao.getUltimos_digitos(), cartao.getUrlIcone(), (tipoPagamento.getMaiorDesconto() != null && tipoPagamento.getMaiorDesconto().getPercDesconto() != null ? Integer.valueOf(Math.round(tipoPagamento.getMaiorDesconto().getPercDesconto().floatValue())) : null), cartao.isPendente(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A tap on the already selected row does nothing. Otherwise
                                    // the type and card are stored together and a new adapter is
                                    // attached with this position selected.
                                    if (formaPagamentoAdapter.getPosItemSelecionado() != finalPosItemAdapter) {
                                        pagamentoObj.setTipoPagamento(tipoPagamento);
                                        pagamentoObj.setCartaoObj(cartao);

                                        // Atualizar adapters
                                        formaPagamentoAdapter = new FormaPagamentoAdapter(PagamentosCategoriasActivity.this, items, finalPosItemAdapter);
                                        recyclerPagamentos.setAdapter(formaPagamentoAdapter);

                                        // Configurar switch habilitar
                                        switchHabilitarSaldo.setEnabled(tipoPagamento.isPermitirPagamentoCreditos());

                                        // Configurar formulario voucher
                                        configurarFormularioVoucher();
                                    }
                                }
                            }));

                            posItemAdapter++;
                        }
                    }
                } else {
                    // Verificar qual está selecionado para alterar o adapter
                    if (pagamentoObj.getTipoPagamento().getTipo().equals(tipoPagamento.getTipo())) {
                        formaPagamentoAdapter.setPosItemSelecionado(posItemAdapter);
                    }

                    final int finalPosItemAdapter2 = posItemAdapter;

                    items.add(new FormaPagamentoAdapter.FormaPagamentoView(tipoPagamento.getNome(), tipoPagamento.getUrlIcone(), (tipoPagamento.getMaiorDesconto() != null && tipoPagamento.getMaiorDesconto().getPercDesconto() != null ? Integer.valueOf(Math.round(tipoPagamento.getMaiorDesconto().getPercDesconto().floatValue())) : null), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (formaPagamentoAdapter.getPosItemSelecionado() != finalPosItemAdapter2) {
                                // Only the type is replaced here; the card stored in pagamentoObj
                                // is not touched by this handler.
                                pagamentoObj.setTipoPagamento(tipoPagamento);

                                // Atualizar adapters
                                formaPagamentoAdapter = new FormaPagamentoAdapter(PagamentosCategoriasActivity.this, items, finalPosItemAdapter2);
                                recyclerPagamentos.setAdapter(formaPagamentoAdapter);

                                // Configurar switch habilitar
                                switchHabilitarSaldo.setEnabled(tipoPagamento.isPermitirPagamentoCreditos());

                                // Configurar formulario voucher
                                configurarFormularioVoucher();
                            }
                        }
                    }));

                    posItemAdapter++;
                }
            }
        }

        // The adapter is attached only after all rows and the initial selected position are in
        // place.
        recyclerPagamentos.setAdapter(formaPagamentoAdapter);

        // Configurar voucher
        configurarFormularioVoucher();

        // Configurar carteira
        if (clienteObj.isPermitirCarteiraCreditos()) {
            // The wallet balance row, the credit switch row and the method label are shown or
            // hidden together.
            clSaldoCarteira.setVisibility(View.VISIBLE);
            clUsarSaldo.setVisibility(View.VISIBLE);
            txtLabelMetodoPagamento.setVisibility(View.VISIBLE);

            txtSiglaMoeda.setText(clienteObj.getSiglaMoeda());

            // Habilitar se o tipo de pagamento permitir
            switchHabilitarSaldo.setEnabled(pagamentoObj.getTipoPagamento().isPermitirPagamentoCreditos());

            // A null balance is shown as 0. The value is formatted with two decimals in the device
            // locale, so 12.5 shows as 12.50 or 12,50.
            float saldo = clienteObj.getSaldoCreditos() != null ? clienteObj.getSaldoCreditos().floatValue() : 0;
            txtSaldo.setText(String.format(Locale.getDefault(), "%.2f", saldo));
        } else {
            clSaldoCarteira.setVisibility(View.GONE);
            clUsarSaldo.setVisibility(View.GONE);
            txtLabelMetodoPagamento.setVisibility(View.GONE);
        }
    }

    /**
     * Exibir ou limpar o formulário do voucher conforme o tipo de pagamento selecionado
     */
    private void configurarFormularioVoucher() {
        // This runs on load and after each row tap. The current type in pagamentoObj
        // decides whether the voucher block is shown or its data cleared.
        boolean ehVoucher = TipoPagamentoEnum.VOUCHER.getData().equals(pagamentoObj.getTipoPagamento().getTipo());

        if (ehVoucher) {
            clVoucher.setVisibility(View.VISIBLE);

            // Instanciar bandeiras
            if (bandeirasVoucher == null) {
                bandeirasVoucher = BandeiraUtil.getStringArrayBandeiras();
            }

            // Instanciar adapter
            if (adapterBandeiras == null) {
                adapterBandeiras = new BandeiraAdapter(PagamentosCategoriasActivity.this, Arrays.asList(bandeirasVoucher));
            }

            // Copies the spinner's current position into the adapter's highlight before
            // setAdapter, so the first draw marks the same item.
            adapterBandeiras.setSelectedItemPosition(dropdownVoucherBandeiras.getSelectedItemPosition());
            dropdownVoucherBandeiras.setAdapter(adapterBandeiras);

            // Monitorar item selecionado
            dropdownVoucherBandeiras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The stored brand id comes from BandeiraUtil for the position, and the name
                    // is the spinner's selected string, so both follow the spinner position.
                    pagamentoObj.setBandeira_voucher_id(BandeiraUtil.getBandeiraId(position));
                    pagamentoObj.setBandeira_name((String) dropdownVoucherBandeiras.getSelectedItem());

                    adapterBandeiras.setSelectedItemPosition(position);
                    adapterBandeiras.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Restores a stored brand by scanning every position for a matching id. The loop does
            // not break, so if several positions match, the last one wins.
            if (!Util.ehVazio(pagamentoObj.getBandeira_voucher_id())) {
                for (int i = 0; i < bandeirasVoucher.length; i++) {
                    if (pagamentoObj.getBandeira_voucher_id().equals(BandeiraUtil.getBandeiraId(i))) {
                        adapterBandeiras.setSelectedItemPosition(i);
                        dropdownVoucherBandeiras.setSelection(i);
                    }
                }
            }
        } else {
            // Leaving the voucher type clears all voucher data. The setText(null) calls below also
            // fire the text watchers added in onCreate, which store the trimmed empty text, so
            // serie and numero end up as empty strings rather than null.
            pagamentoObj.setBandeira_voucher_id(null);
            pagamentoObj.setBandeira_name(null);
            pagamentoObj.setSerie(null);
            pagamentoObj.setNumero(null);

            edtNumeroVoucher.setText(null);
            edtSerieVoucher.setText(null);
            // The selection listener is removed before resetting to position 0; otherwise the
            // reset would write a brand back into pagamentoObj.
            dropdownVoucherBandeiras.setOnItemSelectedListener(null);
            dropdownVoucherBandeiras.setSelection(0);

            clVoucher.setVisibility(View.GONE);
        }
    }

    /**
     * Configurar o modo de inserir cupom
     *
     * @param mostrar boolean
     */
    private void configurarFormularioCupom(boolean mostrar) {
        // Switches between the coupon entry form and the payment list, and swaps the title to
        // match.
        clInserirCupom.setVisibility(mostrar ? View.VISIBLE : View.GONE);
        txtModalTitle.setText(mostrar ? R.string.cupom : R.string.pagamento);

        // Configurar o edittext para o cupom
        if (mostrar) {
            // Pre-fills the applied coupon's code, or a blank field when there is none. Any
            // earlier error is hidden.
            if (pagamentoObj.getCupom() != null) {
                edtCupom.setText(pagamentoObj.getCupom().getCodigo());
            } else {
                edtCupom.setText("");
            }

            txtError.setVisibility(View.GONE);
        }

        // The header shows a back icon while the form is open and a close icon otherwise, matching
        // what onBackPressed does in each mode.
        btnHeaderVoltar.setImageDrawable(ContextCompat.getDrawable(PagamentosCategoriasActivity.this, mostrar ? R.drawable.ic_modal_back_button : R.drawable.ic_modal_close_button));
    }

    /**
     * Configurar o modo para exibição do cupom
     *
     * @param temCupom boolean
     */
    private void configurarExibicaoCupom(boolean temCupom) {
        // Exactly one of the applied-coupon row and the add-coupon row is visible.
        clAdicionarCupom.setVisibility(temCupom ? View.GONE : View.VISIBLE);
        clCupom.setVisibility(temCupom ? View.VISIBLE : View.GONE);

        ((ConstraintLayout.LayoutParams) viewSpacing5.getLayoutParams()).topToBottom = temCupom ? R.id.clCupom : R.id.clAdicionarCupom;

        // Callers pass true only when a coupon with a code exists, so getCupom is non-null here.
        if (temCupom) {
            txtCodigoCupom.setText(pagamentoObj.getCupom().getCodigo());
            txtError.setVisibility(View.GONE);
        }
    }

    /**
     * Resgatar cupom para saber se é válido ou não
     *
     * @param codigo String
     */
    private void resgatarCupom(final String codigo) {
        // The service and its callback are created on the first redemption and reused for later
        // codes.
        if (resgatarCupomService == null) {
            resgatarCupomService = new ResgatarCupomService(PagamentosCategoriasActivity.this, new ICallback() {
                @Override
                public void callback(String errorMessage, Serializable extra) {
                    txtError.setVisibility(View.GONE);

                    // A null extra is treated as a connection failure and shown as a generic
                    // notice rather than inline.
                    if (extra != null) {
                        final ResgatarCupomObj response = (ResgatarCupomObj) extra;

                        // A failed response or one without a body shows the server's message
                        // inline, or a default text when the message is empty.
                        if (!response.isSuccess() || response.getResponse() == null) {
                            txtError.setVisibility(View.VISIBLE);
                            if (!Util.ehVazio(errorMessage)) {
                                txtError.setText(errorMessage);
                            } else {
                                txtError.setText(getString(R.string.erroResgatarCupom));
                            }
                        } else {
                            final ResgatarCupomObj.ResgatarCupomJson cupom = response.getResponse();

                            // Validar se o tipo de pagamento que está selecionado possui no cupom
                            if (cupom.possuiTipoPagamento(pagamentoObj.getTipoPagamento())) {
                                // The coupon is kept only if it accepts the currently selected
                                // payment type, and then the activity finishes.
                                pagamentoObj.setCupom(cupom);

                                // Fechar view
                                finish();
                            } else {
                                // Lists each accepted type as "- name", one per line (for example
                                // "- A" and "- B" on two lines), and formats that list into the
                                // limited-payment message.
                                StringBuilder tipos = new StringBuilder();

                                for (TipoPagamentoObj tipo : cupom.getTipos_pagamento()) {
                                    if (tipos.length() > 0) {
                                        tipos.append("\n");
                                    }
                                    tipos.append("- ").append(tipo.getNome());
                                }

                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(String.format(getString(R.string.cupomLimitadoPagamento), tipos));
                            }
                        }
                    } else {
                        Util.showMessageAviso(PagamentosCategoriasActivity.this, R.string.internet_error_500);
                    }
                }
            });
        }

        // Gerar objeto
        ResgatarCupomObj obj = new ResgatarCupomObj();
        // The request is sent with the token from FcmConfigObj as the user id.
        obj.setUser_id(configObj.getToken());
        obj.setCodigoCupom(codigo);

        // Enviar request
        resgatarCupomService.enviar(obj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forma_pagamento);
        // The order matters: the shared objects are loaded before any view code reads
        // pagamentoObj, and atualizarView runs last, after every view is bound.
        ManagerUtil.setStatusBarTransparente(this, false);

        // Configurar botão de voltar
        btnHeaderVoltar = findViewById(R.id.layVoltarModalBtn);
        btnHeaderVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnHeaderVoltar.setImageDrawable(ContextCompat.getDrawable(PagamentosCategoriasActivity.this, R.drawable.ic_modal_close_button));

        // Used by the delete-coupon confirmation to post finish.
        handler = new Handler();
        clienteObj = ClienteSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        pagamentoObj = FormaPagamentoSetupObj.carregar(this);

        txtModalTitle = findViewById(R.id.layModalTitle);
        txtModalTitle.setText(R.string.pagamento);

        txtCodigoCupom = findViewById(R.id.txtCodigoCupom);
        txtSiglaMoeda = findViewById(R.id.txtSiglaMoeda);
        txtSaldo = findViewById(R.id.txtSaldo);
        txtLabelMetodoPagamento = findViewById(R.id.txtLabelMetodoPagamento);
        txtError = findViewById(R.id.txtError);

        edtCupom = findViewById(R.id.edtCupom);

        dropdownVoucherBandeiras = findViewById(R.id.spinnerBandeiras);

        switchHabilitarSaldo = findViewById(R.id.switchHabilitarSaldo);
        // The checked state is set before the listener is attached, so restoring it does not
        // trigger a save.
        switchHabilitarSaldo.setChecked(pagamentoObj.isSaldoCreditosHabilitado());
        switchHabilitarSaldo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pagamentoObj.setSaldoCreditosHabilitado(b);
                // Unlike the other choices on this screen, the credit toggle is persisted
                // immediately.
                pagamentoObj.salvar(PagamentosCategoriasActivity.this);
            }
        });

        clInserirCupom = findViewById(R.id.clInserirCupom);
        clCupom = findViewById(R.id.clCupom);
        clVoucher = findViewById(R.id.clVoucher);
        clAdicionarCartao = findViewById(R.id.clAdicionarCartao);
        clAdicionarCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coming back from the card screen triggers onResume, which rebuilds the list with
                // any new card.
                startActivity(new Intent(PagamentosCategoriasActivity.this, CartaoActivity.class));
                PagamentosCategoriasActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        clAdicionarCupom = findViewById(R.id.clAdicionarCupom);
        clAdicionarCupom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configurarFormularioCupom(true);
            }
        });

        clUsarSaldo = findViewById(R.id.clUsarSaldo);

        clSaldoCarteira = findViewById(R.id.clSaldoCarteira);
        clSaldoCarteira.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PagamentosCategoriasActivity.this, ExtratoCreditosActivity.class);
                // Tells ExtratoCreditosActivity that it was opened from this screen.
                intent.putExtra("INTENT_ABERTA_FROM_PAGAMENTOS", true);
                startActivity(intent);
                PagamentosCategoriasActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        ImageButton btnDeletarCupom = findViewById(R.id.btnDeletarCupom);
        btnDeletarCupom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModalBottomSheet.show(PagamentosCategoriasActivity.this, getString(R.string.certezaExcluirCupom), null, View.VISIBLE, View.VISIBLE, getString(R.string.simExcluirCupom), new IBasicCallback() {
                    @Override
                    public void callback() {
                        // Removes the coupon in memory. finish is posted to the handler so it runs
                        // after the confirmation callback returns.
                        pagamentoObj.setCupom(null);

                        // Fechar view
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }, getString(R.string.nao), null);
            }
        });

        Button btnAdicionarCupom = findViewById(R.id.btnAdicionarCupom);
        StyleUtil.corrigirContrasteTextoButton(PagamentosCategoriasActivity.this, btnAdicionarCupom);
        btnAdicionarCupom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty code is not sent; the empty-field error is shown instead.
                if (edtCupom.getText() != null && !Util.ehVazio(edtCupom.getText().toString())) {
                    resgatarCupom(edtCupom.getText().toString());
                } else {
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText(getString(R.string.campo_nao_pode_ser_vazio));
                }
            }
        });

        viewSpacing5 = findViewById(R.id.viewSpacing5);

        edtCupom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard, and gaining focus clears the coupon error.
                if (!hasFocus) {
                    Util.hideKeyboard(v);
                } else {
                    txtError.setVisibility(View.GONE);
                }
            }
        });

        edtSerieVoucher = findViewById(R.id.edtSerieVoucher);
        // The series field is shown only when the client setup enables it, and both voucher fields
        // are pre-filled from the stored values.
        edtSerieVoucher.setVisibility(clienteObj.getExibeSerieVoucher() ? View.VISIBLE : View.GONE);
        edtSerieVoucher.setText(pagamentoObj.getSerie());
        edtSerieVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the trimmed text on every edit, so " 12 " is kept as "12".
                pagamentoObj.setSerie(edtSerieVoucher.getText().toString().trim());
            }
        });

        edtNumeroVoucher = findViewById(R.id.edtNumeroVoucher);
        edtNumeroVoucher.setText(pagamentoObj.getNumero());
        edtNumeroVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                pagamentoObj.setNumero(edtNumeroVoucher.getText().toString().trim());
            }
        });

        // First build of the list. onResume runs it again right afterwards.
        atualizarView();
    }
}
