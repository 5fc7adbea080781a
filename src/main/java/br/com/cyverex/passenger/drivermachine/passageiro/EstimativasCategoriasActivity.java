package br.com.cyverex.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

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
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.EstimativaCategoriaAdapter;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.cyverex.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.cyverex.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.cyverex.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.cyverex.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.cyverex.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    public static final int MAX_CATEGORIAS_VISIVEIS = 3;

    private static final int DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS = 65;
    private static final int ALTURA_ANIMACAO_PIN = 12;
    private static final int DURACAO_ANIMACAO_PIN_MOVENDO = 100;
    private static final int ANIMACAO_AGENDAMENTO_DURACAO_MS = 400;
    private static final int ANIMACAO_CUPOM_DURACAO_MS = 3000;
    private static final int ANIMACAO_CUPOM_TRANSICAO_MS = 1000;
    private static final int ANIMACAO_GPS_DURACAO_MS = 2000;
    private static final int INTERVALO_VALOR_PENDENTE_MS = 2000;
    private static final Double DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR = 50.0;
    private static final String SUSPENSO_POR_NOTA = "cliente_suspenso_nota";
    private static final int ERRO_SUSPENSO_POR_NOTA = 1;
    private static final String OPCIONAL_COM_RETORNO = "com_retorno";
    private static final int QTD_MAX_TENTATIVAS_ERRO = 3;
    private static final int ZOOM_CONFIRMAR_PARTIDA = 18;

    private int bottomSheetHeaderHeight = -1;
    private int insetStatusBar = 0;

    private FragmentContainerView containerConfirmarPartida;
    private FragmentContainerView containerDesconto;
    private FragmentContainerView containerMapa;
    private DescontoFragment descontoFragment;

    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private ClienteSetupObj cliSetupObj;

    private EnderecoViewManager enderecoViewManager;

    private Marker markerOrigem;
    private Marker markerDestino;
    private Marker markerLocalAtual;
    private long lastRelocationCall;

    private boolean voltouSelecaoEndereco;
    private boolean atualizouPartida = false;
    private boolean primeiraVezCarregandoEndereco;
    private LatLng posicaoOriginal;
    private EnderecoObj partidaOriginalObj;
    private EnderecoObj partidaAntigaObj;
    private EnderecoObj destinoAntigoObj;
    private CategoriaObj[] categorias;
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private boolean dinamicaAtiva = false;
    private EstimativasCategoriasObj estimativaTemporaria;

    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private String taxistaEspecificado;
    private Integer categoriaId;
    private String ultimoCodCupom;
    private String siglaMoeda;

    private Float valorPendente;
    private String polylineCodificada;
    private boolean possuiRota;

    private EstimativaCategoriaAdapter estimativaCategoriaAdapter;
    private ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categoriasViewList;

    private Integer estimativaId;
    private Float estimativaKm;
    private Integer estimativaMinutos;

    private BottomSheetBehavior bottomSheetBehavior;
    private boolean permitirAgendamento;
    private boolean agendamentoAberto = false;
    private Date dataHoraAgendamento;
    private int antecedenciaMinutos;
    private boolean ultimoComRetorno;

    private double ultimaLatPartida;
    private double ultimaLngPartida;
    /**
     * Stop coordinates start as empty arrays rather than null.
     */
    private double[] ultimaLatParadas = new double[0];
    private double[] ultimaLngParadas = new double[0];

    private LinkedList<Polyline> polylineList;
    private Polyline polylineRota;
    private ArrayList<Marker> markerParadas;

    private boolean primeiraVezCarregandoMapa = true;
    private int qtdTentativasErros = 0;
    private boolean precisaReestimar;

    private EstimativasCategoriasService service;
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendamentoService;

    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private ConfirmarPartidaFragment confirmarPartidaFragment;

    private Circle circleLocalAtual;

    private Runnable valorPendenteRunnable;
    private Runnable animarPrecisaoGpsRunnable;

    private float alturaOriginalPin;
    boolean localizandoVisivel = false;

    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;

    private boolean erroNenhumMotorista;
    private boolean travarInteracoes = false;

    /**
     * Posted with a delay and removed on every idle, so address loading is debounced.
     */
    private final Runnable carregarEndrRunnable = new Runnable() {
        @Override
        public void run() {
            carregarEndereco();
        }
    };

    private final Runnable exibirLabelEmbarqueRunnable = new Runnable() {
        @Override
        public void run () {
            txtLocalPartida.setVisibility(View.VISIBLE);
            // Starting at scale 0 makes the label grow into view over
            // DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS.
            txtLocalPartida.setScaleX(0);
            txtLocalPartida.setScaleY(0);
            txtLocalPartida
                    .animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS)
                    .start();
        }
    };

    private boolean permitirReestimativaOpcionalComRetorno = false;

    private View viewBottomSheetHandler;
    private View viewOpcionaisBorder;
    private View viewSpacingOpcionais;
    private ConstraintLayout clOpcionais;
    private ConstraintLayout clGps;
    private ConstraintLayout clRoot;
    private ConstraintLayout clBottomSheet;
    private ConstraintLayout clOpcionaisHeader;
    private ConstraintLayout clBottomSheetHeader;
    private ConstraintLayout clSemDestino;
    private ConstraintLayout clHeader;
    private ConstraintLayout clAgoraAgendar;
    private ConstraintLayout clAgendamento;
    private ConstraintLayout clAlertaCupom;
    private ConstraintLayout clSaldoDisponivel;
    private ConstraintLayout clEnderecoViews;
    private ConstraintLayout clPinConfirmarEndereco;
    private ConstraintLayout clPontoConfirmacao;

    private ImageButton btnVoltar;
    private ImageButton bsBtnVoltar;

    private Button btnConfirmar;

    private TextView txtTitleBottomSheet;
    private TextView txtQtdOpcionaisInferior;
    private TextView txtQtdOpcionais;
    private TextView txtOpcionais;
    private TextView txtAgora;
    private TextView txtAgendar;
    private TextView txtDataHoraAgendamento;
    private TextView txtDinamicaAtiva;
    private TextView txtValoresSujeitosAlteracao;
    private TextView txtAgendamento;
    private TextView txtDataHoraPicker;
    private TextView txtNomeMetodoPagamento;
    private TextView txtAlertTitle;
    private TextView txtLocalPartida;
    private TextView txtValorPendente;
    private TextView txtValorSaldo;

    private ImageView imgSeletorAgendamento;
    private ImageView imgMetodoPagamento;
    private ImageView imgPositionGps;
    private ImageView imgGps;
    private ImageView imgAlertConfirmar;
    private ImageView imgPinConfirmarEndereco;

    private SingleDateAndTimePicker pickerAgendamento;

    private ScrollTravavelLayoutManager scrollTravavelLayoutManager;
    private RecyclerView recyclerCategorias;

    private BitmapDrawableCache drawableCache;
    private ActivityResultLauncher<Intent> editarPartidaResultLauncher;

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen always unlocks interactions and hides the coupon alert before
        // the view is refreshed.
        this.travarInteracoes = false;
        configurarExibicaoAlertaCupom(false, false, false);
        mostrarLocalizando(false);
        // A scheduling window left open is reopened so it matches agendamentoAberto.
        if (agendamentoAberto) {
            configurarJanelaAgendamento(true, false);
        }
        atualizarView();
    }

    @Override
    public void onBackPressed() {
        // Back presses close the innermost open layer first: discount step, new-value dialog,
        // reference-point dialog, departure confirmation, scheduling window, expanded bottom
        // sheet, and only then the activity itself.
        if (containerDesconto.getVisibility() == View.VISIBLE) {
            ocultarEtapaDesconto();
        } else if(confirmarNovoValorDialog != null) {
            // Restores the previous origin before dismissing, so the departure point behind the
            // new value being declined is not kept in the setup.
            if (partidaAntigaObj != null && partidaAntigaObj.isValid()) novaSetupObj.setEnderecoOrigem(partidaAntigaObj);
            confirmarNovoValorDialog.dismiss();
            confirmarNovoValorDialog = null;
            btnVoltar.setVisibility(View.VISIBLE);
            exibirConfirmarPartidaFragment(false, true);
        } else if (adicionarPontoReferenciaDialog != null) {
            adicionarPontoReferenciaDialog.dismiss();
            adicionarPontoReferenciaDialog = null;
            btnVoltar.setVisibility(View.VISIBLE);
            exibirConfirmarPartidaFragment(false, false);
            // The fragment is shown again before its reference point is refreshed, so it shows
            // whatever the dialog left.
            confirmarPartidaFragment.atualizarPontoReferencia();
        } else if(confirmarPartidaFragment != null) {
            // After returning from address selection the original origin is restored and the route
            // cleared, so enviarService(true) re-estimates from the original departure.
            if (voltouSelecaoEndereco) {
                voltouSelecaoEndereco = false;
                atualizouPartida = false;
                polylineCodificada = null;
                novaSetupObj.setEnderecoOrigem(partidaOriginalObj);
                enviarService(true);
            }
            confirmarPartidaFragment.dismiss();
            confirmarPartidaFragment = null;
            // The setup is saved only after the confirmation fragment is dismissed, so the origin
            // chosen or restored above is what gets stored.
            novaSetupObj.salvar(this);
            popularTelaCategorias(ultimaEstimativaAceita);
            configurarConfirmacaoEndereco(false);
            refreshMapPaddings();
            atualizarView();
            atualizarMapa();
            mostrarLocalizando(true);
            atualizarCamera();
            // The camera is positioned now and again after 2000 ms, the same pattern used when the
            // map becomes ready.
            handler.postDelayed(this::atualizarCamera, 2000);
            // Interactions are unlocked only after the category screen and map are rebuilt.
            this.travarInteracoes = false;
        } else if (agendamentoAberto) {
            configurarJanelaAgendamento(false, dataHoraAgendamento != null);
        } else if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    // ÁREA DO MAPA
    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // Built after super.onMapReady, so getGoogleMapController() is read once the parent has
        // handled the map.
        enderecoViewManager = new EnderecoViewManager(EstimativasCategoriasActivity.this,
                clEnderecoViews, getGoogleMapController());
        refreshMapPaddings();
        atualizarMapa();
        getGoogleMapController().setOnCameraMoveCanceledListener(() -> {
            // With the fragments hidden, a cancelled camera move still re-anchors and repositions
            // the markers. Otherwise, outside address selection, the first-load flag is cleared,
            // so the next idle counts as a user move.
            if (isFragmentosEscondidos()) {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            } else if (!voltouSelecaoEndereco) {
                primeiraVezCarregandoEndereco = false;
            }
        });
        getGoogleMapController().setOnCameraIdleListener(() -> {
            // In departure confirmation the pin stays centred and the address under it is loaded
            // when the camera stops.
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                atualizarMapaConfirmarPartida();
                // Any pending lookup is cancelled, so only the last stop within 1000 ms loads an
                // address. The first idle reuses the stored origin without a lookup.
                handler.removeCallbacks(carregarEndrRunnable);
                if (primeiraVezCarregandoEndereco) {
                    confirmarPartidaFragment.atualizarView(novaSetupObj.getEnderecoOrigem());
                    primeiraVezCarregandoEndereco = false;
                } else {
                    handler.postDelayed(carregarEndrRunnable, 1000);
                }
                animarPinPartidaParado();
            } else {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            }
        });
        getGoogleMapController().setOnCameraMoveListener(() -> {
            // The pin only reacts to moves while confirmation is visible and the origin has
            // coordinates.
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()
                    && novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                // Confirmation is disabled while the map moves, except during the first load, when
                // the stored origin is still valid.
                if (!primeiraVezCarregandoEndereco) confirmarPartidaFragment.habilitarBotaoConfirmar(false);
                // Cancels a pending label display, so the label never pops up while the pin is
                // lifted.
                handler.removeCallbacks(exibirLabelEmbarqueRunnable);
                animarPinPartidaMovimento();
            } else if (isFragmentosEscondidos()) {
                enderecoViewManager.reposicionarMarcadores(false);
            }
        });
        mostrarLocalizando(true);
        handler.postDelayed(this::atualizarCamera, 2000);
    }

    /**
     * true gives the primary-colour pin and background used on first load. false gives the blue
     * variant shown once the user moves the map.
     */
    private void colorirPinEmbarque(boolean destacado) {
        if (destacado) {
            imgPinConfirmarEndereco.setImageDrawable(getDrawable(R.drawable.ic_local_embarque));
            int corFundo = ContextCompat.getColor(this, R.color.chumbo_theme_color_primary);
            clPontoConfirmacao.setBackgroundColor(corFundo);
            txtLocalPartida.setBackground(getDrawable(R.drawable.navyblue_square_radius));
        } else {
            imgPinConfirmarEndereco.setImageDrawable(getDrawable(R.drawable.ic_local_embarque_azul));
            int corFundo = ContextCompat.getColor(this, R.color.azul_marcador_local);
            clPontoConfirmacao.setBackgroundColor(corFundo);
            txtLocalPartida.setBackground(getDrawable(R.drawable.blue_square_radius));
        }
    }

    private void animarPinPartidaParado() {
        // The departure label appears 1000 ms after the pin starts dropping back to its resting
        // height.
        handler.postDelayed(exibirLabelEmbarqueRunnable, 1000);
        clPinConfirmarEndereco
                .animate()
                .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                .translationY(alturaOriginalPin);
    }

    /**
     * Guards against starting the lift again while it is still running.
     */
    private boolean isAnimandoPinPartida = false;
    private void animarPinPartidaMovimento() {
        // The exact comparison with the resting height means the lift starts only once the pin has
        // fully landed, not while the drop is still animating.
        if (!isAnimandoPinPartida && clPinConfirmarEndereco.getTranslationY() == alturaOriginalPin) {
            isAnimandoPinPartida = true;
            txtLocalPartida.setVisibility(View.GONE);
            clPinConfirmarEndereco
                    .animate()
                    .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                    .translationY(alturaOriginalPin - (ALTURA_ANIMACAO_PIN * getResources().getDisplayMetrics().density))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            isAnimandoPinPartida = false;
                        }
                    });
        }
    }

    /**
     * Clears address views and route lines so only the centred departure pin remains on the map.
     * Nothing is removed when Util.ehVazio reports the list empty.
     */
    private void atualizarMapaConfirmarPartida() {
        enderecoViewManager.limpar();
        if (!Util.ehVazio(polylineList)) {
            for (Polyline polyline : polylineList) {
                polyline.remove();
            }
        }
    }

}
