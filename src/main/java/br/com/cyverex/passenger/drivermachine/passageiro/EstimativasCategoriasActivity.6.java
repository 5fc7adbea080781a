package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    /**
     * Meters, compared with Util.calcularDistanciaMetrosByLongLat. Only a move strictly greater
     * than this triggers a new estimate.
     */
    private static final Double DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR = 50.0;// Se a partida mudar mais que 50 m, recalcular o valor


    private FragmentContainerView containerMapa;

    private NovaSolicitacaoSetupObj novaSetupObj;

    private Date dataHoraAgendamento;

    private ClienteSetupObj cliSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private CategoriaObj[] categorias;
    private FormaPagamentoSetupObj pagSetupObj;
    private String siglaMoeda;
    private Float estimativaKm;
    private Integer estimativaMinutos;
    private String polylineCodificada;
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private boolean permitirAgendamento;
    private SingleDateAndTimePicker pickerAgendamento;
    private boolean possuiRota;
    private Button btnConfirmar;
    private boolean permitirReestimativaOpcionalComRetorno = false;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private boolean primeiraVezCarregandoEndereco;
    private DescontoFragment descontoFragment;
    private Float valorPendente;
    private int insetStatusBar = 0;
    private boolean travarInteracoes = false;

    private ConstraintLayout clPinConfirmarEndereco;
    private ConstraintLayout clPontoConfirmacao;
    private FragmentContainerView containerConfirmarPartida;
    private FragmentContainerView containerDesconto;
    private float alturaOriginalPin;
    private Integer estimativaId;
    private boolean atualizouPartida = false;
    private boolean precisaReestimar;
    private EnderecoObj partidaOriginalObj;
    private EnderecoObj partidaAntigaObj;
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private EnderecoObj destinoAntigoObj;
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private ActivityResultLauncher<Intent> editarPartidaResultLauncher;
    private TextView txtValoresSujeitosAlteracao;
    private int antecedenciaMinutos;

    private void configurarValoresSujeitosAlteracao() {
        // The notice is shown only when the estimate is not prefixed, estimates are displayed and
        // the destination is valid.
        if (!cliSetupObj.getEstimativaPrefixada() &&
                cliSetupObj.getExibir_estimativa_corrida() &&
                novaSetupObj.getEnderecoDestino().isValid()) {
            txtValoresSujeitosAlteracao.setVisibility(View.VISIBLE);
        } else {
            txtValoresSujeitosAlteracao.setVisibility(View.GONE);
        }
    }

    private void popularTelaCategorias(final EstimativasCategoriasObj getCategoriasObjes) {
        // A null response, a missing body or an unsuccessful result leaves every field and the
        // screen as they were.
        if (null != getCategoriasObjes && null != getCategoriasObjes.getResponse() && getCategoriasObjes.isSuccess()) {

            configurarValoresSujeitosAlteracao();

            // A success resets the retry budget used by exibirErroEstimativas.
            qtdTentativasErros = 0;
            btnConfirmar.setEnabled(true);

            // Distance and time are kept only as a pair; if either one is empty, both become null.
            // Non-numeric text makes parseFloat or parseInt throw NumberFormatException.
            if (!Util.ehVazio(getCategoriasObjes.getResponse().getEstimativaKm())
                    && !Util.ehVazio(getCategoriasObjes.getResponse().getEstimativaMinutos())) {
                estimativaKm = Float.parseFloat(getCategoriasObjes.getResponse().getEstimativaKm());
                estimativaMinutos = Integer.parseInt(getCategoriasObjes.getResponse().getEstimativaMinutos());
            } else {
                estimativaKm = null;
                estimativaMinutos = null;
            }

            if (!Util.ehVazio(getCategoriasObjes.getResponse().getSolicitacaoValorDetalhes())) {
                solicitacaoValorDetalhes = getCategoriasObjes.getResponse().getSolicitacaoValorDetalhes();
            } else {
                solicitacaoValorDetalhes = null;
            }

            permitirReestimativaOpcionalComRetorno = getCategoriasObjes.getResponse().isPermitirReestimativaOpcionalComRetorno();
            estimativaId = getCategoriasObjes.getResponse().getEstimativaId();
            valorPendente = getCategoriasObjes.getResponse().getValorPendente();

            // Must run before the payment check below, which reads the default payment type this
            // call loads.
            cliSetupObj.carregarFromEstimativaCategoriasObj(this, getCategoriasObjes);
            filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, getCategoriasObjes.getResponse().getFiltrosSolicitacao());

            // A non-default payment choice is kept. Only an empty choice, or one of the default
            // type, is replaced with the default object just loaded from the estimate.
            if (null == pagSetupObj.getTipoPagamento() ||
                    pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
                pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
            }

            siglaMoeda = getCategoriasObjes.getResponse().getSiglaMoeda();

            categorias = getCategoriasObjes.getResponse().getCategorias();
            permitirAgendamento = false;

            // Scheduling is offered if any category allows it. An empty array leaves it false.
            for (final CategoriaObj categoriasObj : categorias) {
                if (categoriasObj.isPermitirSolicitacaoProgramada()) {
                    permitirAgendamento = true;
                    break;
                }
            }

            antecedenciaMinutos = getCategoriasObjes.getResponse().getAntecedenciaMinutosAgendamento();
            // Sets the picker floor to now plus the lead time; for example, 30 gives now + 30
            // minutes. It is skipped when the lead time is 0 or less, or when a schedule is
            // already chosen, so that choice is not overwritten.
            if (antecedenciaMinutos > 0 && dataHoraAgendamento == null) {
                final Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, antecedenciaMinutos);
                pickerAgendamento.setDefaultDate(cal.getTime());
                pickerAgendamento.setMinDate(cal.getTime());
            }

            polylineCodificada = getCategoriasObjes.getResponse().getRotaPolyline();
            possuiRota = !Util.ehVazio(polylineCodificada);

            // Writes the flag only when it changed. salvar below persists it with the rest of the
            // setup.
            if (cliSetupObj.isPermitidoAgendarCorrida() != permitirAgendamento) {
                cliSetupObj.setPermitidoAgendarCorrida(permitirAgendamento);
            }

            cliSetupObj.salvar(this);

            configurarPermissaoAgendamento();
            atualizarUltimosEnderecos();
            atualizarView();
            configurarViewDinamicaAtiva(true);
            configurarViewValorPendente(true);
        }
    }

    /**
     * Restores prices and setup from the last accepted estimate without a new request, and does
     * nothing when there is none. Here scheduling comes from getPermiteAgendamentoApp, not from
     * the categories. The route and the category list are left as they are.
     */
    private void atualizarValoresUltimaEstimativa(CategoriaObj categoriaObj) {
        if (null != ultimaEstimativaAceita) {
            if (!Util.ehVazio(ultimaEstimativaAceita.getResponse().getEstimativaKm())
                    && !Util.ehVazio(ultimaEstimativaAceita.getResponse().getEstimativaMinutos())) {
                estimativaKm = Float.parseFloat(ultimaEstimativaAceita.getResponse().getEstimativaKm());
                estimativaMinutos = Integer.parseInt(ultimaEstimativaAceita.getResponse().getEstimativaMinutos());
            } else {
                estimativaKm = null;
                estimativaMinutos = null;
            }

            if (!Util.ehVazio(ultimaEstimativaAceita.getResponse().getSolicitacaoValorDetalhes())) {
                solicitacaoValorDetalhes = ultimaEstimativaAceita.getResponse().getSolicitacaoValorDetalhes();
            } else {
                solicitacaoValorDetalhes = null;
            }

            permitirReestimativaOpcionalComRetorno = ultimaEstimativaAceita.getResponse().isPermitirReestimativaOpcionalComRetorno();
            estimativaId = ultimaEstimativaAceita.getResponse().getEstimativaId();
            valorPendente = ultimaEstimativaAceita.getResponse().getValorPendente();

            cliSetupObj.carregarFromEstimativaCategoriasObj(this, ultimaEstimativaAceita);
            filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, ultimaEstimativaAceita.getResponse().getFiltrosSolicitacao());

            if (null == pagSetupObj.getTipoPagamento() ||
                    pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
                pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
            }

            siglaMoeda = ultimaEstimativaAceita.getResponse().getSiglaMoeda();

            cliSetupObj.salvar(this);

            permitirAgendamento = ultimaEstimativaAceita.getResponse().getPermiteAgendamentoApp();

            // The selected category changes only when the given one has an id.
            if (null != categoriaObj && !Util.ehVazio(categoriaObj.getId())) {
                novaSetupObj.setCategoriaObj(categoriaObj);
            }
        }
    }

    private int qtdTentativasErros = 0;

    private void exibirErroEstimativas(String msgErro, boolean permitir_nova_tentativa, int akAviso) {

        if (Util.ehVazio(msgErro)) msgErro = getString(R.string.erroObterCategoriasEstimativas);

        // Logged for every error, including those that are retried.
        CrashUtil.logException(new Exception("Erro ao obter estimativas: " + msgErro));

        // Allows two retries per run of failures. The first error shows "(2)", the second shows
        // "(1)", and the third falls through to the final dialogs. The counter returns to 0 only
        // on a successful estimate.
        if (qtdTentativasErros < 2 && permitir_nova_tentativa) {
            qtdTentativasErros++;

            ModalBottomSheet.show(this,
                    getString(R.string.aviso),
                    msgErro,
                    null,
                    0,
                    0,
                    getString(R.string.tentarNovamente) + " (" + (3 - qtdTentativasErros) + ")",
                    () -> enviarService(true),
                    getString(R.string.voltarParaTelaInicial),
                    this::finish,
                    false,
                    null);

        } else {
            // An akAviso of 1 shows the suspended-account dialog. With no about URL it only offers
            // closing; otherwise it adds a contact button that opens SobrePassageiroActivity.
            if (1 == akAviso) {
                if (Util.ehVazio(cliSetupObj.getUrlSobre())) {
                    ModalBottomSheet.show(this,
                            getString(R.string.conta_suspensa),
                            msgErro,
                            null,
                            8,
                            0,
                            null,
                            null,
                            getString(R.string.fechar),
                            this::finish,
                            false,
                            null);
                } else {
                    ModalBottomSheet.show(this,
                            getString(R.string.conta_suspensa),
                            msgErro,
                            null,
                            0,
                            0,
                            getString(R.string.faleConosco),
                            () -> {
                                finish();
                                startActivity(new Intent(this, SobrePassageiroActivity.class));
                                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                            },
                            getString(R.string.fechar),
                            this::finish,
                            false,
                            null);
                }
            } else {
                ModalBottomSheet.show(this,
                        getString(R.string.aviso),
                        msgErro,
                        null,
                        0,
                        8,
                        getString(R.string.voltarParaTelaInicial),
                        this::finish,
                        null,
                        null,
                        false,
                        null);
            }
        }
    }

    private void abrirTelaOpcionais() {
        if (travarInteracoes()) {
            final Intent in = new Intent(this, OpcionaisActivity.class);
            startActivity(in);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        }
    }

    private void abrirTelaEnderecos() {
        if (travarInteracoes()) {
            final Intent in;
            if (cliSetupObj.isUsarReskinSelecaoEnderecos()) {
                in = new Intent(this, SelecaoEnderecosActivity.class);
                in.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
            } else {
                in = new Intent(this, ChamarTaxiActivity.class);
            }

            // Passed to both target screens, not only to ChamarTaxiActivity.
            in.putExtra(ChamarTaxiActivity.EXTRA_EXIBIR_SOMENTE_DESTINOS, true);
            startActivity(in);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        }
    }

    private void exibirDescontoFragment() {
        // travarInteracoes() is evaluated last, so it runs only when a category and a payment
        // estimate for the current type exist.
        if (null != novaSetupObj.getCategoriaObj() &&
                null != novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo()) &&
                travarInteracoes()) {

            // The new-price dialog is dismissed first so it does not stay over the discount
            // screen.
            if (!isDialogNovoValorEscondido()) {
                confirmarNovoValorDialog.dismiss();
                confirmarNovoValorDialog = null;
            }

            // Created once. Its constructor arguments stay those of the first call, and later
            // calls only refresh its view.
            if (null == descontoFragment) {
                descontoFragment = DescontoFragment.newInstance(siglaMoeda,
                        insetStatusBar,
                        novaSetupObj.getCategoriaObj().getEstimativaOriginal(),
                        valorPendente);
                // Both callbacks unlock interactions. The first only hides the discount panel; the
                // second finishes the request.
                descontoFragment.setCallbacks(() -> {
                    travarInteracoes = false;
                    containerDesconto.setVisibility(View.GONE);
                }, () -> {
                    travarInteracoes = false;
                    finalizarSolicitacao();
                });
                getSupportFragmentManager().beginTransaction()
                        .setReorderingAllowed(true)
                        .add(R.id.fragmentDescontos, descontoFragment)
                        .commit();
            } else {
                descontoFragment.atualizarView();
            }

            CrashUtil.log("Exibindo fragmento de desconto");
            containerDesconto.setVisibility(View.VISIBLE);
        }
    }

    private void exibirConfirmarPartidaFragment(boolean center, boolean isCarregarNovamente) {
        apagarRotas();

        containerConfirmarPartida.setVisibility(View.VISIBLE);

        if (center) {
            getGoogleMapController().stopAnimation();

            final LatLng latLngFoco = novaSetupObj.getEnderecoOrigem().getLatLng();
            final CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(latLngFoco, 18.0F);
            getGoogleMapController().animateCamera(cam, 400, null);

            // Reapplies the same target 50 ms after the 400 ms animation ends, and marks the next
            // address load as the first one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    primeiraVezCarregandoEndereco = true;
                    getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngZoom(latLngFoco, 18.0F));
                }
            }, 450L);
        }

        atualizarMapaConfirmarPartida();

        configurarConfirmacaoEndereco(true);

        if (null == confirmarPartidaFragment) {
            CrashUtil.log("Exibindo fragmento de confirmação de partida");

            primeiraVezCarregandoEndereco = true;
            confirmarPartidaFragment = ConfirmarPartidaFragment.newInstance(novaSetupObj.getEnderecoOrigem());
            // commitNow runs the transaction synchronously, so getView() below can already return
            // the fragment's view. With commit() the view would still be null at that point.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentConfirmarPartida, confirmarPartidaFragment)
                    .commitNow();
        } else if (isCarregarNovamente && confirmarPartidaFragment.isVisible() && !primeiraVezCarregandoEndereco) {
            carregarEndereco();
        }

        // Callbacks are set on every call and replace those from an earlier call, so a reused
        // fragment also gets them. The first one snapshots origin, destination and stops. It then
        // moves the origin to the fragment's current point before launching the editor.
        confirmarPartidaFragment.setCallbacks(() -> {
            partidaAntigaObj = novaSetupObj.getEnderecoOrigem().clone();
            novaSetupObj.setEnderecoOrigem(confirmarPartidaFragment.getEnderecoAtualObj());
            destinoAntigoObj = novaSetupObj.getEnderecoDestino().clone();
            // LinkedList.clone() is a shallow copy: the list is new, but it holds the same
            // EnderecoObj instances as the current stops.
            paradasAntigasObj = (LinkedList<EnderecoObj>) novaSetupObj.getListaParadas().clone();

            final Intent intent = new Intent(this, SelecaoEnderecosActivity.class);
            intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
            intent.putExtra("intent_editar_partida", true);
            editarPartidaResultLauncher.launch(intent);
        }, this::exibirAdicionarPontoReferenciaFragment, obj -> {
            if (null == obj || Util.invalidPosition(confirmarPartidaFragment.getEnderecoAtualObj())) {
                ModalBottomSheet.show(this,
                        getString(R.string.aviso),
                        getString(R.string.impossivelFazerTrajeto));
            } else {
                // Reestima somente se a partida mudou de forma relevante e há destino válido
                if (null == partidaOriginalObj || precisaReestimar ||
                        Util.calcularDistanciaMetrosByLongLat(obj.getLatLng(), partidaOriginalObj.getLatLng()) > DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR ||
                        atualizouPartida) {
                    // A new estimate needs a valid destination. Without one, the new origin is
                    // kept and the flow goes on with the current values.
                    if (novaSetupObj.getEnderecoDestino().isValid()) {
                        // Cleared before the request so the forced re-estimate runs once.
                        precisaReestimar = false;
                        partidaAntigaObj = partidaOriginalObj.clone();
                        novaSetupObj.setEnderecoOrigem(obj);
                        enviarService(true);
                    } else {
                        novaSetupObj.setEnderecoOrigem(obj);
                        continuarSolicitacao();
                    }
                } else {
                    // A move of up to 50 m from the original origin keeps the current price. For
                    // example, 30 m goes straight on, while 60 m requests a new estimate.
                    novaSetupObj.setEnderecoOrigem(obj);
                    continuarSolicitacao();
                }
            }
        });

        final View frgPartida = confirmarPartidaFragment.getView();

        if (null != frgPartida) {
            frgPartida.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Padding, map buttons and pin follow the panel only while it is shown.
                    if (!isConfirmarPartidaEscondido()) {
                        updateMapPadding(0, containerConfirmarPartida.getHeight());
                        ajustarPosicaoBotoesMapa();
                        ajustarPosicaoPinEndereco();
                    }
                }
            });
        }

        confirmarPartidaFragment.atualizarPontoReferencia();
    }

    private void ajustarPosicaoPinEndereco() {
        // Runs only while the pin has no translation, so later layout passes keep the first offset
        // instead of applying a new one on top.
        if (clPinConfirmarEndereco.getTranslationY() == 0) {
            // getHeight() returns int, so the sum is halved with integer division before it is
            // negated. A 1600 px map and a 601 px panel give -(2201 / 2) = -1100. The pin and the
            // confirmation point are moved by the same amount.
            alturaOriginalPin = -((containerMapa.getHeight() + containerConfirmarPartida.getHeight()) / 2);
            clPinConfirmarEndereco.setTranslationY(alturaOriginalPin);
            clPontoConfirmacao.setTranslationY(alturaOriginalPin);
        }
    }

    private void continuarSolicitacao() {
        atualizarUltimosEnderecos();

        // The discount screen comes first only when the chosen payment type has a discount.
        // Otherwise the request is finished directly.
        if (null != pagSetupObj.getTipoPagamento() && pagSetupObj.getTipoPagamento().hasDesconto()) {
            exibirDescontoFragment();
        } else {
            finalizarSolicitacao();
        }
    }

}
