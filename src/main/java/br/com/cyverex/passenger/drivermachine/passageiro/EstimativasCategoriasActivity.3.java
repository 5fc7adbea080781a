package br.com.cyverex.passenger.drivermachine.passageiro;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class EstimativasCategoriasActivity extends MapControllerActivity {
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private ClienteSetupObj cliSetupObj;
    private BitmapDrawableCache drawableCache;
    private boolean agendamentoAberto = false;

    private View viewOpcionaisBorder;
    private ConstraintLayout clOpcionaisHeader;
    private TextView txtOpcionais, txtQtdOpcionais, txtQtdOpcionaisInferior;
    private ImageView imgMetodoPagamento;
    private TextView txtNomeMetodoPagamento;
    private Button btnConfirmar;


    private FragmentContainerView containerConfirmarPartida;
    private ConfirmarPartidaFragment confirmarPartidaFragment;

    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private TextView txtValorSaldo;


    private CategoriaObj[] categorias;
    /**
     * Start at 0,0, so the first call with any other origin is treated as a change.
     */
    private double ultimaLatPartida, ultimaLngPartida;
    /**
     * Start empty, so the first call with at least one stop is treated as a change through the
     * length check.
     */
    private double[] ultimaLatParadas = new double[]{}, ultimaLngParadas = new double[]{};
    private String ultimoCodCupom;
    private boolean ultimoComRetorno;

    //Flag para permitir reestimar ao alterar o filtro "com retorno"
    private boolean permitirReestimativaOpcionalComRetorno = false;
    //Flag para indicar que a partida já foi atualizada
    private boolean atualizouPartida = false;

    //Flag para saber se é preciso reestimar enquanto os fragments estão visíveis
    private boolean precisaReestimar;

    private void atualizarView() {
        atualizarView(true);
    }

    /**
     * With buscarCategorias false, changes are still detected and recorded, but no new estimate is
     * requested.
     */
    private void atualizarView(boolean buscarCategorias) {
        int numOpcionais = 0;

        if (!Util.ehVazio(novaSetupObj.getObservacao())) {
            numOpcionais++;
        }

        // Only filters set to true add to the count. A non-empty note adds one more.
        if (filtrosSetupObj.getFiltrosAtivos().size() > 0) {
            for (Boolean value : filtrosSetupObj.getFiltrosAtivos().values()) {
                if (value) {
                    numOpcionais++;
                }
            }
        }

        // Filled from the client default before the coupon and payment checks, which all read it.
        if (pagSetupObj.getTipoPagamento() == null) {
            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
        }

        boolean atualizarCategorias = false;
        boolean comRetornoMudou = false;

        //Verifica se o cupom foi adicionado ou removido e atualiza categorias
        if (pagSetupObj.getCupom() != null && !pagSetupObj.getCupom().getCodigo().equals(ultimoCodCupom)) {
            configurarExibicaoAlertaCupom(true, true, true);
            ultimoCodCupom = pagSetupObj.getCupom().getCodigo();
            atualizarCategorias = true;
        } else if (pagSetupObj.getCupom() == null && ultimoCodCupom != null) {
            configurarExibicaoAlertaCupom(true, false, true);
            ultimoCodCupom = null;
            atualizarCategorias = true;
        }

        //Ao alterar o filtro "com retorno", atualiza as rotas e estimativas
        if (permitirReestimativaOpcionalComRetorno) {
            boolean isComRetornoHabilitado = isComRetornoHabilitado();
            if (ultimoComRetorno != isComRetornoHabilitado) {
                ultimoComRetorno = isComRetornoHabilitado;
                atualizarCategorias = true;
                comRetornoMudou = true;
            }
        }

        //Configura a confirmação de endereço conforme a visibilidade dos fragments.
        configurarConfirmacaoEndereco(!isFragmentosEscondidos());

        if (numOpcionais > 0) {
            txtQtdOpcionais.setVisibility(View.VISIBLE);
            txtQtdOpcionaisInferior.setVisibility(View.VISIBLE);
            String opcionais = String.format("%d", numOpcionais);
            txtQtdOpcionais.setText(opcionais);
            txtQtdOpcionaisInferior.setText(opcionais);
            int colorPrimary = StyleUtil.getThemeColorPrimary(this);
            txtOpcionais.setTextColor(colorPrimary);
            // Keeps the RGB of the primary color and replaces its alpha with 0x28 (40 of 255,
            // about 16%). For example, 0xFF1E88E5 becomes 0x281E88E5, giving a light tint of the
            // same hue.
            clOpcionaisHeader.setBackgroundTintList(ColorStateList.valueOf((colorPrimary & 0x00ffffff) | 0x28000000));
            viewOpcionaisBorder.setVisibility(View.VISIBLE);
        } else {
            txtQtdOpcionais.setVisibility(View.GONE);
            txtQtdOpcionaisInferior.setVisibility(View.GONE);
            txtOpcionais.setTextColor(ContextCompat.getColor(this, R.color.solid_black));
            clOpcionaisHeader.setBackgroundTintList(null);
            viewOpcionaisBorder.setVisibility(View.GONE);
        }

        String nomePagamento = null, urlImagem = null;
        if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().getTipo() != null) {
            //Se o método de pagamento selecionado não existe mais, configura com o padrão ou o que estiver disponível
            boolean pagSelExisteNoSetup = false;
            for (TipoPagamentoObj tipoExistente : cliSetupObj.getTiposPagamento()) {
                if (pagSetupObj.getTipoPagamento().equals(tipoExistente)) {
                    pagSelExisteNoSetup = true;
                    break;
                }
            }
            if (!pagSelExisteNoSetup) {
                if (cliSetupObj.getTipoPagamentoDefault() != null
                        && pagSetupObj.getTipoPagamento().equals(cliSetupObj.getTipoPagamentoDefault())) {
                    //Configura o último método de pagamento da lista de cliSetup que não seja igual ao já selecionado
                    for (TipoPagamentoObj tipoPagamento : cliSetupObj.getTiposPagamento()) {
                        if (!pagSetupObj.getTipoPagamento().equals(tipoPagamento)) {
                            pagSetupObj.setTipoPagamento(tipoPagamento);
                        }
                    }
                } else {
                    pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
                }
            }

            if (TipoPagamentoEnum.CARTAO_APP.getData().equals(pagSetupObj.getTipoPagamento().getTipo())) {
                ClienteCartoesObj.CartaoObj[] cartoes = ClienteCartoesObj.getInstance(this).getCartoes();

                //Se o cartão selecionado não existe mais nos cartões do cliente, configura com o primeiro cartão disponível
                boolean cartaoSelecionadoExistente = false;
                if (pagSetupObj.getCartao() != null && pagSetupObj.getCartao().getUltimos_digitos() != null) {
                    for (ClienteCartoesObj.CartaoObj cartaoObj : cartoes) {
                        // A saved card that is now pending counts as missing, even if its last
                        // digits still match.
                        if (pagSetupObj.getCartao().getUltimos_digitos().equals(cartaoObj.getUltimos_digitos())
                                && !cartaoObj.isPendente()) {
                            cartaoSelecionadoExistente = true;
                            break;
                        }
                    }
                }
                if (!cartaoSelecionadoExistente) {
                    for (ClienteCartoesObj.CartaoObj cartaoObj : cartoes) {
                        if (!cartaoObj.isPendente()) {
                            pagSetupObj.setCartaoObj(cartaoObj);
                            cartaoSelecionadoExistente = true;
                            break;
                        }
                    }
                }

                //Se existir um cartão selecionado, utiliza o pagamento por cartão, caso contrário, utiliza o fallback
                if (cartaoSelecionadoExistente) {
                    nomePagamento = String.format("%s \u00b7\u00b7\u00b7\u00b7 %s",
                            pagSetupObj.getCartao().getOperadora(), pagSetupObj.getCartao().getUltimos_digitos());
                    urlImagem = pagSetupObj.getCartao().getUrlIcone();
                } else {
                    // When the default is itself the in-app card, the first type that is not a
                    // card is chosen instead. If no such type exists, the card type stays selected
                    // and its name is shown.
                    if (cliSetupObj.getTipoPagamentoDefault() != null
                            && TipoPagamentoEnum.CARTAO_APP.getData().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
                        for (TipoPagamentoObj tipoPagamento : cliSetupObj.getTiposPagamento()) {
                            if (!TipoPagamentoEnum.CARTAO_APP.getData().equals(tipoPagamento.getTipo())) {
                                pagSetupObj.setTipoPagamento(tipoPagamento);
                                break;
                            }
                        }
                    } else {
                        pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
                    }

                    nomePagamento = pagSetupObj.getTipoPagamento().getNome();
                    urlImagem = pagSetupObj.getTipoPagamento().getUrlIcone();
                }
            } else {
                nomePagamento = pagSetupObj.getTipoPagamento().getNome();
                urlImagem = pagSetupObj.getTipoPagamento().getUrlIcone();
            }

            //Se houver cupom, indica no nome do pagamento
            if (pagSetupObj.getCupom() != null) {
                nomePagamento = nomePagamento + " + " + getString(R.string.cupom);
            }

            float saldo = 0;
            if (cliSetupObj.getSaldoCreditos() != null) {
                saldo = cliSetupObj.getSaldoCreditos();
            }
            boolean pagamentoCredito = false;
            // The balance row needs loaded categories, the wallet enabled for the client, a
            // positive balance and a payment type that accepts credits. The label and wallet icon
            // also need the user to have switched the balance on.
            if (!Util.ehVazio(categorias)
                    && cliSetupObj.isPermitirCarteiraCreditos()
                    && saldo > 0
                    && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos()) {
                if (pagSetupObj.isSaldoCreditosHabilitado()) {
                    nomePagamento = TipoPagamentoObj.formatarPagamentoComSaldo(this, nomePagamento);
                    pagamentoCredito = true;
                }
                configurarSaldoDisponivel(true);
                // Starts with a space and uses two decimals, so a balance of 12.5 prints as
                // "12.50" after the currency code. The decimal separator follows the default
                // locale.
                txtValorSaldo.setText(String.format(" %s %.2f", cliSetupObj.getSiglaMoeda(), saldo));
            } else {
                configurarSaldoDisponivel(false);
            }

            txtNomeMetodoPagamento.setText(nomePagamento);

            // Priority is discount, then category name, then the generic label.
            if (pagSetupObj.getTipoPagamento().hasDesconto()) {
                //Quando o método de pagamento tiver desconto, alterar o botão de confirmar para avançar
                btnConfirmar.setText(R.string.mainbuttonAvancar);
            } else if (novaSetupObj.getCategoriaObj() != null && !Util.ehVazio(novaSetupObj.getCategoriaObj().getNome())) {
                btnConfirmar.setText(getString(R.string.confirmarCategoria, novaSetupObj.getCategoriaObj().getNome()));
            } else {
                btnConfirmar.setText(R.string.confirmar);
            }

            if (pagamentoCredito) {
                imgMetodoPagamento.setVisibility(View.VISIBLE);
                imgMetodoPagamento.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_carteira));
            } else if (!Util.ehVazio(urlImagem)) {
                // The cache is keyed by the MD5 of the URL. A failed load removes that key, so the
                // next call tries the download again.
                String md5Url = Util.md5(urlImagem);
                BitmapDrawable savedDrawable = drawableCache.getDrawable(md5Url);
                if (savedDrawable != null) {
                    imgMetodoPagamento.setVisibility(View.VISIBLE);
                    imgMetodoPagamento.setImageDrawable(savedDrawable);
                } else {
                    Glide.with(this)
                            .asDrawable()
                            .load(Uri.parse(urlImagem))
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    imgMetodoPagamento.setVisibility(View.VISIBLE);
                                    imgMetodoPagamento.setImageDrawable(resource);
                                    drawableCache.salvarDrawable(md5Url, resource);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    imgMetodoPagamento.setVisibility(View.GONE);
                                    drawableCache.apagarDrawable(md5Url);
                                }

                                // Left empty, so the icon already in the view stays when Glide
                                // clears the target.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            } else {
                imgMetodoPagamento.setVisibility(View.GONE);
            }
            pagSetupObj.salvar(this);
        } else {
            // With no payment type, the payment area is left as it was, but the origin, map and
            // estimate steps below still run.
            CrashUtil.log("Método de pagamento nulo");
        }

        // Reloaded only after the payment setup is saved. Everything above this line, such as the
        // note, the category name and the button text, was read from the instance held before this
        // call.
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        atualizarEnderecoOrigem();
        // The map is redrawn only while no scheduling view, fragment or dialog is showing.
        if (!agendamentoAberto && isFragmentosEscondidos()) {
            atualizarMapa();
        }
        if (novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
            if (ultimaLatPartida != novaSetupObj.getEnderecoOrigem().getLat()
                    || ultimaLngPartida != novaSetupObj.getEnderecoOrigem().getLng()
                    || ultimaLatParadas.length != novaSetupObj.getListaParadas().size()) {
                atualizarUltimosEnderecos();
                atualizarCategorias = true;
            } else {
                // Reached only when ultimaLatParadas has the same length as the stop list, so
                // indexing the saved arrays by i stays in range.
                for (int i = 0; i < novaSetupObj.getListaParadas().size(); i++) {
                    EnderecoObj enderecoObj = novaSetupObj.getListaParadas().get(i);
                    // A stop without coordinates counts as unchanged only while its saved pair is
                    // 0,0. Coordinates are compared with exact double equality.
                    if ((enderecoObj.getLatLng() == null && (ultimaLatParadas[i] != 0 || ultimaLngParadas[i] != 0))
                            || (enderecoObj.getLat() != null && ultimaLatParadas[i] != enderecoObj.getLat())
                            || (enderecoObj.getLng() != null && ultimaLngParadas[i] != enderecoObj.getLng())) {
                        atualizarUltimosEnderecos();
                        atualizarCategorias = true;
                        break;
                    }
                }
            }

            // The ultimo* fields and ultimoCodCupom are already updated at this point. A change
            // that is not estimated now, because buscarCategorias is false or atualizouPartida is
            // set, is consumed and will not be detected by a later call. When a fragment or dialog
            // is open, only precisaReestimar records it.
            if (atualizarCategorias && buscarCategorias && !atualizouPartida) {
                if (isFragmentosEscondidos()) {
                    enviarService(comRetornoMudou);
                    desenharRota();
                } else {
                    precisaReestimar = true;
                }
            } else {
                // Also reached when nothing changed. It refreshes the screen from the categories
                // already held, without a new request.
                atualizarCategorias();
            }
        } else {
            // Without an origin, neither categories nor the route are requested.
            CrashUtil.logException(new Exception("Endereco de partida nulo"));
        }
    }

    /**
     * True only when the start confirmation and both dialogs are all hidden. A dialog that was
     * never created counts as hidden.
     */
    private boolean isFragmentosEscondidos() {
        return isConfirmarPartidaEscondido() && isDialogNovoValorEscondido() && isDialogPontoReferenciaEscondido();
    }

    private boolean isDialogNovoValorEscondido() {
        return confirmarNovoValorDialog == null || confirmarNovoValorDialog.isHidden();
    }

    private boolean isDialogPontoReferenciaEscondido() {
        return adicionarPontoReferenciaDialog == null || adicionarPontoReferenciaDialog.isHidden();
    }

    /**
     * Counts as hidden when the container is not VISIBLE, even if the fragment itself reports
     * visible.
     */
    private boolean isConfirmarPartidaEscondido() {
        return confirmarPartidaFragment == null
                || !(containerConfirmarPartida.getVisibility() == View.VISIBLE && confirmarPartidaFragment.isVisible());
    }

    /**
     * Returns the stored value of "com_retorno" when that key is present, otherwise false.
     */
    private boolean isComRetornoHabilitado() {
        if (!Util.ehVazio(filtrosSetupObj.getFiltrosAtivos())) {
            for (String nomeCampo : filtrosSetupObj.getFiltrosAtivos().keySet()) {
                if ("com_retorno".equals(nomeCampo)) {
                    return filtrosSetupObj.getValue(nomeCampo);
                }
            }
        }
        return false;
    }
}
