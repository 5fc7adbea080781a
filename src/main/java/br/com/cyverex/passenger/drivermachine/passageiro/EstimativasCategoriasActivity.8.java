package br.com.cyverex.passenger.drivermachine.passageiro;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.FragmentContainerView;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.cyverex.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.cyverex.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.LogCorrida;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.io.Serializable;

/**
 * Screen for choosing a category from the estimates and sending the ride request, either
 * immediately or scheduled. Both service callbacks first erase the stored request setup, then
 * rebuild and save it only when the server reports success.
 */
public class EstimativasCategoriasActivity extends MapControllerActivity {
    private ConfirmarPartidaFragment confirmarPartidaFragment;

    // Views
    private FragmentContainerView containerConfirmarPartida;
    private FragmentContainerView containerDesconto;
    
    private DescontoFragment descontoFragment;

    // Data
    private NovaSolicitacaoSetupObj novaSetupObj;
    private Integer categoriaId;
    
    private boolean erroNenhumMotorista;

    // Pagamento
    private FormaPagamentoSetupObj pagSetupObj;
    
    private SingleDateAndTimePicker pickerAgendamento;

    private ClienteSetupObj cliSetupObj;

    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendamentoService;

    private boolean primeiraVezCarregandoEndereco;
    /**
     * Interaction lock used by travarInteracoes(). True means a locked action is already in
     * progress.
     */
    private boolean travarInteracoes = false;

    private void criarServicoChamadaTaxi()
    {
        // Created once and reused on later calls, along with its callbacks.
        if(solicitarService == null)
        {
            solicitarService = new SolicitarTaxiService(this, new ICallbackIncompletePost()
            {

                @Override
                public void onIncompletePost(Throwable t)
                {
                    CrashUtil.log("Erro de rede - SolicitarTaxiService");

                    ObterCorridaAtivaClienteService.checkStatusSolicitacao(EstimativasCategoriasActivity.this, new ICallback()
                    {
                        @Override
                        public void callback(String msgErro, Serializable response)
                        {
                            try
                            {
                                // DIFF_STATUS means the ride exists on the server despite the
                                // error. Unlike the normal success path, this intent carries
                                // EXTRA_INTENT=true and this activity finishes itself.
                                if(response == ErrConnStatusEnum.DIFF_STATUS)
                                {
                                    CrashUtil.log("Ocorreu erro de rede, mas a corrida foi solicitada");

                                    //Entrar na tela principal
                                    Intent intent = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                    intent.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();

                                    // Called after finish() so the fade-out applies to this
                                    // activity leaving.
                                    overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
                                }
                                else
                                {
                                    CrashUtil.log("Ocorreu erro de rede, mas a corrida não foi solicitada");
                                    finalizarSolicitacao();
                                }
                            }
                            catch(Exception ex)
                            {
                                CrashUtil.log("Ocorreu erro de rede, (usuário saiu da activity?)");
                            }
                        }
                    });
                }

                @Override
                public void callback(String msgErro, Serializable resposta)
                {
                    // Response handling runs through handler so the view and map updates below
                    // happen there, not on the service's callback thread.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(resposta != null)
                            {
                                SolicitarTaxiObj solTaxi = (SolicitarTaxiObj) resposta;

                                // The stored request and its address are erased on every non-null
                                // response. On failure nothing is saved back, so no stale request
                                // survives.
                                SolicitacaoSetupObj solSetupObj = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                                solSetupObj.apagar(EstimativasCategoriasActivity.this);
                                solSetupObj.getEndereco().apagar(EstimativasCategoriasActivity.this);

                                if(solTaxi.isSuccess())
                                {
                                    CrashUtil.log("Corrida solicitada com sucesso");

                                    cliSetupObj.salvarDadosNova(EstimativasCategoriasActivity.this,
                                            pagSetupObj.getTipoPagamento().getTipo(),
                                            categoriaId);

                                    EnderecoObj endOrigem = novaSetupObj.getEnderecoOrigem();
                                    EnderecoObj endDesejado = novaSetupObj.getEnderecoDestino();
                                    ClienteHistoricoObj chObj = ClienteHistoricoObj.getInstance(EstimativasCategoriasActivity.this);
                                    chObj.addHistoricoPartida(EstimativasCategoriasActivity.this,
                                            endOrigem.getLat(),
                                            endOrigem.getLng(),
                                            endOrigem.recuperarLogradouroComNumero(),
                                            endOrigem.getBairro(),
                                            endOrigem.getCidade(),
                                            endOrigem.getUf(),
                                            endOrigem.getApelido());
                                    // Destination history is recorded only when a destination
                                    // exists, is valid and has a street name. The origin is always
                                    // recorded.
                                    if(endDesejado != null &&
                                            endDesejado.isValid() && !Util.ehVazio(endDesejado.getLogradouro()))
                                        chObj.addHistoricoDesejado(EstimativasCategoriasActivity.this,
                                                endDesejado.getLat(),
                                                endDesejado.getLng(),
                                                endDesejado.recuperarLogradouroComNumero(),
                                                endDesejado.getBairro(),
                                                endDesejado.getCidade(),
                                                endDesejado.getUf(),
                                                endDesejado.getApelido());

                                    solSetupObj.setSolicitacao(solTaxi.getResponse());

                                    Util.log("STATUS CORRIDA CHAMADA = " + solTaxi.getResponse().getStatusSolicitacao().getStatus());

                                    solSetupObj.setClienteID(cliSetupObj.getClienteID());
                                    solSetupObj.setTimestampSolicitacao(System.currentTimeMillis());
                                    solSetupObj.setEndereco(preencherEndereco());
                                    if (solTaxi.getResponse().getTempoExpiracao() != null) {
                                        // tempoExpiracao is in seconds and becomes an absolute
                                        // time in milliseconds. For example, 300 gives now +
                                        // 300000 ms. When it is null, the expiry is left unset.
                                        solSetupObj.setMomentoExpiracaoCodigoPix(System.currentTimeMillis() + (solTaxi.getResponse().getTempoExpiracao() * 1000));
                                    }

                                    solSetupObj.setCodigoPixCopiaCola(solTaxi.getResponse().getCodigoPixCopiaCola());
                                    solSetupObj.setValorPix(solTaxi.getResponse().getValorPix());

                                    // Saved only after the response, client id, timestamp, address
                                    // and Pix fields have been filled in.
                                    solSetupObj.salvar(EstimativasCategoriasActivity.this);

                                    LogCorrida.getInstance().criarNovoLogCorrida(EstimativasCategoriasActivity.this);

                                    pagSetupObj.salvar(EstimativasCategoriasActivity.this);

                                    endOrigem.setNovo(true);

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    // Clears every notification posted by the app before the main
                                    // screen takes over the ride.
                                    notificationManager.cancelAll();

                                    Intent intent = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                else
                                {
                                    CrashUtil.log("Erro ao solicitar corrida");

                                    // Reset on every failed response. It becomes true again only
                                    // for a "taxistas" error.
                                    erroNenhumMotorista = false;

                                    ValidationErrors[] errors = solTaxi.getValidationErrors();

                                    if(errors != null && errors.length > 0)
                                    {
                                        // Only the first validation error is inspected. The screen
                                        // goes back to category selection when that error is on
                                        // categoria_id, or when the discount step is not showing.
                                        // Other errors raised while the discount step is visible
                                        // leave it in place.
                                        if("categoria_id".equalsIgnoreCase(errors[0].getField()) ||
                                                (descontoFragment == null || !descontoFragment.isVisible()))
                                        {
                                            if(descontoFragment != null && descontoFragment.isVisible())
                                            {
                                                descontoFragment = null;

                                                containerDesconto.setVisibility(View.GONE);
                                            }

                                            configurarConfirmacaoEndereco(false);

                                            // The reference is cleared along with hiding the
                                            // container, so the confirmation is not treated as
                                            // visible afterwards.
                                            if(confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                                                confirmarPartidaFragment.dismiss();

                                                confirmarPartidaFragment = null;

                                                containerConfirmarPartida.setVisibility(View.GONE);
                                            }

                                            //Atualizar mapa com o resultado
                                            refreshMapPaddings();
                                            atualizarView(false);
                                            atualizarMapa();

                                            //Centraliza a camera nos marcadores e linhas
                                            atualizarCamera();

                                            //Centraliza a camera novamente depois de 2 segundos
                                            handler.postDelayed(() -> {
                                                atualizarCamera();
                                            }, 2000);

                                            // Unlocks interactions after the screen has been
                                            // reset.
                                            travarInteracoes = false;
                                        }

                                        if ("taxistas".equalsIgnoreCase(errors[0].getField()))
                                        {
                                            //Não foi possível localizar nenhum motorista proximo.

                                            erroNenhumMotorista = true;

                                            String msgErroBottomSheet;
                                            if(!Util.ehVazio(errors[0].getMessage()))
                                                //Msg que vem do backend
                                                msgErroBottomSheet = errors[0].getMessage();
                                            else
                                                //Msg padrão
                                                msgErroBottomSheet = getString(R.string.nenhum_motorista_proximo);

                                            msgErroBottomSheet += ". " + getString(R.string.nao_e_possivel_solicitar) + ".";

                                            Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErroBottomSheet);
                                            // Returns so the generic message at the end of this
                                            // branch is not shown as well.
                                            return;
                                        }
                                        else if ("filtros".equalsIgnoreCase(errors[0].getField())) {
                                            String msgErroBottomSheet;
                                            if(!Util.ehVazio(errors[0].getMessage())) {
                                                //Msg que vem do backend
                                                msgErroBottomSheet = errors[0].getMessage();
                                            } else {
                                                //Msg padrão
                                                msgErroBottomSheet = getString(R.string.nenhum_motorista_proximo_filtro);
                                            }

                                            msgErroBottomSheet += ". " + getString(R.string.altere_os_filtros) + ".";

                                            Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErroBottomSheet);
                                            return;
                                        }
                                        else if("valor".equalsIgnoreCase(errors[0].getField()) ||
                                                "estimativa_valor".equalsIgnoreCase(errors[0].getField()) ||
                                                "tarifa_categoria_id".equalsIgnoreCase(errors[0].getField()))
                                        {
                                            CrashUtil.log("Erro de valor ou categoria");

                                            //Atualizar a estimativa
                                            enviarService(false);
                                        }
                                        else if("tipo_pagamento".equalsIgnoreCase(errors[0].getField()))
                                        {
                                            CrashUtil.log("Erro de tipo de pagamento");

                                            //Exibir msg de erro, e quando o usuário clicar no botão, então tentar abrir a tela de pagamentos.

                                            ModalBottomSheet.show(EstimativasCategoriasActivity.this,
                                                    getString(R.string.servico_indisponivel_momento),
                                                    msgErro, 0, 8,
                                                    getString(R.string.alterar_metodo_pagamento),
                                                    () ->
                                                    {
                                                        // Posted so the dialog's action runs as a separate
                                                        // step on handler.
                                                        handler.post(() ->
                                                        {
                                                            //Esconde o desconto se estiver visível
                                                            if(containerDesconto.getVisibility() == View.VISIBLE) {
                                                                ocultarEtapaDesconto();
                                                            }

                                                            // Posted again so the lock is taken only after
                                                            // ocultarEtapaDesconto has run. That method sets
                                                            // travarInteracoes to false, so taking the lock in
                                                            // the same step would have it cleared straight away.
                                                            handler.post(() ->
                                                            {
                                                                if(travarInteracoes())
                                                                {
                                                                    //Abre a tela de pagamentos

                                                                    Intent intent = new Intent(EstimativasCategoriasActivity.this, PagamentosCategoriasActivity.class);
                                                                    startActivity(intent);

                                                                    overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                                                                }
                                                            });
                                                        });
                                                    },
                                                    null,
                                                    null);
                                            return;
                                        }
                                        else
                                        {
                                            CrashUtil.log("Erro desconhecido");
                                        }
                                    }
                                    // Fallback messages. The server message is used when present.
                                    // A first error on "versao" (exact, case-sensitive match)
                                    // shows nothing. Otherwise a generic error is shown.
                                    if(!Util.ehVazio(msgErro))
                                        Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErro);
                                    else if (solTaxi.getValidationErrors() != null && solTaxi.getValidationErrors().length > 0
                                            && "versao".equals(solTaxi.getValidationErrors()[0].getField()))
                                    {
                                        //não deve exibir mensagens se a versão for incompativel
                                    }
                                    else
                                        Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
                                }
                            }
                            else
                            {
                                CrashUtil.log("Resposta vazia da api de solicitar corrida");

                                if(!Util.ehVazio(msgErro))
                                    Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErro);
                                else
                                    Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
                            }
                        }
                    });
                }

                // Copies the origin address into the stored address setup. It is loaded after the
                // erase above, so fields not set here keep whatever carregar returns.
                private EnderecoSolicitacaoSetupObj preencherEndereco()
                {
                    EnderecoSolicitacaoSetupObj endSetupObj = EnderecoSolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);

                    EnderecoObj endObj = novaSetupObj.getEnderecoOrigem();

                    endSetupObj.setBairro(endObj.getBairro());
                    endSetupObj.setCep(endObj.getCep());
                    endSetupObj.setEndereco(endObj.getEndereco());
                    endSetupObj.setComplemento(endObj.getComplemento());
                    endSetupObj.setCidade(endObj.getCidade());
                    endSetupObj.setLat(endObj.getLat());
                    endSetupObj.setLng(endObj.getLng());
                    endSetupObj.setApelido(endObj.getApelido());

                    return endSetupObj;
                }

            });
        }

        // Applied on every call, including when the service is reused. The callbacks show errors
        // themselves, so the service must not show them too.
        solicitarService.setShowError(false);
    }

    private void criarServicoAgendamentoTaxi()
    {
        if(agendamentoService == null)
        {
            agendamentoService = new AgendarTaxiService(this, new ICallback()
            {
                @Override
                public void callback(String msgErro, Serializable resposta)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(resposta != null)
                            {
                                // Reuses the name solTaxi, but this is the scheduling response.
                                AgendarTaxiObj solTaxi = (AgendarTaxiObj) resposta;

                                // Same erase as the immediate request. A scheduled ride leaves no
                                // stored active request.
                                SolicitacaoSetupObj solSetupObj = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                                solSetupObj.apagar(EstimativasCategoriasActivity.this);
                                solSetupObj.getEndereco().apagar(EstimativasCategoriasActivity.this);

                                if(solTaxi.isSuccess())
                                {
                                    CrashUtil.log("Agendamento de corrida com sucesso");

                                    //Exibe modal de confirmação.
                                    String dataHoraFormatada = Util.getDataHoraFormatada(EstimativasCategoriasActivity.this, pickerAgendamento.getDate());

                                    String msgConfirmacao = String.format(getString(R.string.agendamentoConfirmado), dataHoraFormatada) + ".";

                                    ModalBottomSheet.show(EstimativasCategoriasActivity.this,
                                            getString(R.string.agendamentoConfirmadoTitulo),
                                            msgConfirmacao, getString(R.string.tarifaCobradaMomentoEmbarque), 0, 8,
                                            getString(R.string.voltarParaTelaInicial),
                                            null,
                                            null,
                                            null,
                                            false,
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    notificationManager.cancelAll();

                                                    //Entrar na tela principal
                                                    Intent intent = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                            });
                                }
                                else
                                {
                                    CrashUtil.log("Erro no agendamento de corrida");

                                    if(!Util.ehVazio(msgErro))
                                        Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErro);
                                    else
                                        Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
                                }
                            }
                            else
                            {
                                CrashUtil.log("Resposta vazia da api de agendar corrida");

                                if(!Util.ehVazio(msgErro))
                                    Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErro);
                                else
                                    Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
                            }
                        }
                    });
                }
            });
        }

        // Same as the immediate request: errors are shown by the callback, not by the service.
        agendamentoService.setShowError(false);
    }

    /**
     * Leaves the discount step. It unlocks interactions and shows the departure confirmation
     * again.
     */
    private void ocultarEtapaDesconto() {
        travarInteracoes = false;

        containerDesconto.setVisibility(View.GONE);
        // Cleared so the view update that follows is not treated as the first address load.
        primeiraVezCarregandoEndereco = false;
        containerConfirmarPartida.setVisibility(View.VISIBLE);

        exibirConfirmarPartidaFragment(isConfirmarPartidaEscondido(), false);
        atualizarView();
    }

    /**
     * Synchronized test-and-set. Only the first caller gets true, and later callers get false
     * until something sets travarInteracoes back to false (ocultarEtapaDesconto or the error reset
     * in the request callback). This keeps a repeated tap from opening the payments screen twice.
     */
    private synchronized boolean travarInteracoes() {
        if(!travarInteracoes) {
            travarInteracoes = true;
            return true;
        }
        return false;
    }
}
