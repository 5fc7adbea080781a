package br.com.cyverex.passenger.drivermachine.passageiro;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.cyverex.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import java.util.Calendar;
import java.util.Date;

public class EstimativasCategoriasActivity extends MapControllerActivity {
    private ConstraintLayout clBottomSheet;
    private CategoriaObj[] categorias;
    private EnderecoObj partidaOriginalObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private EstimativasCategoriasObj estimativaTemporaria, ultimaEstimativaAceita;  //a temporária passa a ser a última aceita quando o novo valor é confirmado
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private ConstraintLayout clSemDestino;
    private ConstraintLayout clAgoraAgendar;
    private ConstraintLayout clPinConfirmarEndereco;
    private ConstraintLayout clPontoConfirmacao;
    private ImageButton btnVoltar;
    private Button btnConfirmar;
    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendamentoService;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private FragmentContainerView containerConfirmarPartida;
    private ClienteSetupObj cliSetupObj;
    private Date dataHoraAgendamento;
    private SingleDateAndTimePicker pickerAgendamento;
    private String taxistaEspecificado;
    private double ultimaLatPartida, ultimaLngPartida;
    private Integer categoriaId;
    private Integer estimativaId;
    private Float estimativaKm;
    private Integer estimativaMinutos;
    /**
     * Both arrays start empty rather than null, so readers can check their length without a null
     * check.
     */
    private double[] ultimaLatParadas = new double[0], ultimaLngParadas = new double[0];
    private TextView txtDataHoraAgendamento, txtDataHoraPicker, txtDinamicaAtiva, txtValorPendente;
    private boolean permitirAgendamento;
    private int antecedenciaMinutos;
    private Marker markerLocalAtual;
    private Circle circleLocalAtual;

    /**
     * True switches to pin confirmation of the departure, hiding the bottom sheet, payment and
     * confirm button. False restores them.
     */
    private void configurarConfirmacaoEndereco(boolean manter){
        if (manter)
            clSemDestino.setVisibility(View.GONE);

        clAgoraAgendar.setVisibility(!manter && permitirAgendamento ? View.VISIBLE : View.GONE);
        coordBottomSheet.setVisibility(manter ? View.GONE : View.VISIBLE);
        clBottomSheet.setVisibility(manter ? View.GONE : View.VISIBLE);
        btnConfirmar.setVisibility(manter ? View.GONE : View.VISIBLE);
        findViewById(R.id.viewSpacing2).setVisibility(manter ? View.GONE : View.VISIBLE);
        findViewById(R.id.clMetodoPagamento).setVisibility(manter ? View.GONE : View.VISIBLE);

        // The confirm-departure container is shown only while neither dialog is open, so it never
        // appears alongside them.
        if (isDialogNovoValorEscondido() && isDialogPontoReferenciaEscondido())
            containerConfirmarPartida.setVisibility(manter ? View.VISIBLE : View.GONE);
        else
            containerConfirmarPartida.setVisibility(View.GONE);

        if (manter) {
            txtDataHoraAgendamento.setVisibility(View.GONE);
            txtDinamicaAtiva.setVisibility(View.GONE);
            txtValorPendente.setVisibility(View.GONE);
        }
        else {
            txtDataHoraAgendamento.setVisibility(dataHoraAgendamento != null ? View.VISIBLE : View.GONE);
            // Leaving address confirmation closes the reference dialog and brings back the back
            // button that the dialog hid.
            if (adicionarPontoReferenciaDialog != null) {
                adicionarPontoReferenciaDialog.dismiss();
                adicionarPontoReferenciaDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);
            }
            if (confirmarNovoValorDialog != null) {
                confirmarPartidaFragment.dismiss();
                confirmarPartidaFragment = null;
            }
        }

        clPinConfirmarEndereco.setVisibility(manter ? View.VISIBLE : View.GONE);
        clPontoConfirmacao.setVisibility(manter ? View.VISIBLE : View.GONE);

        configurarViewDinamicaAtiva(!manter);
        configurarViewValorPendente(!manter);
        configurarExibicaoMarcadores(!manter);
        // The current-location circle and marker are made visible in both modes, after the marker
        // visibility set above.
        if (circleLocalAtual != null && markerLocalAtual != null) {
            circleLocalAtual.setVisible(true);
            markerLocalAtual.setVisible(true);
        }

        // This runs last, so the map buttons are placed against the final visibility of the views
        // above.
        ajustarPosicaoBotoesMapa();
    }

    private void exibirConfirmarNovoValorFragment(Float estimativaValor, CategoriaObj catObj){
        containerConfirmarPartida.setVisibility(View.GONE);
        btnVoltar.setVisibility(View.GONE);
        // The null check keeps a second dialog from opening while one is already showing.
        if (confirmarNovoValorDialog == null) {
            CrashUtil.log("Exibindo fragmento de confirmação de novo valor");
            confirmarNovoValorDialog = ConfirmarNovoValorDialog.newInstance(estimativaValor);
            confirmarNovoValorDialog.setCallback(() -> {
                // Accepting makes the temporary estimate the accepted one. The origin and stop
                // coordinates are recorded before the request continues.
                ultimaEstimativaAceita = estimativaTemporaria;
                confirmarNovoValorDialog.dismiss();
                confirmarNovoValorDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);
                // A clone is kept rather than the same origin reference.
                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();
                atualizarUltimosEnderecos();
                atualizarValoresUltimaEstimativa(catObj);

                continuarSolicitacao();
            });
            confirmarNovoValorDialog.show(getSupportFragmentManager(), "confirmarNovoValor");
        }
    }

    private void exibirAdicionarPontoReferenciaFragment(){
        btnVoltar.setVisibility(View.GONE);
        containerConfirmarPartida.setVisibility(View.GONE);
        if (adicionarPontoReferenciaDialog == null) {
            adicionarPontoReferenciaDialog = AdicionarPontoReferenciaDialog.newInstance();
            // After a reference is entered, departure confirmation is shown again with the back
            // button restored.
            adicionarPontoReferenciaDialog.setCallbacks((referencia) -> {
                novaSetupObj.setReferenciaPartida(referencia);
                adicionarPontoReferenciaDialog.dismiss();
                adicionarPontoReferenciaDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);
                exibirConfirmarPartidaFragment(false, false);
            });
            adicionarPontoReferenciaDialog.show(getSupportFragmentManager(), "adicionarPontoReferencia");
        }
    }

    private void atualizarUltimosEnderecos(){
        // An origin without coordinates keeps the previously stored latitude and longitude.
        if (novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
            ultimaLatPartida = novaSetupObj.getEnderecoOrigem().getLat();
            ultimaLngPartida = novaSetupObj.getEnderecoOrigem().getLng();
        }

        // A null list leaves the earlier arrays in place. These start empty, so they are never
        // null.
        if (novaSetupObj.getListaParadas() != null) {
            ultimaLatParadas = new double[novaSetupObj.getListaParadas().size()];
            ultimaLngParadas = new double[novaSetupObj.getListaParadas().size()];
            for (int pos = 0; pos < novaSetupObj.getListaParadas().size(); pos++) {
                if (novaSetupObj.getListaParadas().get(pos).getLatLng() != null) {
                    ultimaLatParadas[pos] = novaSetupObj.getListaParadas().get(pos).getLat();
                    ultimaLngParadas[pos] = novaSetupObj.getListaParadas().get(pos).getLng();
                }
                else{
                    ultimaLatParadas[pos] = 0;
                    ultimaLngParadas[pos] = 0;
                }
            }
        }
    }

    private void finalizarSolicitacao(){
        SolicitacaoBaseObj.SolicitacaoObj solObj = (new SolicitacaoBaseObj()).new SolicitacaoObj();

        boolean agendamento = false;
        if (permitirAgendamento && dataHoraAgendamento != null){
            solObj.setData(Util.getSQLDate(dataHoraAgendamento));
            solObj.setHora(Util.getStrTime(dataHoraAgendamento));
            agendamento = true;

            // The time is checked only after date and hour are set on the request. A time at or
            // before now shows a warning, clears the schedule and returns, so nothing is sent and
            // nothing is saved.
            if (dataHoraAgendamento.getTime() <= System.currentTimeMillis()){
                Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
                removerAgendamento();
                return;
            }
        }else{
            solObj.setData(null);
            solObj.setHora(null);
        }

        solObj.setCliente_id(cliSetupObj.getClienteID());
        solObj.setNome_passageiro(cliSetupObj.getNome());
        solObj.setTelefone_passageiro(cliSetupObj.getTelefone());
        solObj.setObservacao(novaSetupObj.getObservacao());
        solObj.setReferenciaPartida(novaSetupObj.getReferenciaPartida());
        solObj.setMotorista_mulher(false);
        solObj.setAceita_animais(false);
        solObj.setAceita_encomendas(false);
        solObj.setFiltros_solicitacao(filtrosSetupObj.getFiltrosAtivos());
        // The origin address is used without a null check here, so it must be set before
        // finalizing.
        solObj.setEndereco_partida(novaSetupObj.getEnderecoOrigem().recuperarLogradouroComNumero());
        if (!Util.ehVazio(novaSetupObj.getEnderecoOrigem().getApelido()))
            solObj.setApelido_endereco_partida(novaSetupObj.getEnderecoOrigem().getApelido());
        if (!Util.ehVazio(taxistaEspecificado))
            solObj.setTaxista_id(taxistaEspecificado);
        solObj.setComplemento_partida(novaSetupObj.getEnderecoOrigem().getComplemento());
        // When the neighbourhood is empty, the city is sent in its place.
        solObj.setBairro_partida(Util.ehVazio(novaSetupObj.getEnderecoOrigem().getBairro()) ? novaSetupObj.getEnderecoOrigem().getCidade() : novaSetupObj.getEnderecoOrigem().getBairro());
        solObj.setNome_cidade_partida(novaSetupObj.getEnderecoOrigem().getCidade());
        solObj.setNome_uf_partida(novaSetupObj.getEnderecoOrigem().getUf());
        solObj.setLat_partida(novaSetupObj.getEnderecoOrigem().getLat());
        solObj.setLng_partida(novaSetupObj.getEnderecoOrigem().getLng());
        solObj.setCep_partida(novaSetupObj.getEnderecoOrigem().getCep());
        solObj.setEndereco_partida_provider(novaSetupObj.getEnderecoOrigem().getProvider());
        if (novaSetupObj.getEnderecoOrigem().isFromGPS())
            Util.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_solicitacao), getString(R.string.fa_n_alterou_endereco_origem), null, null);

        // The destination is sent only when it has a non-empty street name.
        if (novaSetupObj.getEnderecoDestino() != null && !Util.ehVazio(novaSetupObj.getEnderecoDestino().getLogradouro())){
            solObj.setLat_desejado(novaSetupObj.getEnderecoDestino().getLat());
            solObj.setLng_desejado(novaSetupObj.getEnderecoDestino().getLng());
            solObj.setEndereco_desejado(novaSetupObj.getEnderecoDestino().recuperarLogradouroComNumero());
            if (!Util.ehVazio(novaSetupObj.getEnderecoDestino().getApelido()))
                solObj.setApelido_endereco_desejado(novaSetupObj.getEnderecoDestino().getApelido());
            solObj.setBairro_desejado(novaSetupObj.getEnderecoDestino().getBairro());
            solObj.setNome_cidade_desejado(novaSetupObj.getEnderecoDestino().getCidade());
            solObj.setNome_uf_desejado(novaSetupObj.getEnderecoDestino().getUf());
            solObj.setEndereco_desejado_provider(novaSetupObj.getEnderecoDestino().getProvider());
        }

        if (!Util.ehVazio(novaSetupObj.getListaParadas()))
            solObj.setParadas(novaSetupObj.getListaParadas().subList(0, novaSetupObj.getListaParadas().size() - 1));

        solObj.setTipo_pagamento(pagSetupObj.getTipoPagamento().getTipo());
        solObj.setPedido_via_ticket(pagSetupObj.isETicket());
        solObj.setPedido_via_voucher(pagSetupObj.isVoucher());
        solObj.setBandeira_voucher_pedido_id(pagSetupObj.getBandeira_voucher_id());
        solObj.setSerie_voucher_pedido(pagSetupObj.getSerie());
        solObj.setNumero_voucher_pedido(pagSetupObj.getNumero());
        solObj.setAceita_cartao_credito(pagSetupObj.isCredito());
        solObj.setAceita_cartao_debito(pagSetupObj.isDebito());
        if(pagSetupObj.isCartaoApp()) {
            ClienteCartoesObj.CartaoObj cartao = pagSetupObj.getCartao();
            // With app card payment and no card chosen, this returns before any payment setup is
            // saved and before any request is sent.
            if (cartao == null){
                Util.showMessageAviso(this, R.string.cartaoAppInvalido);
                return;
            }
            solObj.setCc_id(cartao.getId());
        }
        // A null balance counts as 0, which alone turns off paying with wallet credits.
        float saldo = cliSetupObj.getSaldoCreditos() != null ? cliSetupObj.getSaldoCreditos().floatValue() : 0;
        solObj.setUtilizarCarteiraCreditos(pagSetupObj.isSaldoCreditosHabilitado() && cliSetupObj.isPermitirCarteiraCreditos() && saldo > 0 && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos());
        // Payment setup is saved only after the card check, and before the estimate is computed.
        pagSetupObj.salvar(this);

        //define o valor de estimativa conforme a forma de pagamento e o desconto
        Float valorOriginal = novaSetupObj.getCategoriaObj().getEstimativaOriginal();
        // With no payment type or no discount, the estimate sent is the full original value.
        Float valorReduzido = valorOriginal;
        if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getDesconto() != null)
            valorReduzido = novaSetupObj.getCategoriaObj().getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), pagSetupObj.getDesconto().getPercDesconto());
        // The estimate fields are set only when all four values are present. Otherwise the request
        // still goes out without them, and the failure is only logged as an exception, never
        // thrown.
        if (cliSetupObj.getExibir_estimativa_corrida() && estimativaKm != null && estimativaMinutos != null && valorReduzido != null && valorOriginal != null){
            CrashUtil.log("Substituindo o estimativa_valor de " + solObj.getEstimativa_valor() + " para " + valorReduzido);
            solObj.setEstimativa_valor(valorReduzido.toString());
            solObj.setEstimativa_valor_integral(valorOriginal.toString());
            solObj.setEstimativa_minutos(estimativaMinutos.toString());
            solObj.setEstimativa_km(estimativaKm.toString());
        }
        else {
            CrashUtil.log("exibir_estimativa_corrida = " + cliSetupObj.getExibir_estimativa_corrida() + " estimativaKm = " + estimativaKm + " estimativaMinutos = " + estimativaMinutos + " valorEstimativa = " + valorReduzido + " valorOriginal = " + valorOriginal);
            String erro = "Erro ao calcular estimativa de corrida";
            CrashUtil.logException(new Exception(erro));
        }

        //define as pendências
        if (!Util.ehVazio(solicitacaoValorDetalhes)){
            String [] ids = new String[solicitacaoValorDetalhes.length];
            for (int x = 0; x < solicitacaoValorDetalhes.length; x++)
                ids[x] = solicitacaoValorDetalhes[x].getId();
            solObj.setSolicitacao_pendencias_ids(ids);
        }

        //define a categoria_id
        if (categorias.length > 1 && novaSetupObj.getCategoriaObj() != null)
            solObj.setCategoria_id(categoriaId);
        else
            solObj.setCategoria_id(null);
        if (estimativaId != null)
            solObj.setEstimativa_id(estimativaId);

        // When there is no discount, 0 is sent and saved, so an earlier discount never carries
        // over into the saved setup.
        if (pagSetupObj.getDesconto() != null) {
            solObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
            novaSetupObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
        }
        else {
            solObj.setPercDesconto(0);
            novaSetupObj.setPercDesconto(0);
        }

        // Without a coupon the saved code is cleared, and the request's coupon is left unset.
        if (pagSetupObj.getCupom() != null) {
            solObj.setCodigo_cupom(pagSetupObj.getCupom().getCodigo());
            novaSetupObj.setCodigo_cupom(pagSetupObj.getCupom().getCodigo());
        }
        else
            novaSetupObj.setCodigo_cupom(null);

        novaSetupObj.salvar(this);
        // Only a true value is stored. A client not allowed to schedule leaves the saved flag as
        // it was.
        if (permitirAgendamento) {
            cliSetupObj.setPermitidoAgendarCorrida(true);
            cliSetupObj.salvar(this);
        }

        // This is true only when scheduling is allowed and a future date was chosen. Otherwise the
        // ride is requested for now.
        if (agendamento){
            CrashUtil.log("Agendamento de corrida");
            criarServicoAgendamentoTaxi();

            AgendarTaxiObj obj = new AgendarTaxiObj();
            obj.setUser_id(FcmConfigObj.carregar(this).getToken());
            obj.setVersao(ManagerUtil.getAppVersion(this));
            obj.setSolicitacao(solObj);
            agendamentoService.enviar(obj);
        }
        else{
            CrashUtil.log("Chamada de corrida na hora");
            criarServicoChamadaTaxi();

            SolicitarTaxiObj obj = new SolicitarTaxiObj();
            obj.setUser_id(FcmConfigObj.carregar(this).getToken());
            obj.setVersao(ManagerUtil.getAppVersion(this));
            obj.setSolicitacao(solObj);
            solicitarService.enviar(obj);
        }
    }

    private void removerAgendamento() {
        dataHoraAgendamento = null;
        // The default picker time is now plus the lead time. For example, 14:00 with
        // antecedenciaMinutos = 30 gives 14:30.
        Calendar dataAtualMenosAntecedencia = Calendar.getInstance();
        dataAtualMenosAntecedencia.add(Calendar.MINUTE, antecedenciaMinutos);
        pickerAgendamento.setDefaultDate(dataAtualMenosAntecedencia.getTime());
        txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(this, pickerAgendamento.getDate()));
        configurarJanelaAgendamento(false, false);
    }
}
