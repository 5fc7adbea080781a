package br.com.cyverex.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.cyverex.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.cyverex.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.EstimativaCategoriaAdapter;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.cyverex.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.cyverex.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.cyverex.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.cyverex.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback2;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.cyverex.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.cyverex.passenger.drivermachine.util.LogCorrida;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.RotaManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.SphericalUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    /**
     * Number of categories that fit in the collapsed sheet. With more than this, the sheet becomes
     * draggable when collapsed, and a selected category at this index or later is moved to the
     * head of the list so it is visible without expanding.
     */
    public static final int MAX_CATEGORIAS_VISIVEIS = 3;

    private static final int DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS = 65;
    /**
     * Lift applied to the pickup pin while the map moves, in dp; animarPinPartidaMovimento
     * multiplies it by the display density, so 12 becomes 36 px on a density-3 screen.
     */
    private static final int ALTURA_ANIMACAO_PIN = 12;
    private static final int DURACAO_ANIMACAO_PIN_MOVENDO = 100;
    private static final int ANIMACAO_AGENDAMENTO_DURACAO_MS = 400;
    private static final int ANIMACAO_CUPOM_DURACAO_MS = 3000;
    private static final int ANIMACAO_CUPOM_TRANSICAO_MS = 1000;
    private static final int ANIMACAO_GPS_DURACAO_MS = 2000;
    /**
     * Period of the blink that alternates the pending-value label with the dynamic-pricing label;
     * the runnable flips the label's visibility once per period.
     */
    private static final int INTERVALO_VALOR_PENDENTE_MS = 2000;
    private static final Double DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR = 50.0;// Se a partida mudar mais que 50 m, recalcular o valor
    /**
     * Compared case-insensitively with the field of the first validation error of a failed
     * estimate; a match selects the suspended-account dialog through ERRO_SUSPENSO_POR_NOTA.
     */
    private static final String SUSPENSO_POR_NOTA = "cliente_suspenso_nota";
    private static final int ERRO_SUSPENSO_POR_NOTA = 1;
    /**
     * Key looked up in the active filter map by isComRetornoHabilitado; its value is tracked in
     * ultimoComRetorno to detect when the option is toggled.
     */
    private static final String OPCIONAL_COM_RETORNO = "com_retorno";
    /**
     * Used only to label the retry button. exibirErroEstimativas offers a retry while
     * qtdTentativasErros is below 2: the first failure raises the count to 1 and shows (2), the
     * second raises it to 2 and shows (1), and the third shows the dialog without retry.
     */
    private static final int QTD_MAX_TENTATIVAS_ERRO = 3;
    /**
     * Zoom used both by exibirConfirmarPartidaFragment when centring on the pickup and, as the
     * literal 18f, by atualizarCameraFocarPassageiro.
     */
    private static final int ZOOM_CONFIRMAR_PARTIDA = 18;

    /**
     * Stays -1 until the first global layout measures clBottomSheetHeader;
     * configurarBottomSheetHeight returns early while it is negative, so adapter callbacks
     * arriving before layout do not set a peek height.
     */
    private int bottomSheetHeaderHeight = -1;
    /**
     * Top status bar inset, filled by the window insets listener. It becomes the header's top
     * margin, extra top padding of the expanded sheet, part of the map's top padding, and an
     * argument of DescontoFragment.
     */
    private int insetStatusBar = 0;

    private FragmentContainerView containerConfirmarPartida;
    private FragmentContainerView containerDesconto;
    private FragmentContainerView containerMapa;
    private DescontoFragment descontoFragment;

    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private ClienteSetupObj cliSetupObj;

	//endereco view
	private EnderecoViewManager enderecoViewManager;

    private Marker markerOrigem;
    private Marker markerDestino;
	/* Mostra ao usuário que estamos vendo sua localização atual */
	private Marker markerLocalAtual;
    /**
     * Time of the last accepted tap on the GPS button; taps less than 2000 ms later are dropped.
     */
    private long lastRelocationCall;

    /**
     * Set when the pickup-edit screen returns RESULT_OK. onBackPressed then restores
     * partidaOriginalObj and re-estimates, and the camera-cancel listener keeps
     * primeiraVezCarregandoEndereco unchanged while it is true.
     */
    private boolean voltouSelecaoEndereco;
    //Flag para indicar que a partida já foi atualizada
    private boolean atualizouPartida = false;
    /**
     * While true, the next camera idle in pickup confirmation shows the stored origin and
     * highlights the pin instead of scheduling a reverse geocode; it is cleared after that idle or
     * when a camera move is cancelled.
     */
    private boolean primeiraVezCarregandoEndereco;
    /**
     * Pickup coordinates captured when confirm is tapped; atualizarCameraFocarPassageiro focuses
     * here when no valid current-location marker exists.
     */
    private LatLng posicaoOriginal;
    /**
     * Clone of the pickup taken when the confirmation step opens or a new value is accepted; the
     * confirm callback measures the pin's distance from it to decide whether a new estimate is
     * needed.
     */
    private EnderecoObj partidaOriginalObj;
    /**
     * Pickup to restore when a change is abandoned: set before opening the edit screen and before
     * re-estimating, and put back by onBackPressed when the new value dialog is refused.
     */
    private EnderecoObj partidaAntigaObj;
    /**
     * Destination and stops captured before opening the pickup-edit screen; the result callback
     * compares them with the current ones to tell a pickup-only edit from a route change.
     */
    private EnderecoObj destinoAntigoObj;
    /**
     * Categories currently listed. They come from the estimate response, or from cliSetupObj
     * stripped of prices when an estimate fails.
     */
    private CategoriaObj[] categorias;
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private boolean dinamicaAtiva = false;
    private EstimativasCategoriasObj estimativaTemporaria, ultimaEstimativaAceita;  //a temporária passa a ser a última aceita quando o novo valor é confirmado

    /**
     * Pending-charge details of the last estimate; finalizarSolicitacao sends their ids as
     * solicitacao_pendencias_ids.
     */
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    /**
     * Driver id read from the EXTRA_INITIAL_INTENTS string extra in onCreate; sent as taxista_id
     * only when not empty.
     */
    private String taxistaEspecificado;
    private Integer categoriaId;
    private String ultimoCodCupom;
    private String siglaMoeda;

    /**
     * Pending amount returned with the estimate. Values of null or 0 hide the pending label; a
     * positive value shows it above the sheet and is passed to DescontoFragment.
     */
    private Float valorPendente;
    /**
     * Encoded route returned with the estimate, decoded by desenharRota; when empty, atualizarMapa
     * falls back to animated arcs once the first map load is over.
     */
    private String polylineCodificada;
    private boolean possuiRota;

    private EstimativaCategoriaAdapter estimativaCategoriaAdapter;
    /**
     * Order in which the adapter shows categories. It is rebuilt from the per-category views, with
     * the selected one moved to index 0 when its index is MAX_CATEGORIAS_VISIVEIS or more.
     */
    private ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categoriasViewList;

    /**
     * Estimate id sent with the request when present; it, estimativaKm and estimativaMinutos are
     * refreshed from each accepted estimate.
     */
    private Integer estimativaId;
    /**
     * Distance and time of the route, parsed from strings only when both are present; they label
     * the destination window and must both be non-null for estimate values to be sent with the
     * request.
     */
    private Float estimativaKm;
    private Integer estimativaMinutos;

    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Whether scheduling is offered. popularTelaCategorias sets it to true when at least one
     * category allows programmed requests, and finalizarSolicitacao sends a scheduled request only
     * when it is true.
     */
    private boolean permitirAgendamento;
    /**
     * True while the scheduling window covers the sheet; onResume reopens it and the dynamic and
     * pending labels stay hidden meanwhile.
     */
    private boolean agendamentoAberto = false;
    /**
     * Confirmed scheduling date, or null for an immediate request; it is added to estimate
     * requests and to the final request.
     */
    private Date dataHoraAgendamento;
    /**
     * Minimum lead time from the estimate; the picker's default and minimum date become now plus
     * this many minutes.
     */
    private int antecedenciaMinutos;
    /**
     * Last seen state of the round-trip option, compared in atualizarView only when the estimate
     * allows re-estimating on that option.
     */
    private boolean ultimoComRetorno;

    /**
     * Coordinates used for the last estimate. atualizarView compares the current pickup and stops
     * with them to decide whether to re-estimate; a stop without coordinates is stored as 0, 0,
     * and the arrays start empty.
     */
    private double ultimaLatPartida, ultimaLngPartida;
    private double[] ultimaLatParadas = new double[0];
    private double[] ultimaLngParadas = new double[0];

    /**
     * Short transparent arc pieces drawn by desenharArcos and coloured in sequence by its
     * animation; removed by apagarRotas and atualizarMapaConfirmarPartida.
     */
    private LinkedList<Polyline> polylineList;
    /**
     * Decoded route line, included point by point in the camera bounds.
     */
    private Polyline polylineRota;
    /**
     * Stop markers, recreated on each atualizarMapa call and used for bounds and arcs.
     */
    private ArrayList<Marker> markerParadas;

    /**
     * True until the first atualizarMapa call finishes; during that call arcs are not drawn and
     * the address views are shown afterwards.
     */
    private boolean primeiraVezCarregandoMapa = true;
    /**
     * Failed estimate attempts; reset to 0 on a successful estimate and capped by
     * exibirErroEstimativas.
     */
    private int qtdTentativasErros = 0;
    //Flag para saber se é preciso reestimar enquanto os fragments estão visíveis
    private boolean precisaReestimar;

    private EstimativasCategoriasService service;
    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendamentoService;

    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private ConfirmarPartidaFragment confirmarPartidaFragment;

    /**
     * Accuracy circle around the current location; its radius follows the GPS accuracy in metres.
     */
    private Circle circleLocalAtual;

    /**
     * Created lazily by configurarViewValorPendente and reposted to blink the pending label while
     * the dynamic-pricing label is shown.
     */
    private Runnable valorPendenteRunnable;
    /**
     * Steps the accuracy circle's radius towards the latest accuracy; replaced and its pending
     * posts removed on each new measurement.
     */
    private Runnable animarPrecisaoGpsRunnable;

    /**
     * Resting vertical offset of the pickup pin, computed once by ajustarPosicaoPinEndereco; the
     * lift animation only starts while the pin sits exactly at this value.
     */
    private float alturaOriginalPin;
    /**
     * Guards mostrarLocalizando so that repeated show requests during the delayed post and the 2 s
     * animation are ignored.
     */
    boolean localizandoVisivel = false;

	/**
	 * Measured sizes of the origin and destination address windows, reported by
	 * enderecoViewManager; computed anchors are tried only when both heights are positive, and a
	 * removed marker resets its pair to 0.
	 */
	private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;

    /**
     * Set when the request failed because no driver was near. While true, a failed estimate keeps
     * the current category list instead of replacing it with unpriced categories.
     */
    private boolean erroNenhumMotorista;
    /**
     * Interaction lock. travarInteracoes() sets it and returns true only if it was free; it is
     * released by assigning false in onResume, in dialog callbacks and when the categories are
     * redisplayed.
     */
    private boolean travarInteracoes = false;

    /**
     * Posted 1000 ms after a camera idle in pickup confirmation and removed on the next idle, so
     * the pin is reverse-geocoded only after the map has rested for a full second.
     */
    private final Runnable carregarEndrRunnable = new Runnable() {
        @Override
        public void run() {
            carregarEndereco();
        }
    };

    /**
     * Pops the pickup label in from scale 0 to 1; posted 1 s after the pin settles and cancelled
     * as soon as the map moves again.
     */
    private final Runnable exibirLabelEmbarqueRunnable = new Runnable() {
        @Override
        public void run () {
            txtLocalPartida.setVisibility(View.VISIBLE);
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

    //Flag para permitir reestimar ao alterar o filtro "com retorno"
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
	//Imagens marcadores localizando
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
        // Returning from another screen releases the lock taken by travarInteracoes() before it
        // was opened; without this the payment, optional-items and address entries would keep
        // ignoring taps.
        this.travarInteracoes = false;
        // The coupon alert is reset without animation, so a half-run alert from before leaving the
        // screen is not left on top of the header.
        configurarExibicaoAlertaCupom(false, false, false);
        mostrarLocalizando(false);
        // Reapplies the scheduling window's layout if it was open, restoring the hidden sheet and
        // disabled map gestures.
        if (agendamentoAberto) {
            configurarJanelaAgendamento(true, false);
        }
        // atualizarView re-reads the stored request and payment state, so changes saved by the
        // payment or optional-items screens are shown and can trigger a new estimate.
        atualizarView();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first, in this order: discount step, new value dialog,
        // reference-point dialog, pickup confirmation, scheduling window, expanded sheet. Only
        // when none of these is open does the activity itself go back.
        if (containerDesconto.getVisibility() == View.VISIBLE) {
            ocultarEtapaDesconto();
        } else if(confirmarNovoValorDialog != null) {
            // Refusing the new value puts back the pickup saved before the re-estimate, then
            // reopens the confirmation centred on it.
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
            // The reference-point dialog was cancelled, so the fragment reloads the reference
            // already stored in the request.
            confirmarPartidaFragment.atualizarPontoReferencia();
        } else if(confirmarPartidaFragment != null) {
            // After a pickup edit the original pickup is restored and a new estimate is requested
            // with the progress bar shown, so prices match the point the user is returning to.
            if (voltouSelecaoEndereco) {
                voltouSelecaoEndereco = false;
                atualizouPartida = false;
                polylineCodificada = null;
                novaSetupObj.setEnderecoOrigem(partidaOriginalObj);
                enviarService(true);
            }
            confirmarPartidaFragment.dismiss();
            confirmarPartidaFragment = null;
            // The request is saved and the screen rebuilt from ultimaEstimativaAceita, the last
            // estimate whose values were accepted, not from a temporary one.
            novaSetupObj.salvar(this);
            popularTelaCategorias(ultimaEstimativaAceita);
            configurarConfirmacaoEndereco(false);
            refreshMapPaddings();
            atualizarView();
            atualizarMapa();
            mostrarLocalizando(true);
            atualizarCamera();
            // The route is fitted at once and again 2 s later, using whatever map paddings and
            // markers exist by then.
            handler.postDelayed(this::atualizarCamera, 2000);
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
        // Built here because it needs the map controller; the camera listeners below and
        // atualizarMapa use it.
        enderecoViewManager = new EnderecoViewManager(EstimativasCategoriasActivity.this,
                clEnderecoViews, getGoogleMapController());
        refreshMapPaddings();
        atualizarMapa();
        // A cancelled camera move on the category screen re-anchors the address windows. During
        // confirmation it clears primeiraVezCarregandoEndereco, unless the user has just come back
        // from address selection, so the next idle geocodes the pin.
        getGoogleMapController().setOnCameraMoveCanceledListener(() -> {
            if (isFragmentosEscondidos()) {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            } else if (!voltouSelecaoEndereco) {
                primeiraVezCarregandoEndereco = false;
            }
        });
        // On idle during confirmation, the first settle after a focus shows the stored origin;
        // later settles schedule carregarEndrRunnable 1000 ms ahead, removing the previous post
        // first so each new idle restarts the wait. On the category screen it re-anchors the
        // address windows.
        getGoogleMapController().setOnCameraIdleListener(() -> {
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                atualizarMapaConfirmarPartida();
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
        // While the map moves during confirmation, the confirm button is disabled (except on the
        // first load), the pending label pop-in is cancelled and the pin lifts. Outside
        // confirmation the address views follow the markers without animation.
        getGoogleMapController().setOnCameraMoveListener(() -> {
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()
                    && novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                if (!primeiraVezCarregandoEndereco) confirmarPartidaFragment.habilitarBotaoConfirmar(false);
                handler.removeCallbacks(exibirLabelEmbarqueRunnable);
                animarPinPartidaMovimento();
            } else if (isFragmentosEscondidos()) {
                enderecoViewManager.reposicionarMarcadores(false);
            }
        });
        mostrarLocalizando(true);
        // The first camera fit waits 2 s after the map is ready.
        handler.postDelayed(this::atualizarCamera, 2000);
    }

    /**
     * destacado selects the highlighted pin look, used for the first load of a stored origin;
     * otherwise the blue look marks a point picked by moving the map.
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

    /**
     * Drops the pin back to its resting offset and shows the pickup label 1 s later, unless
     * another move cancels the post.
     */
    private void animarPinPartidaParado() {
        handler.postDelayed(exibirLabelEmbarqueRunnable, 1000);
        clPinConfirmarEndereco
                .animate()
                .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                .translationY(alturaOriginalPin);
    }

    private boolean isAnimandoPinPartida = false;
    private void animarPinPartidaMovimento() {
        // Starts only when no lift is running and the pin is exactly at rest, so the stream of
        // camera-move callbacks lifts it once; the listener clears the flag when the lift ends.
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
     * Clears the address windows and the arc pieces so the confirmation map shows only the pin;
     * the decoded route is removed separately by apagarRotas.
     */
    private void atualizarMapaConfirmarPartida() {
        enderecoViewManager.limpar();
        if (!Util.ehVazio(polylineList)) {
            for (Polyline polyline : polylineList) {
                polyline.remove();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needGPS = true;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_estimativas_categorias);

        // Status Bar transparente
        ManagerUtil.setStatusBarTransparente(this, true);

        // Client, payment and request settings are loaded from storage; most screen decisions read
        // these objects rather than intent extras.
        cliSetupObj = ClienteSetupObj.carregar(this);
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);

        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);

        // Devemos sempre apagar a nova solicitação neste cenário
        novaSetupObj.apagar(this);

        // Filtros da solicitação
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, cliSetupObj.getFiltros_solicitacao());
        // Optional filters start empty for each new request and are saved right away, so the
        // optional-items screen reads the cleared state.
        filtrosSetupObj.limparFiltros();
        filtrosSetupObj.salvar(this);

        // Cache dos bitmaps
        drawableCache = BitmapDrawableCache.getInstance(this);

        // Prices and dynamic flags cached on the client's categories are wiped, so an earlier
        // session's values are never shown before the first estimate arrives.
        if (!Util.ehVazio(cliSetupObj.getCategorias())) {
            for (CategoriaObj categoriaObj : cliSetupObj.getCategorias()) {
                categoriaObj.setEstimativaPagamentos(null);
                categoriaObj.setDinamicaAreaAtiva(false);
                categoriaObj.setEstimativaOriginal(null);
            }
        }

        valorPendente = null;

        estimativaId = null;

        // Initial value only; popularTelaCategorias recomputes it from the categories of each
        // estimate.
        permitirAgendamento = cliSetupObj.isPermitidoAgendarCorrida();

        coordBottomSheet = findViewById(R.id.coordBottomSheet);

        txtAgendar = findViewById(R.id.txtAgendar);

        txtAgora = findViewById(R.id.txtAgora);

        txtTitleBottomSheet = findViewById(R.id.txtTitleBottomSheet);

        txtNomeMetodoPagamento = findViewById(R.id.txtNomeMetodoPagamento);

        txtAlertTitle = findViewById(R.id.txtAlertTitle);

        txtDinamicaAtiva = findViewById(R.id.txtDinamicaAtiva);

        txtQtdOpcionais = findViewById(R.id.txtQtdOpcionais);

        txtQtdOpcionaisInferior = findViewById(R.id.txtQtdOpcionaisInferior);

        txtValorPendente = findViewById(R.id.txtValorPendente);

        txtDataHoraAgendamento = findViewById(R.id.txtDataHoraAgendamento);

        txtDataHoraPicker = findViewById(R.id.txtDataHora);

        txtOpcionais = findViewById(R.id.txtOpcionais);

        txtValoresSujeitosAlteracao = findViewById(R.id.txtValoresSujeitosAlteracao);

        txtValorSaldo = findViewById(R.id.txtValorSaldo);

        txtAgendamento = findViewById(R.id.txtAgendamento);

        btnConfirmar = findViewById(R.id.btnConfirmar);

        Button btnConfirmarAgendamento = findViewById(R.id.btnConfirmarAgendamento);

        Button btnCancelarAgendamento = findViewById(R.id.btnCancelarAgendamento);

        clOpcionaisHeader = findViewById(R.id.clOpcionaisHeader);

        clOpcionais = findViewById(R.id.clOpcionais);

        clBottomSheetHeader = findViewById(R.id.clBottomSheetHeader);

        ConstraintLayout clMetodoPagamento = findViewById(R.id.clMetodoPagamento);

        clBottomSheet = findViewById(R.id.clBottomSheet);

        clHeader = findViewById(R.id.clHeader);

        clAgendamento = findViewById(R.id.clAgendamento);

        clAgoraAgendar = findViewById(R.id.clAgoraAgendar);

        clAlertaCupom = findViewById(R.id.clAlertaCupom);

        clSemDestino = findViewById(R.id.clSemDestino);

        clSaldoDisponivel = findViewById(R.id.clSaldoDisponivel);

        clGps = findViewById(R.id.clGps);

        clEnderecoViews = findViewById(R.id.clEnderecoViews);

        imgSeletorAgendamento = findViewById(R.id.imgSeletorAgendamento);

        imgMetodoPagamento = findViewById(R.id.imgMetodoPagamento);

        imgAlertConfirmar = findViewById(R.id.imgAlertConfirmar);

        imgGps = findViewById(R.id.imgGps);

        imgPositionGps = findViewById(R.id.imgPositionGps);

        ImageView imgAlertFechar = findViewById(R.id.imgAlertFechar);

        recyclerCategorias = findViewById(R.id.recyclerCategorias);

        viewBottomSheetHandler = findViewById(R.id.viewBottomSheetHandler);

        viewSpacingOpcionais = findViewById(R.id.viewSpacing);

        viewOpcionaisBorder = findViewById(R.id.viewOpcionaisBorder);

        pickerAgendamento = findViewById(R.id.pickerAgendamento);

        containerMapa = findViewById(R.id.map);

        containerDesconto = findViewById(R.id.fragmentDescontos);

        txtLocalPartida = findViewById(R.id.txtLocalPartida);

        clPinConfirmarEndereco = findViewById(R.id.clPinConfirmarEndereco);

        clPontoConfirmacao = findViewById(R.id.clPontoConfirmacao);

        containerConfirmarPartida = findViewById(R.id.fragmentConfirmarPartida);

        imgPinConfirmarEndereco = findViewById(R.id.imgPinConfirmarEndereco);

        // Stays disabled until an estimate succeeds; popularTelaCategorias and the estimate
        // callback enable it.
        btnConfirmar.setEnabled(false);

        btnConfirmar.setOnClickListener(v -> {
            // Ignored while another step holds the interaction lock. While an estimate is still
            // running the button is disabled instead, and the estimate result enables it again.
            if (travarInteracoes)
                return;

            if (service.isRunning()) {
                btnConfirmar.setEnabled(false);
                return;
            }

            if (novaSetupObj.getCategoriaObj() == null)
                return;

            // When the client configuration requires a destination, confirming without one shows a
            // required-field warning and stops.
            if (cliSetupObj.getExigir_endereco_desejado() == true
                    && (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null)) {
                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.campoObrigatorio, getString(R.string.enderecoChegada)));
                return;
            }

            // Não é permitido realizar solicitação imediata nesta categoria
            if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoImediata() && dataHoraAgendamento == null) {
                // A category that only accepts programmed requests opens the scheduling window in
                // its schedule-only wording instead of confirming.
                configurarJanelaAgendamento(true, false, true);
            } else if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoProgramada() && dataHoraAgendamento != null) {
                // A scheduled request in a category without scheduling offers to remove the date;
                // doing so re-estimates without the progress bar.
                ModalBottomSheet.show(this, getString(R.string.categoria_indisponivel_agendamento), null, View.VISIBLE, View.VISIBLE,
                        getString(R.string.remover_agendamento), () -> {
                            removerAgendamento();
                            enviarService(false);
                        }, getString(R.string.fechar), null);
            } else {
                // Before the confirmation opens, the pickup is cloned and its position kept; the
                // confirm callback later measures how far the pin moved from this clone.
                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();

                posicaoOriginal = new LatLng(novaSetupObj.getEnderecoOrigem().getLat(),
                        novaSetupObj.getEnderecoOrigem().getLng());

                exibirConfirmarPartidaFragment(true, true);
            }
        });

        // Voltar
        btnVoltar = findViewById(R.id.btnVoltar);

        btnVoltar.setOnClickListener(v -> onBackPressed());

        // Colapsar
        bsBtnVoltar = findViewById(R.id.btnColapsar);

        bsBtnVoltar.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));

        // Cancelar o agendamento
        btnCancelarAgendamento.setOnClickListener(v -> {
            // Cancel with no saved date clears scheduling entirely; with a saved date the picker
            // is reset to it and the window closes keeping that date.
            if (dataHoraAgendamento == null) {
                removerAgendamento();
            } else {
                pickerAgendamento.setDefaultDate(dataHoraAgendamento);

                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(this, pickerAgendamento.getDate()));

                configurarJanelaAgendamento(false, true);
            }
        });

        // Confirmar o agendamento
        btnConfirmarAgendamento.setOnClickListener(v -> {
            // Only a date later than now is accepted.
            if (pickerAgendamento.getDate().getTime() <= System.currentTimeMillis()) {
                Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
            } else {
                // mudouData is true unless a saved date exists and equals the picked one exactly;
                // for a first scheduling, with no saved date, it is true and the estimate is
                // redone for that date.
                boolean mudouData = (dataHoraAgendamento != null && dataHoraAgendamento.compareTo(pickerAgendamento.getDate()) == 0) == false;

                dataHoraAgendamento = pickerAgendamento.getDate();

                configurarJanelaAgendamento(false, true);

                // Apenas enviar a requisição caso a data tenha mudado
                if (mudouData)
                    enviarService(false);
            }
        });

        pickerAgendamento.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(EstimativasCategoriasActivity.this, pickerAgendamento.getDate()));
            }
        });

        // Fechar o alerta do cupom
        imgAlertFechar.setOnClickListener(v -> configurarExibicaoAlertaCupom(false, false, true));

        // Trocar de método de pagamento
        clMetodoPagamento.setOnClickListener(v -> {
            // travarInteracoes() returns false when the lock is already held; otherwise it takes
            // the lock, which onResume releases on return.
            if (travarInteracoes() == false)
                return;

            startActivity(new Intent(this, PagamentosCategoriasActivity.class));

            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        });

        clOpcionais.setOnClickListener(v -> abrirTelaOpcionais());

        clOpcionaisHeader.setOnClickListener(v -> abrirTelaOpcionais());

        clGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dar um intervalo de pelo menos 2s entre as chamadas a posição
                if ((System.currentTimeMillis() - lastRelocationCall) < 2000) {
                    return;
                }

                // Taps within 2000 ms of the last accepted one return above without updating this
                // time.
                lastRelocationCall = System.currentTimeMillis();

                mostrarLocalizando(true);

                // During pickup confirmation the camera zooms to the passenger; otherwise it
                // refits the whole route.
                if (confirmarPartidaFragment != null) {
                    atualizarCameraFocarPassageiro();
                } else {
                    atualizarCamera();
                }
            }
        });

        // Obter a altura do bottomSheetHeader
        clRoot = findViewById(R.id.clRoot);

        clRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once, on the first layout pass.
                clRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The measured header height lifts the no-destination banner and the GPS button
                // above the collapsed sheet, and is the base for peek heights.
                bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();

                if (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null)
                    clSemDestino.setTranslationY(-bottomSheetHeaderHeight);

                clGps.setTranslationY(-bottomSheetHeaderHeight);

                // The picker label is set after layout, once the picker has its date.
                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(EstimativasCategoriasActivity.this, pickerAgendamento.getDate()));
            }
        });

        // Selecionar o destino (caso ele esteja em um estado inválido)
        if (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) {
            clSemDestino.setVisibility(View.VISIBLE);

            clSemDestino.setOnClickListener(v -> {
                abrirTelaEnderecos();
            });
        } else {
            clSemDestino.setVisibility(View.GONE);
        }

        // BottomSheetBehavior
        bottomSheetBehavior = BottomSheetBehavior.from(clBottomSheet);
        // Never hideable, and not draggable at start; onStateChanged makes it draggable only when
        // collapsed with more than MAX_CATEGORIAS_VISIVEIS categories, and switches dragging off
        // again while settling or expanded.
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Dragging, settling and expanded all hide the dynamic and pending labels; only
                // the collapsed state shows them again.
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        configurarBottomSheetHeader(false);
                        configurarViewDinamicaAtiva(false);
                        configurarViewValorPendente(false);
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        configurarBottomSheetHeader(false);
                        bottomSheetBehavior.setDraggable(false);
                        configurarViewDinamicaAtiva(false);
                        configurarViewValorPendente(false);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        configurarBottomSheetHeader(true);
                        bottomSheetBehavior.setDraggable(false);
                        configurarViewDinamicaAtiva(false);
                        configurarViewValorPendente(false);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        if (categorias.length > MAX_CATEGORIAS_VISIVEIS)
                            bottomSheetBehavior.setDraggable(true);

                        configurarViewDinamicaAtiva(true);
                        configurarViewValorPendente(true);

                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        // After half-expanding, the camera refits 2 s later.
                        handler.postDelayed(() -> atualizarCamera(), 2000);
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        // RecyclerView
        scrollTravavelLayoutManager = new ScrollTravavelLayoutManager(this);
        // Scrolling is locked on both axes while collapsed; configurarBottomSheetHeader unlocks
        // vertical scroll only when the sheet is expanded.
        recyclerCategorias.setLayoutManager(scrollTravavelLayoutManager);
        scrollTravavelLayoutManager.setScrollAtivoY(false);
        scrollTravavelLayoutManager.setScrollAtivoX(false);
        recyclerCategorias.setNestedScrollingEnabled(false);

        // Corrigir o contraste dos textos
        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmar);
        StyleUtil.corrigirContrasteTexto(this, txtAgora);
        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmarAgendamento);

        // Mensagem dizendo que a solicitação não foi atendida
        if (getIntent().getBooleanExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false) == true)
            Util.showMessage(this, getString(R.string.solicitacao_nao_atendida), 0, Util.getStringSubstituida(this, R.string.nenhum_motorista_aceitou));
        else
            pagSetupObj.setCupom(null); // Apagar o cupom caso esteja enviando uma nova solicitação

        // Snapshots the starting coordinates so atualizarView's change check compares against the
        // same points the first estimate uses.
        atualizarUltimosEnderecos();

        enviarService(false);

        atualizarView(); // Depois do enviarService()

        // Esconder as views de dinâmica ativa e valor pendente
        configurarViewDinamicaAtiva(false);

        configurarViewValorPendente(false);

        // Taxista especificado
        if (getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS) != null)
            taxistaEspecificado = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);
        else
            taxistaEspecificado = null;

        // Inset do status bar
        ViewCompat.setOnApplyWindowInsetsListener(clRoot, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Only the status bar inset is used, as the header's top margin.
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());

                insetStatusBar = systemBars.top;

                ((ConstraintLayout.LayoutParams) clHeader.getLayoutParams()).topMargin = insetStatusBar;

                // Consuming the insets stops them being dispatched further to the children of
                // clRoot.
                return WindowInsetsCompat.CONSUMED;
            }
        });

        // Fazer uma limpeza dos arquivos que não serão mais utilizados
        BitmapDrawableCache.getInstance(this).limparArquivosAntigos();

        // Editar os endereços de partida
        editarPartidaResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Ignorar enquanto os fragmentos estiverem escondidos
                if (isFragmentosEscondidos() == true)
                    return;

                // Only RESULT_OK is handled; any other result leaves the confirmation as it was.
                if (result.getResultCode() == RESULT_OK) {
                    voltouSelecaoEndereco = true;

                    // Destino e paradas inalterados
                    if (destinoAntigoObj != null && destinoAntigoObj.equals(novaSetupObj.getEnderecoDestino())
                            && paradasAntigasObj != null && paradasAntigasObj.equals(novaSetupObj.getListaParadas())) {
                        // The pickup counts as changed when its address text differs from the one
                        // saved before the edit screen opened.
                        atualizouPartida = partidaAntigaObj.getEndereco().equals(novaSetupObj.getEnderecoOrigem().getEndereco()) == false;

                        if (atualizouPartida) {
                            // A changed pickup becomes the new reference for the distance check,
                            // and the camera zooms to it with the first-load flag set.
                            partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();

                            primeiraVezCarregandoEndereco = true;

                            atualizarCameraFocarPassageiro();
                        } else {
                            // An unchanged address restores the saved pickup object, dropping
                            // coordinate differences from the edit screen.
                            novaSetupObj.setEnderecoOrigem(partidaAntigaObj);
                        }

                        // Centres and reloads only when the pickup changed. With atualizouPartida
                        // true, atualizarView skips the estimate; the confirm callback
                        // re-estimates later because that flag is one of its triggers.
                        exibirConfirmarPartidaFragment(atualizouPartida, atualizouPartida);
                        atualizarView(atualizouPartida);
                        confirmarPartidaFragment.atualizarView(novaSetupObj.getEnderecoOrigem());
                    } else { // O destino foi atualizado
                        // A changed destination or stop list closes the confirmation and returns
                        // to the category screen; atualizouPartida is cleared so atualizarView can
                        // request a new estimate for the new route.
                        confirmarPartidaFragment.dismiss();
                        confirmarPartidaFragment = null;

                        configurarConfirmacaoEndereco(false);
                        atualizarMapa();

                        atualizouPartida = false;
                        atualizarView(true);
                    }
                }
            }
        });
    }

    private void atualizarView() {
        atualizarView(true);
    }

    private void atualizarView(boolean buscarCategorias) {
        // Counts one for a non-empty observation plus one per active filter whose value is true;
        // an observation with two of three filters on gives 3.
        int numOpcionais = 0;

        if (!Util.ehVazio(novaSetupObj.getObservacao())) {
            numOpcionais++;
        }

        if (filtrosSetupObj.getFiltrosAtivos().size() > 0) {
            for (Boolean value : filtrosSetupObj.getFiltrosAtivos().values()) {
                if (value) {
                    numOpcionais++;
                }
            }
        }

        // Falls back to the client's default payment type when none is chosen yet.
        if (pagSetupObj.getTipoPagamento() == null) {
            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
        }

        // atualizarCategorias gathers the reasons for a new estimate. A coupon code that differs
        // from ultimoCodCupom shows the added alert, and a coupon removed since the last call
        // shows the removed alert; both record the new state and force a refresh.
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
            // Checked only when the last estimate allowed re-estimating on the round-trip option;
            // a change also makes the later estimate show the progress bar.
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
            // The count is shown both in the collapsed header and in the expanded sheet's option
            // row.
            String opcionais = String.format("%d", numOpcionais);
            txtQtdOpcionais.setText(opcionais);
            txtQtdOpcionaisInferior.setText(opcionais);
            int colorPrimary = StyleUtil.getThemeColorPrimary(this);
            txtOpcionais.setTextColor(colorPrimary);
            // Keeps the primary colour's RGB and replaces its alpha with 0x28, that is 40 of 255
            // or about 16 percent, for a light tint behind the header chip.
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
            // The chosen payment type must still be one of the client's types, compared with
            // equals.
            for (TipoPagamentoObj tipoExistente : cliSetupObj.getTiposPagamento()) {
                if (pagSetupObj.getTipoPagamento().equals(tipoExistente)) {
                    pagSelExisteNoSetup = true;
                    break;
                }
            }
            if (!pagSelExisteNoSetup) {
                // When the missing type equals the default, the loop assigns each listed type that
                // differs from the chosen one, so it ends on the last such entry in the list;
                // otherwise the default is used.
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

            // For in-app card payment a card must match by last digits and not be pending; failing
            // that, the first non-pending card of the client is taken.
            if (TipoPagamentoEnum.CARTAO_APP.getData().equals(pagSetupObj.getTipoPagamento().getTipo())) {
                ClienteCartoesObj.CartaoObj[] cartoes = ClienteCartoesObj.getInstance(this).getCartoes();

                //Se o cartão selecionado não existe mais nos cartões do cliente, configura com o primeiro cartão disponível
                boolean cartaoSelecionadoExistente = false;
                if (pagSetupObj.getCartao() != null && pagSetupObj.getCartao().getUltimos_digitos() != null) {
                    for (ClienteCartoesObj.CartaoObj cartaoObj : cartoes) {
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
                    // Label shown as operator, four middle dots and the last digits.
                    nomePagamento = String.format("%s \u00b7\u00b7\u00b7\u00b7 %s",
                            pagSetupObj.getCartao().getOperadora(), pagSetupObj.getCartao().getUltimos_digitos());
                    urlImagem = pagSetupObj.getCartao().getUrlIcone();
                } else {
                    // With no usable card, a card default switches to the first listed type that
                    // is not in-app card; any other default is used directly.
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

            // Credits need categories on screen, a wallet enabled for the client, a positive
            // balance and a payment type that accepts credits. The balance row then shows, for
            // example, a balance of 12.5 as " <currency> 12.50", while the label changes only if
            // credits are switched on.
            float saldo = 0;
            if (cliSetupObj.getSaldoCreditos() != null) {
                saldo = cliSetupObj.getSaldoCreditos();
            }
            boolean pagamentoCredito = false;
            if (!Util.ehVazio(categorias)
                    && cliSetupObj.isPermitirCarteiraCreditos()
                    && saldo > 0
                    && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos()) {
                if (pagSetupObj.isSaldoCreditosHabilitado()) {
                    nomePagamento = TipoPagamentoObj.formatarPagamentoComSaldo(this, nomePagamento);
                    pagamentoCredito = true;
                }
                configurarSaldoDisponivel(true);
                txtValorSaldo.setText(String.format(" %s %.2f", cliSetupObj.getSiglaMoeda(), saldo));
            } else {
                configurarSaldoDisponivel(false);
            }

            txtNomeMetodoPagamento.setText(nomePagamento);

            // Button text: Advance when the payment type has a discount step, the category name
            // when known, and plain Confirm otherwise.
            if (pagSetupObj.getTipoPagamento().hasDesconto()) {
                //Quando o método de pagamento tiver desconto, alterar o botão de confirmar para avançar
                btnConfirmar.setText(R.string.mainbuttonAvancar);
            } else if (novaSetupObj.getCategoriaObj() != null && !Util.ehVazio(novaSetupObj.getCategoriaObj().getNome())) {
                btnConfirmar.setText(getString(R.string.confirmarCategoria, novaSetupObj.getCategoriaObj().getNome()));
            } else {
                btnConfirmar.setText(R.string.confirmar);
            }

            // Icon priority: the wallet icon for credits, then a cached drawable keyed by the MD5
            // of the URL, then a Glide load that fills the cache on success and hides the icon and
            // drops the entry on failure.
            if (pagamentoCredito) {
                imgMetodoPagamento.setVisibility(View.VISIBLE);
                imgMetodoPagamento.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_carteira));
            } else if (!Util.ehVazio(urlImagem)) {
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

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            } else {
                imgMetodoPagamento.setVisibility(View.GONE);
            }
            // Saved so changes made here, such as a replaced card or type, reach the other
            // screens.
            pagSetupObj.salvar(this);
        } else {
            CrashUtil.log("Método de pagamento nulo");
        }

        // Reloaded from storage so values saved by other screens since the last load are read.
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        // Fills a missing pickup address before the map is drawn.
        atualizarEnderecoOrigem();
        // Markers and route are redrawn only on the category screen without the scheduling window
        // open.
        if (!agendamentoAberto && isFragmentosEscondidos()) {
            atualizarMapa();
        }
        // A new estimate is needed when the pickup coordinates or the number of stops differ from
        // the snapshot.
        if (novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
            if (ultimaLatPartida != novaSetupObj.getEnderecoOrigem().getLat()
                    || ultimaLngPartida != novaSetupObj.getEnderecoOrigem().getLng()
                    || ultimaLatParadas.length != novaSetupObj.getListaParadas().size()) {
                atualizarUltimosEnderecos();
                atualizarCategorias = true;
            } else {
                for (int i = 0; i < novaSetupObj.getListaParadas().size(); i++) {
                    EnderecoObj enderecoObj = novaSetupObj.getListaParadas().get(i);
                    // Per stop: a stop that lost its coordinates while the snapshot held non-zero
                    // ones, or a stop whose latitude or longitude differs, marks a change and
                    // refreshes the snapshot.
                    if ((enderecoObj.getLatLng() == null && (ultimaLatParadas[i] != 0 || ultimaLngParadas[i] != 0))
                            || (enderecoObj.getLat() != null && ultimaLatParadas[i] != enderecoObj.getLat())
                            || (enderecoObj.getLng() != null && ultimaLngParadas[i] != enderecoObj.getLng())) {
                        atualizarUltimosEnderecos();
                        atualizarCategorias = true;
                        break;
                    }
                }
            }

            // Re-estimates only when something changed, the caller asked for it and no pickup-only
            // edit is in progress. With a confirmation layer open, precisaReestimar defers it to
            // the confirm callback; otherwise the list is rebuilt from the current categories.
            if (atualizarCategorias && buscarCategorias && !atualizouPartida) {
                if (isFragmentosEscondidos()) {
                    enviarService(comRetornoMudou);
                    desenharRota();
                } else {
                    precisaReestimar = true;
                }
            } else {
                atualizarCategorias();
            }
        } else {
            CrashUtil.logException(new Exception("Endereco de partida nulo"));
        }
    }

    /**
     * True when neither the pickup confirmation nor either dialog is showing; gates camera fits,
     * marker handling, label display and immediate re-estimates.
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
     * The confirmation counts as hidden when it does not exist, or when either its container or
     * the fragment is not visible.
     */
    private boolean isConfirmarPartidaEscondido() {
        return confirmarPartidaFragment == null
                || !(containerConfirmarPartida.getVisibility() == View.VISIBLE && confirmarPartidaFragment.isVisible());
    }

    /**
     * Returns the stored value of the round-trip filter, or false when it is absent.
     */
    private boolean isComRetornoHabilitado() {
        if (!Util.ehVazio(filtrosSetupObj.getFiltrosAtivos())) {
            for (String nomeCampo : filtrosSetupObj.getFiltrosAtivos().keySet()) {
                if (OPCIONAL_COM_RETORNO.equals(nomeCampo)) {
                    return filtrosSetupObj.getValue(nomeCampo);
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the category list adapter from categorias, fixes the sheet's drag mode and keeps
     * the chosen category selected.
     */
    private void atualizarCategorias() {
        if (!Util.ehVazio(categorias)) {
            final int totalCategorias = categorias.length;
            // With few categories the handle is invisible but keeps its space. With more, the
            // sheet is collapsed first; draggable is set here only if it is already collapsed,
            // otherwise onStateChanged sets it on arrival.
            if (totalCategorias <= MAX_CATEGORIAS_VISIVEIS) {
                bottomSheetBehavior.setDraggable(false);
                viewBottomSheetHandler.setVisibility(View.INVISIBLE);
            } else {
                configurarBottomSheetHeader(false);
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setDraggable(true);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            // Passed to each view so it can show the price for the chosen payment type.
            String tipoPagamentoId = pagSetupObj.getTipoPagamento().getTipo();
            EstimativaCategoriaAdapter.EstimativaCategoriaView[] estimativaCategoriaViewArray
                    = new EstimativaCategoriaAdapter.EstimativaCategoriaView[totalCategorias];
            int categoriaSelecionadaIndex = -1;
            // Without a chosen category, the first one is selected.
            if (novaSetupObj.getCategoriaObj() == null) {
                configurarCategoria(categorias[0]);
            }
            // The chosen category is matched by id and reselected with the object from the current
            // list, so its prices come from the latest estimate.
            for (int i = 0; i < totalCategorias; i++) {
                if (novaSetupObj.getCategoriaObj() != null
                        && categorias[i].getId().equals(novaSetupObj.getCategoriaObj().getId())) {
                    configurarCategoria(categorias[i]);
                    categoriaSelecionadaIndex = i;
                }
                final CategoriaObj categoria = categorias[i];
                final String id = categoria.getId();
                estimativaCategoriaViewArray[i] = new EstimativaCategoriaAdapter.EstimativaCategoriaView(
                        categoria,
                        tipoPagamentoId,
                        view -> {
                            // Taps are ignored while the lock is held or the sheet is settling;
                            // the collapse is posted so it runs after this click finishes.
                            if (travarInteracoes
                                    || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                }
                            });
                            // Finds the tapped category's index by id. Tapping the category
                            // already selected opens its details instead, comparing categoriaId as
                            // text with the id.
                            int c = -1;
                            for (int j = 0; j < totalCategorias; j++) {
                                if (id.equals(categorias[j].getId())) {
                                    if (categoriaId != null && categoriaId.toString().equals(id)) {
                                        ModalBottomSheet.showDetalhesCategoria(this, categorias[j]);
                                        return;
                                    } else {
                                        c = j;
                                        break;
                                    }
                                }
                            }

                            // A categoria selecionada não foi encontrada na lista.
                            if (c < 0) {
                                CrashUtil.logException(new Exception("Id da categoria selecionada na lista não foi encontrado."));
                                // An id missing from the list falls back to the first category.
                                c = 0;
                            }

                            // Order changes only when the sheet is not collapsed: the list is
                            // rebuilt from the original order and a tapped entry at index 3 or
                            // later moves to the head. Tapping the fifth entry gives the order 4,
                            // 0, 1, 2, 3. In the collapsed sheet the current order is kept.
                            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                                categoriasViewList = new ArrayList<>(Arrays.asList(estimativaCategoriaViewArray));
                                if (c >= MAX_CATEGORIAS_VISIVEIS) {
                                    categoriasViewList.add(0, categoriasViewList.remove(c));
                                }
                            }
                            configurarCategoria(categorias[c]);
                            // A new adapter marks the tapped id as selected and reports its extra
                            // height through configurarBottomSheetHeight.
                            estimativaCategoriaAdapter = new EstimativaCategoriaAdapter(
                                    this,
                                    categoriasViewList,
                                    siglaMoeda,
                                    id,
                                    EstimativasCategoriasActivity.this::configurarBottomSheetHeight
                            );

                            recyclerCategorias.setAdapter(estimativaCategoriaAdapter);
                        }
                );
            }

            // When the chosen category is not in the list, the first one becomes selected.
            if (categoriaSelecionadaIndex < 0) {
                configurarCategoria(categorias[0]);
                categoriaSelecionadaIndex = 0;
            }

            // The initial list applies the same promotion, so a chosen category outside the first
            // three appears at the top.
            categoriasViewList = new ArrayList<>(Arrays.asList(estimativaCategoriaViewArray));
            if (categoriaSelecionadaIndex >= MAX_CATEGORIAS_VISIVEIS) {
                categoriasViewList.add(0, categoriasViewList.remove(categoriaSelecionadaIndex));
            }
            estimativaCategoriaAdapter = new EstimativaCategoriaAdapter(
                    this,
                    categoriasViewList,
                    siglaMoeda,
                    novaSetupObj.getCategoriaObj().getId(),
                    EstimativasCategoriasActivity.this::configurarBottomSheetHeight
            );

            recyclerCategorias.setAdapter(estimativaCategoriaAdapter);
        }
    }

    /**
     * Records the chosen category in the request and refreshes the dynamic label for it. A null
     * argument is logged and ignored. The id must be numeric text, since Integer.parseInt turns it
     * into categoriaId; an empty id leaves categoriaId null.
     */
    private synchronized void configurarCategoria(CategoriaObj categoriaObj) {
        if (categoriaObj == null) {
            CrashUtil.logException(new Exception("Tentativa de selecionar uma categoria nula"));
            return;
        }
        novaSetupObj.setCategoriaObj(categoriaObj);

        configurarViewDinamicaAtiva(true);

        if (!Util.ehVazio(categoriaObj.getId())) {
            categoriaId = Integer.parseInt(categoriaObj.getId());
        } else {
            categoriaId = null;
        }
        // Same button text rules as atualizarView, here for the newly chosen category.
        if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().hasDesconto()) {
            btnConfirmar.setText(R.string.mainbuttonAvancar);
        } else if (categoriaObj.getNome() != null) {
            btnConfirmar.setText(getString(R.string.confirmarCategoria, categoriaObj.getNome()));
        } else {
            btnConfirmar.setText(R.string.confirmar);
        }
    }

    private void carregarEndereco() {
        // No geocoding while the discount step covers the map.
        if (descontoFragment != null && descontoFragment.isVisible() && containerDesconto.getVisibility() == View.VISIBLE) {
            return;
        }
        EnderecoObj objEnderecoEscolhido = new EnderecoObj();

        // The point under the top-left screen corner of clPontoConfirmacao is converted to map
        // coordinates through the current projection.
        int[] location = new int[2];
        clPontoConfirmacao.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Point centerPoint = new Point(x, y);
        LatLng centerLatLng = getGoogleMapController().getProjection().fromScreenLocation(centerPoint);
        objEnderecoEscolhido.setLat(centerLatLng.latitude);
        objEnderecoEscolhido.setLng(centerLatLng.longitude);

        try {
            // Asks for one address. The result is used only if the confirmation is still visible
            // when it arrives.
            locRet.getEndereco(this, objEnderecoEscolhido.getLat(), objEnderecoEscolhido.getLng(),
                    cliSetupObj.getUsar_geocode_nativo_gps(), 1,
                    new ICallbackAddress() {
                        @Override
                        public void callback(EnderecoObj obj) {
                            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                                // An empty result shows the fragment's no-address state. Otherwise
                                // the geocoder's coordinates are replaced with the pin point, so
                                // the request keeps exactly what the user aimed at. Confirm is
                                // enabled again either way.
                                if (obj == null || Util.ehVazio(obj.getEndereco())) {
                                    confirmarPartidaFragment.atualizarView(null, true);
                                } else {
                                    // Atualizar a latitude e longitude com o valor do ponto de confirmação do mapa
                                    obj.setLat(objEnderecoEscolhido.getLat());
                                    obj.setLng(objEnderecoEscolhido.getLng());
                                    confirmarPartidaFragment.atualizarView(obj);
                                }
                                confirmarPartidaFragment.habilitarBotaoConfirmar(true);
                            }
                        }
                    });
        } catch (Exception exception) {
            // Não tem o que fazer.
        }
    }

    private void configurarViewValorPendente(boolean temPendente) {

        // Created once and reused, so handler.removeCallbacks and hasCallbacks match the same
        // instance.
        if (valorPendenteRunnable == null) {
            valorPendenteRunnable = new Runnable() {
                @Override
                public void run() {
                    // Stops the blink once the pending amount is gone.
                    if (valorPendente == null || valorPendente == 0f) {
                        txtValorPendente.setVisibility(View.GONE);
                        return;
                    }

                    // Next to the dynamic label, the pending label takes the same height and is
                    // toggled each period, so the two alternate; at 2000 ms it appears, at 4000 ms
                    // it hides, and so on.
                    if (dinamicaAtiva) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                        layoutParams.height = txtDinamicaAtiva.getHeight();
                        txtValorPendente.setLayoutParams(layoutParams);
                        txtValorPendente.setText(String.format(
                                Locale.getDefault(),
                                getString(R.string.valorPendenteIncluso),
                                siglaMoeda,
                                valorPendente));
                        txtValorPendente.setVisibility(txtValorPendente.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                        handler.postDelayed(valorPendenteRunnable, INTERVALO_VALOR_PENDENTE_MS);
                    } else {
                        // Without dynamic pricing the label is shown steadily at its own height
                        // and the blink ends.
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                        txtValorPendente.setLayoutParams(layoutParams);
                        txtValorPendente.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        // Shown only when asked, with a positive amount, no scheduling window and no confirmation
        // layer.
        if (temPendente && valorPendente != null &&  valorPendente > 0 && !agendamentoAberto && isFragmentosEscondidos()) {
            txtValorPendente.setText(String.format(
                    Locale.getDefault(),
                    getString(R.string.valorPendenteIncluso),
                    siglaMoeda,
                    valorPendente));
            // Sits just above the collapsed sheet.
            txtValorPendente.setTranslationY(bottomSheetBehavior.getPeekHeight() * -1);
            // With dynamic pricing the label starts hidden and the blink is scheduled, unless a
            // blink post is already pending.
            if (dinamicaAtiva) {
                txtValorPendente.setVisibility(View.GONE);
                if (!handler.hasCallbacks(valorPendenteRunnable)) {
                    handler.postDelayed(valorPendenteRunnable, INTERVALO_VALOR_PENDENTE_MS);
                }
            } else {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                txtValorPendente.setLayoutParams(layoutParams);
                txtValorPendente.setVisibility(View.VISIBLE);
                // Map padding is recomputed after layout, once the label's height is known.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMapPaddings();
                    }
                });
            }
            ajustarPosicaoBotoesMapa();
        } else {
            // Any other case hides the label and cancels a pending blink.
            txtValorPendente.setVisibility(View.GONE);
            handler.removeCallbacks(valorPendenteRunnable);
        }
    }

    private synchronized void configurarViewDinamicaAtiva(boolean isExibir) {
        // Shown only when asked, for a category with an active dynamic area, with no scheduling
        // window and no confirmation layer.
        final boolean mostrarDinamicaAtiva = isExibir
                && novaSetupObj.getCategoriaObj() != null
                && novaSetupObj.getCategoriaObj().isDinamicaAreaAtiva()
                && !agendamentoAberto
                && isFragmentosEscondidos();

        boolean aplicarTextViewDimanicaAtiva = mostrarDinamicaAtiva;
        if (mostrarDinamicaAtiva) {
            // A scheduled request where programmed dynamics are allowed shows the time-dependent
            // message; if the client hides dynamic messages the label stays hidden; otherwise the
            // higher-prices message is used.
            if (dataHoraAgendamento != null && cliSetupObj.getPermitirDinamicaProgramada()) {
                txtDinamicaAtiva.setText(R.string.precoPodeVariarHorario);
            } else if (!cliSetupObj.isExibirMensagemDinamicaAtiva()) {
                txtDinamicaAtiva.setVisibility(View.GONE);
                aplicarTextViewDimanicaAtiva = false;
            } else {
                txtDinamicaAtiva.setText(R.string.precosMaisAltos);
            }
            if (aplicarTextViewDimanicaAtiva) {
                if (txtDinamicaAtiva.getVisibility() != View.VISIBLE) {
                    txtDinamicaAtiva.setVisibility(View.VISIBLE);
                }
                // A label still at offset 0 is first placed one label-height lower, so the
                // animation below slides it up into view.
                if (txtDinamicaAtiva.getTranslationY() == 0) {
                    txtDinamicaAtiva.setTranslationY((bottomSheetBehavior.getPeekHeight() * -1) + txtDinamicaAtiva.getHeight());
                }
            }
        }

        // The extra condition holds whenever aplicarTextViewDimanicaAtiva is true, since that flag
        // stays true only in the two branches that checked it; dinamicaAtiva therefore matches the
        // label being applied.
        dinamicaAtiva = aplicarTextViewDimanicaAtiva && ((dataHoraAgendamento != null
                && cliSetupObj.getPermitirDinamicaProgramada())
                || cliSetupObj.isExibirMensagemDinamicaAtiva());

        // Slides to just above the sheet when shown, or one label-height lower when hidden.
        txtDinamicaAtiva.animate()
                .translationY(
                        mostrarDinamicaAtiva
                                ? bottomSheetBehavior.getPeekHeight() * -1
                                : (bottomSheetBehavior.getPeekHeight() * -1) + txtDinamicaAtiva.getHeight()
                );

        // Padding, camera and buttons are updated after layout, with the label's new position.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshMapPaddings();
                atualizarCamera();
                ajustarPosicaoBotoesMapa();
            }
        });
    }

    /**
     * Called by the adapter with the height its rows need beyond the header. The header is
     * re-measured only while collapsed, since the expanded header has other padding; a header of
     * 120 px plus 80 px gives a peek of 200 px.
     */
    private synchronized void configurarBottomSheetHeight(int acrescentarTamanho) {
        if (bottomSheetHeaderHeight < 0) {
            return;
        }

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();
        }

        final int peekHeight = bottomSheetHeaderHeight + acrescentarTamanho;
        // The peek change is animated and posted, with both labels then repositioned against it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setPeekHeight(peekHeight, true);
                configurarViewDinamicaAtiva(true);
                configurarViewValorPendente(true);
            }
        });

        // The no-destination banner follows the destination's validity.
        if (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) {
            clSemDestino.setVisibility(View.VISIBLE);
        } else {
            clSemDestino.setVisibility(View.GONE);
        }

        ajustarPosicaoBotoesMapa();
    }

    /**
     * Switches the header between the collapsed and the expanded layout. It does nothing until
     * categories exist.
     */
    private synchronized void configurarBottomSheetHeader(boolean isOpened) {
        if (categorias == null || categorias.length < 1) {
            return;
        }

        int categoriasMargin = (int) getResources().getDimension(R.dimen.categorias_margin);
        int padding8 = (int) getResources().getDimension(R.dimen.dimen_8dp);
        int padding12 = (int) getResources().getDimension(R.dimen.dimen_12dp);

        bsBtnVoltar.setVisibility(isOpened ? View.VISIBLE : View.GONE);
        clOpcionaisHeader.setVisibility(isOpened ? View.GONE : View.VISIBLE);
        // The handle is gone when expanded, invisible with three categories or fewer (keeping its
        // space), and visible otherwise.
        viewBottomSheetHandler.setVisibility(isOpened ? View.GONE
                : categorias.length <= MAX_CATEGORIAS_VISIVEIS ? View.INVISIBLE : View.VISIBLE);
        viewSpacingOpcionais.setVisibility(isOpened ? View.VISIBLE : View.GONE);
        clOpcionais.setVisibility(isOpened ? View.VISIBLE : View.GONE);

        if (isOpened) {
            // The expanded header extends under the status bar, so its top padding includes the
            // inset.
            clBottomSheetHeader.setPadding(categoriasMargin, categoriasMargin + insetStatusBar, categoriasMargin, padding12);
            txtValoresSujeitosAlteracao.setVisibility(View.GONE);
        } else {
            clBottomSheetHeader.setPadding(categoriasMargin, padding8, categoriasMargin, padding8);
            configurarValoresSujeitosAlteracao();
        }

        txtTitleBottomSheet.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(
                        isOpened ? R.dimen.modal_header_title_size : R.dimen.categoria_main_text_size));
        txtTitleBottomSheet.setPadding(
                0,
                0,
                0,
                isOpened ? 0 : (int) getResources().getDimension(R.dimen.dimen_4dp));

        // A single category asks to confirm the trip; several ask to choose one.
        if (categorias.length == 1) {
            txtTitleBottomSheet.setText(R.string.confirmeSuaViagem);
        } else {
            txtTitleBottomSheet.setText(isOpened ? R.string.escolhaSuaViagem : R.string.escolhaTipoViagem);
        }

        // The confirm button is hidden while expanded, but only on the category screen, so
        // confirmation steps keep their own layout.
        if (isFragmentosEscondidos()) {
            btnConfirmar.setVisibility(isOpened ? View.GONE : View.VISIBLE);
        }

        // Vertical scrolling is enabled only when expanded, and the list returns to the top on
        // each switch.
        scrollTravavelLayoutManager.setScrollAtivoY(isOpened);
        recyclerCategorias.setNestedScrollingEnabled(isOpened);
        scrollTravavelLayoutManager.scrollToPositionWithOffset(0, 0);
        clBottomSheet.setPadding(
                0,
                0,
                0,
                isOpened
                        ? (int) getResources().getDimension(R.dimen.categorias_bottom_sheet_padding_expandida)
                        : 0);
    }

    /**
     * Unchanged visibility returns early so margins are not re-applied. Otherwise the sheet and
     * both labels above it share the margin for the chosen state.
     */
    private void configurarSaldoDisponivel(boolean configurar) {
        int visibility = configurar ? View.VISIBLE : View.GONE;
        if (clSaldoDisponivel.getVisibility() == visibility)
            return;

        clSaldoDisponivel.setVisibility(visibility);
        ConstraintLayout.LayoutParams bottomSheetLayoutParams = (ConstraintLayout.LayoutParams) coordBottomSheet.getLayoutParams();
        ConstraintLayout.LayoutParams txtDinamicaAtivaLayoutParams = (ConstraintLayout.LayoutParams) txtDinamicaAtiva.getLayoutParams();
        ConstraintLayout.LayoutParams txtValorPendenteLayoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
        int margin = (int) getResources().getDimension(configurar ? R.dimen.categorias_bottom_sheet_margin_com_saldo_creditos : R.dimen.categorias_bottom_sheet_margin);
        bottomSheetLayoutParams.bottomMargin = margin;
        txtDinamicaAtivaLayoutParams.bottomMargin = margin;
        txtValorPendenteLayoutParams.bottomMargin = margin;
    }

    private synchronized void configurarJanelaAgendamento(boolean agendamento, boolean agendar) {
        configurarJanelaAgendamento(agendamento, agendar, false);
    }

    /**
     * agendamento opens or closes the window, agendar selects the Schedule side of the
     * Now/Schedule switch, and somenteAgendamento picks the schedule-only wording.
     */
    private synchronized void configurarJanelaAgendamento(boolean agendamento, boolean agendar, boolean somenteAgendamento) {
        agendamentoAberto = agendamento;
        clBottomSheet.setVisibility(agendamento ? View.GONE : View.VISIBLE);
        btnConfirmar.setVisibility(agendamento ? View.INVISIBLE : View.VISIBLE);

        androidx.transition.Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(ANIMACAO_AGENDAMENTO_DURACAO_MS);
        transition.addTarget(clAgendamento);
        // The slide transition must begin before the visibility change so the change animates.
        TransitionManager.beginDelayedTransition(clRoot, transition);
        clAgendamento.setVisibility(agendamento ? View.VISIBLE : View.GONE);

        // Selecionar ou desmarcar as opções
        txtAgora.setTypeface(ResourcesCompat.getFont(this, agendar ? R.font.source_sans_pro : R.font.source_sans_pro_semibold));
        // The selected side uses the semibold font.
        txtAgendar.setTypeface(ResourcesCompat.getFont(this, agendar ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));

        int colorPrimary = StyleUtil.getThemeColorPrimary(this);
        // A contrast ratio under 1.75 between the primary colour and white counts as a light
        // background, which keeps text black: white itself gives 1.0, while a dark blue far above
        // 1.75 gives white text on the selected side.
        double contraste = ColorUtils.calculateContrast(colorPrimary, Color.WHITE);
        boolean fundoClaro = contraste < 1.75;
        txtAgora.setTextColor(ContextCompat.getColor(this, agendar || fundoClaro ? R.color.solid_black : R.color.white));
        txtAgendar.setTextColor(ContextCompat.getColor(this, agendar && !fundoClaro ? R.color.white : R.color.solid_black));
        // The selector slides by its own width to sit under Schedule, or back to 0 for Now.
        imgSeletorAgendamento.animate().translationX(agendar ? imgSeletorAgendamento.getWidth() : 0);


        // Only the unselected side accepts taps.
        txtAgora.setClickable(agendar);
        txtAgendar.setClickable(!agendar);

        // Informações extra
        configurarViewDinamicaAtiva(!agendamento);
        // Both labels are evaluated against the new window state, then hidden outright while the
        // window is open.
        configurarViewValorPendente(!agendamento);

        if (agendamento) {
            txtDinamicaAtiva.setVisibility(View.GONE);
            txtValorPendente.setVisibility(View.GONE);
            txtAgendamento.setText(somenteAgendamento ? R.string.categoria_somente_agendamento : R.string.agendar_viagem);
        }

        // Atualizar a label com a data/hora e exibi-la se estiver selecionado
        if (agendar && dataHoraAgendamento != null) {
            // The chosen date is shown under the header only when the Schedule side is selected
            // and a date exists.
            txtDataHoraAgendamento.setVisibility(View.VISIBLE);
            txtDataHoraAgendamento.setText(Util.getDataSemanaDiaMesHora(this, dataHoraAgendamento));
        }
        else {
            txtDataHoraAgendamento.setVisibility(View.GONE);
        }

        // GPS visível
        clHeader.setVisibility(agendamento ? View.INVISIBLE : View.VISIBLE);
        clGps.setVisibility(agendamento ? View.INVISIBLE : View.VISIBLE);
        clSemDestino.setVisibility(!agendamento && (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) ? View.VISIBLE : View.GONE);
        // Map gestures are disabled while the window is open, and markers are hidden with it.
        getGoogleMapController().getUiSettings().setAllGesturesEnabled(!agendamento);

        mostrarLocalizando(false);
        configurarExibicaoMarcadores(!agendamento);
    }

    /**
     * Slides the coupon alert in over the header, or hides it. exibir selects showing, adicionado
     * selects the added or removed look, and animar selects an animated move instead of an
     * immediate one.
     */
    private synchronized void configurarExibicaoAlertaCupom(boolean exibir, boolean adicionado, boolean animar) {
        if (animar) {
            // setListener(null) clears the fade listener left by an earlier hide, since a view's
            // property animator keeps its listener for later animations.
            clAlertaCupom.animate()
                    .translationY(exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0)
                    .setDuration(ANIMACAO_CUPOM_TRANSICAO_MS)
                    .setListener(null);
        }
        else {
            clAlertaCupom.setTranslationY(exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0);
        }

        if (exibir) {
            // The header is hidden while the alert covers its place, and a hide is scheduled after
            // ANIMACAO_CUPOM_DURACAO_MS.
            clHeader.setVisibility(View.GONE);
            txtAlertTitle.setText(adicionado ? R.string.cupomAdicionado : R.string.cupomExcluido);
            clAlertaCupom.setVisibility(View.VISIBLE);
            imgAlertConfirmar.setVisibility(adicionado ? View.VISIBLE : View.GONE);
            clAlertaCupom.setBackground(ContextCompat.getDrawable(this, adicionado ? R.drawable.bg_fundo_arredondado_verde : R.drawable.bg_fundo_arredondado_cinza));
            handler.postDelayed(() -> configurarExibicaoAlertaCupom(false, false, true), ANIMACAO_CUPOM_DURACAO_MS);
        }
        else {
            // An immediate hide resets the alert at once; an animated one fades it out first.
            if (!animar) {
                ocultarAlertaCupom();
            }
            else {
                if (clAlertaCupom.getVisibility() == View.VISIBLE) {
                    // Both end and cancel reset the alert's translation and alpha, so the next
                    // showing starts from a clean state; nothing runs once the activity is
                    // destroyed.
                    clAlertaCupom.animate().alpha(0).setDuration(ANIMACAO_CUPOM_TRANSICAO_MS).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (isDestroyed())
                                return;

                            ocultarAlertaCupom();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            if (isDestroyed())
                                return;

                            ocultarAlertaCupom();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Restores the header and resets the alert to offset 0 and full opacity.
     */
    private void ocultarAlertaCupom() {
        clHeader.setVisibility(View.VISIBLE);
        clAlertaCupom.setVisibility(View.GONE);
        clAlertaCupom.setTranslationY(0);
        clAlertaCupom.setAlpha(1);
    }

    /**
     * Moves the GPS button and the no-destination banner so they stay above whatever covers the
     * bottom of the map.
     */
    private synchronized void ajustarPosicaoBotoesMapa() {
        if (confirmarPartidaFragment != null
                && confirmarPartidaFragment.isVisible()
                && confirmarPartidaFragment.getView() != null
                && containerConfirmarPartida.getVisibility() == View.VISIBLE) {
            // During confirmation the GPS button sits above the fragment.
            clGps.animate().translationY(-confirmarPartidaFragment.getView().getHeight());
        }
        else if (dinamicaAtiva || (valorPendente != null && valorPendente > 0)) {
            // With a label above the sheet, the buttons sit above both; a peek of 300 px and a
            // label of 40 px gives an offset of -340 px.
            int peekHeight = bottomSheetBehavior.getPeekHeight();
            TextView textViewToUse = dinamicaAtiva ? txtDinamicaAtiva : txtValorPendente;
            int heightDinamica = textViewToUse.getHeight();

            clGps.animate().translationY(-peekHeight - heightDinamica);

            if (clSemDestino.getVisibility() == View.VISIBLE)
                clSemDestino.animate().translationY(-peekHeight - heightDinamica);
        }
        else if (confirmarPartidaFragment == null) {
            // Otherwise they sit just above the sheet.
            clGps.animate().translationY(-bottomSheetBehavior.getPeekHeight());

            if (clSemDestino.getVisibility() == View.VISIBLE)
                clSemDestino.animate().translationY(-bottomSheetBehavior.getPeekHeight());
        }
    }

    private void enviarService(boolean exibirBarProgresso) {
        // Service
        EstimativasCategoriasObj obj = new EstimativasCategoriasObj();
        // Pickup coordinates are sent as text, and as null when missing.
        obj.setClienteId(cliSetupObj.getClienteID());
        obj.setLatPartida(novaSetupObj.getEnderecoOrigem().getLat() != null ? novaSetupObj.getEnderecoOrigem().getLat().toString() : null);
        obj.setLngPartida(novaSetupObj.getEnderecoOrigem().getLng() != null ? novaSetupObj.getEnderecoOrigem().getLng().toString() : null);
        obj.setLatlngParadas(novaSetupObj.getListaParadas());
        obj.setFiltrosSolicitacao(filtrosSetupObj.getFiltrosAtivos());

        // The scheduled date and time are sent so prices can reflect the programmed time.
        if (dataHoraAgendamento != null) {
            obj.setData(Util.getSQLDate(dataHoraAgendamento));
            obj.setHora(Util.getStrTime(dataHoraAgendamento));
        }

        if (pagSetupObj.getCupom() != null)
            obj.setCodigoCupom(pagSetupObj.getCupom().getCodigo());

        // The service and its callback are created once; later calls reuse them and change only
        // the progress flag.
        if (service == null) {
            service = new EstimativasCategoriasService(this, new ICallback2() {
                @Override
                public void callback(String mensagem, Serializable objeto, boolean erro) {
                    boolean sucesso = false;
                    // On the category screen a successful estimate is accepted directly and shown.
                    if (objeto != null) {
                        EstimativasCategoriasObj estimativasObj = (EstimativasCategoriasObj) objeto;
                        if (estimativasObj.isSuccess()) {
                            sucesso = true;
                            CrashUtil.log("Estimativas recebidas com sucesso");
                            if (isFragmentosEscondidos()) {
                                ultimaEstimativaAceita = estimativasObj;
                                popularTelaCategorias(estimativasObj);
                                return;
                            }

                            // From here on the estimate came from the confirmation flow.
                            qtdTentativasErros = 0;
                            btnConfirmar.setEnabled(true);

                            CategoriaObj[] categoriasRecebidas = estimativasObj.getResponse().getCategorias();
                            // Coupon discount percentage, 0 when none, used to price the new value
                            // dialog.
                            Float percDesconto = 0F;

                            // Buscar a porcentagem de desconto do cupom
                            if (pagSetupObj.getDesconto() != null && pagSetupObj.getDesconto().getPercDesconto() != null) {
                                percDesconto = pagSetupObj.getDesconto().getPercDesconto();
                            }

                            // Verificar se a categoria existe
                            boolean activeCategoryExists = false;
                            // Placeholder replaced by the received category whose id matches the
                            // chosen one; the last match wins.
                            CategoriaObj categoria = new CategoriaObj();

                            for (CategoriaObj categoriaIteracao : categoriasRecebidas) {
                                if (novaSetupObj.getCategoriaObj() != null && categoriaIteracao != null && novaSetupObj.getCategoriaObj().getId().equals(categoriaIteracao.getId())) {
                                    activeCategoryExists = true;
                                    categoria = categoriaIteracao;
                                }
                            }

                            // Se encontrou a categoria pré-selecionada, trabalhar com ela
                            if (activeCategoryExists) {
                                // With the chosen category still offered, the estimate is kept as
                                // temporary until the user accepts the new value in the dialog.
                                CrashUtil.log("Confirmando novo valor da estimativa");
                                estimativaTemporaria = estimativasObj;
                                exibirConfirmarNovoValorFragment(categoria.getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), percDesconto, true), categoria);
                            }
                            else {
                                // Without the chosen category, the estimate is accepted, open
                                // confirmation layers are closed and the category screen is
                                // rebuilt from the new list, releasing the lock.
                                CrashUtil.log("Categoria não encontrada, exibindo as categorias novamente");
                                ultimaEstimativaAceita = estimativasObj;

                                // Fechar janelas existentes
                                if (confirmarPartidaFragment != null) {
                                    confirmarPartidaFragment.dismiss();
                                    confirmarPartidaFragment = null;
                                    containerConfirmarPartida.setVisibility(View.GONE);
                                }
                                if (confirmarNovoValorDialog != null) {
                                    confirmarNovoValorDialog.dismiss();
                                    confirmarNovoValorDialog = null;
                                    btnVoltar.setVisibility(View.VISIBLE);
                                }

                                // Atualizar as telas e mapas
                                categorias = categoriasRecebidas;
                                atualizarCategorias();
                                popularTelaCategorias(estimativasObj);
                                configurarConfirmacaoEndereco(false);
                                atualizarMapa();
                                atualizarCamera();
                                atualizarView();
                                refreshMapPaddings();
                                ajustarPosicaoBotoesMapa();
                                travarInteracoes = false;
                            }
                        }
                    }

                    // Failure path, including a response without success.
                    if (!sucesso) {
                        CrashUtil.log("Erro ao receber estimativas: " + mensagem);
                        // Unless the last request failed for lack of drivers, the list is replaced
                        // by the client's categories without prices and the pending amount and
                        // estimate id are cleared.
                        if (!erroNenhumMotorista && !Util.ehVazio(cliSetupObj.getCategorias())) {
                            for (CategoriaObj obj : cliSetupObj.getCategorias()) {
                                obj.setEstimativaPagamentos(null);
                                obj.setDinamicaAreaAtiva(false);
                                obj.setEstimativaOriginal(null);
                            }

                            valorPendente = null;
                            estimativaId = null;
                            categorias = cliSetupObj.getCategorias();
                            atualizarCategorias();

                            cliSetupObj.salvar(EstimativasCategoriasActivity.this);
                        }

                        // Exibir a mensagem de erro apropriada
                        if (erro) {
                            // A network error offers a retry; other errors show the server message
                            // without one.
                            exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
                        }
                        else {
                            DefaultObj defaultObj = ((DefaultObj) objeto);
                            ValidationErrors[] validationErrors = defaultObj.getValidationErrors();

                            // A first validation error on the suspension field selects the
                            // suspended-account dialog.
                            if (validationErrors != null && validationErrors.length > 0 && SUSPENSO_POR_NOTA.equalsIgnoreCase(validationErrors[0].getField())) {
                                exibirErroEstimativas(mensagem, false, ERRO_SUSPENSO_POR_NOTA);
                            }
                            else {
                                exibirErroEstimativas(mensagem, false, 0);
                            }
                        }

                        // Either way the screen returns to the category layout.
                        configurarConfirmacaoEndereco(false);
                        atualizarView();
                        atualizarMapa();
                    }
                }
            });
            // Errors are presented by this screen through exibirErroEstimativas, not by the
            // service.
            service.setShowError(false);
        }

        service.setShowProgress(exibirBarProgresso);
        // When the request cannot be sent at all, the retryable connection error is shown.
        if (!service.enviar(obj))
            exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
    }

    private void configurarValoresSujeitosAlteracao() {
        // The subject-to-change note is shown when prices are not fixed in advance, estimates are
        // displayed and the destination is valid.
        if (!cliSetupObj.getEstimativaPrefixada() &&
                cliSetupObj.getExibir_estimativa_corrida() &&
                novaSetupObj.getEnderecoDestino().isValid()) {
            txtValoresSujeitosAlteracao.setVisibility(View.VISIBLE);
        } else {
            txtValoresSujeitosAlteracao.setVisibility(View.GONE);
        }
    }

    private void popularTelaCategorias(final EstimativasCategoriasObj estimativasObj) {
        // Only a successful response with a body updates the screen.
        if (null != estimativasObj && null != estimativasObj.getResponse() && estimativasObj.isSuccess()) {

            configurarValoresSujeitosAlteracao();

            qtdTentativasErros = 0;
            btnConfirmar.setEnabled(true);

            // Both distance and time must be present; they are parsed from text.
            if (!Util.ehVazio(estimativasObj.getResponse().getEstimativaKm())
                    && !Util.ehVazio(estimativasObj.getResponse().getEstimativaMinutos())) {
                estimativaKm = Float.parseFloat(estimativasObj.getResponse().getEstimativaKm());
                estimativaMinutos = Integer.parseInt(estimativasObj.getResponse().getEstimativaMinutos());
            } else {
                estimativaKm = null;
                estimativaMinutos = null;
            }

            if (!Util.ehVazio(estimativasObj.getResponse().getSolicitacaoValorDetalhes())) {
                solicitacaoValorDetalhes = estimativasObj.getResponse().getSolicitacaoValorDetalhes();
            } else {
                solicitacaoValorDetalhes = null;
            }

            // Round-trip re-estimation permission, estimate id and pending amount are taken as
            // received.
            permitirReestimativaOpcionalComRetorno = estimativasObj.getResponse().isPermitirReestimativaOpcionalComRetorno();
            estimativaId = estimativasObj.getResponse().getEstimativaId();
            valorPendente = estimativasObj.getResponse().getValorPendente();

            // The client settings and filters are refreshed from the response.
            cliSetupObj.carregarFromEstimativaCategoriasObj(this, estimativasObj);
            filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, estimativasObj.getResponse().getFiltrosSolicitacao());

            // The payment type is replaced with the client's default when none is chosen or when
            // it has the default's type, so the default's latest data is used.
            if (null == pagSetupObj.getTipoPagamento() ||
                    pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
                pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
            }

            siglaMoeda = estimativasObj.getResponse().getSiglaMoeda();

            // The list and currency come from the response.
            categorias = estimativasObj.getResponse().getCategorias();
            // Scheduling is offered when at least one category allows programmed requests.
            permitirAgendamento = false;

            for (final CategoriaObj categoriasObj : categorias) {
                if (categoriasObj.isPermitirSolicitacaoProgramada()) {
                    permitirAgendamento = true;
                    break;
                }
            }

            antecedenciaMinutos = estimativasObj.getResponse().getAntecedenciaMinutosAgendamento();
            // With a lead time and no chosen date, the picker starts at and cannot go below now
            // plus the lead; 30 minutes at 14:00 gives 14:30.
            if (antecedenciaMinutos > 0 && dataHoraAgendamento == null) {
                final Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, antecedenciaMinutos);
                pickerAgendamento.setDefaultDate(cal.getTime());
                pickerAgendamento.setMinDate(cal.getTime());
            }

            polylineCodificada = estimativasObj.getResponse().getRotaPolyline();
            // possuiRota stops atualizarMapa from drawing arcs when the response carried a route.
            possuiRota = !Util.ehVazio(polylineCodificada);

            if (cliSetupObj.isPermitidoAgendarCorrida() != permitirAgendamento) {
                cliSetupObj.setPermitidoAgendarCorrida(permitirAgendamento);
            }

            cliSetupObj.salvar(this);

            // The coordinate snapshot is refreshed before atualizarView, so its change check sees
            // no difference for the points just estimated.
            configurarPermissaoAgendamento();
            atualizarUltimosEnderecos();
            atualizarView();
            configurarViewDinamicaAtiva(true);
            configurarViewValorPendente(true);
        }
    }

    /**
     * Applies the accepted estimate after the new value dialog. It works like
     * popularTelaCategorias, but leaves the category list, route and picker as they are and takes
     * the scheduling flag from getPermiteAgendamentoApp.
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

            // The category from the dialog becomes the chosen one when it has an id.
            if (null != categoriaObj && !Util.ehVazio(categoriaObj.getId())) {
                novaSetupObj.setCategoriaObj(categoriaObj);
            }
        }
    }

    /**
     * Shows the estimate error. permitir_nova_tentativa offers a retry and tipoErro selects the
     * suspended-account variant.
     */
    private void exibirErroEstimativas(String msgErro, boolean permitir_nova_tentativa, int tipoErro) {

        // An empty message falls back to a generic one.
        if (Util.ehVazio(msgErro)) msgErro = getString(R.string.erroObterCategoriasEstimativas);

        CrashUtil.logException(new Exception("Erro ao obter estimativas: " + msgErro));

        // Retries are allowed while fewer than two have been used; each press of the retry button
        // re-sends with the progress bar shown, and the other button closes the screen.
        if (qtdTentativasErros < 2 && permitir_nova_tentativa) {
            qtdTentativasErros++;

            ModalBottomSheet.show(this,
                    getString(R.string.aviso),
                    msgErro,
                    null,
                    View.VISIBLE,
                    View.VISIBLE,
                    getString(R.string.tentarNovamente) + " (" + (QTD_MAX_TENTATIVAS_ERRO - qtdTentativasErros) + ")",
                    () -> enviarService(true),
                    getString(R.string.voltarParaTelaInicial),
                    this::finish,
                    false,
                    null);

        } else {
            // ERRO_SUSPENSO_POR_NOTA shows the suspended-account dialog. With no about URL it only offers
            // closing; otherwise it adds a contact button that opens SobrePassageiroActivity.
            if (ERRO_SUSPENSO_POR_NOTA == tipoErro) {
                if (Util.ehVazio(cliSetupObj.getUrlSobre())) {
                    ModalBottomSheet.show(this,
                            getString(R.string.conta_suspensa),
                            msgErro,
                            null,
                            View.GONE,
                            View.VISIBLE,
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
                            View.VISIBLE,
                            View.VISIBLE,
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
                // The final generic error has only a button that closes the screen.
                ModalBottomSheet.show(this,
                        getString(R.string.aviso),
                        msgErro,
                        null,
                        View.VISIBLE,
                        View.GONE,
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
        // Opens the optional-items screen only if the lock was free; onResume releases it on
        // return.
        if (travarInteracoes()) {
            final Intent in = new Intent(this, OpcionaisActivity.class);
            startActivity(in);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        }
    }

    private void abrirTelaEnderecos() {
        if (travarInteracoes()) {
            final Intent in;
            // The client configuration picks which address screen opens; either is asked to show
            // destinations only.
            if (cliSetupObj.isUsarReskinSelecaoEnderecos()) {
                in = new Intent(this, SelecaoEnderecosActivity.class);
                in.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
            } else {
                in = new Intent(this, ChamarTaxiActivity.class);
            }

            in.putExtra(ChamarTaxiActivity.EXTRA_EXIBIR_SOMENTE_DESTINOS, true);
            startActivity(in);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        }
    }

    private void exibirDescontoFragment() {
        // Needs a chosen category with an estimate for the payment type, and the lock.
        if (null != novaSetupObj.getCategoriaObj() &&
                null != novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo()) &&
                travarInteracoes()) {

            // The new value dialog is closed so it does not stay under the discount step.
            if (!isDialogNovoValorEscondido()) {
                confirmarNovoValorDialog.dismiss();
                confirmarNovoValorDialog = null;
            }

            // The fragment is created once, with the original estimate and the pending amount;
            // later openings only refresh it.
            if (null == descontoFragment) {
                descontoFragment = DescontoFragment.newInstance(siglaMoeda,
                        insetStatusBar,
                        novaSetupObj.getCategoriaObj().getEstimativaOriginal(),
                        valorPendente);
                // Going back releases the lock and hides the step; confirming releases it and
                // sends the request.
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

    /**
     * Shows the pickup confirmation over the map. center animates the camera to the pickup, and
     * isCarregarNovamente geocodes the pin again for an existing visible fragment.
     */
    private void exibirConfirmarPartidaFragment(boolean center, boolean isCarregarNovamente) {
        // Route lines are removed so only the pin marks the pickup.
        apagarRotas();

        containerConfirmarPartida.setVisibility(View.VISIBLE);

        if (center) {
            // A running camera animation is stopped, the camera moves in 400 ms, and 450 ms later
            // moves again with the first-load flag set, so the idle after that move shows the
            // stored origin instead of geocoding.
            getGoogleMapController().stopAnimation();

            final LatLng latLngFoco = novaSetupObj.getEnderecoOrigem().getLatLng();
            final CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(latLngFoco, ZOOM_CONFIRMAR_PARTIDA);
            getGoogleMapController().animateCamera(cam, 400, null);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    primeiraVezCarregandoEndereco = true;
                    getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngZoom(latLngFoco, ZOOM_CONFIRMAR_PARTIDA));
                }
            }, 450L);
        }

        atualizarMapaConfirmarPartida();

        configurarConfirmacaoEndereco(true);

        // Created once; commitNow makes its view available for the layout listener below.
        if (null == confirmarPartidaFragment) {
            CrashUtil.log("Exibindo fragmento de confirmação de partida");

            primeiraVezCarregandoEndereco = true;
            confirmarPartidaFragment = ConfirmarPartidaFragment.newInstance(novaSetupObj.getEnderecoOrigem());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentConfirmarPartida, confirmarPartidaFragment)
                    .commitNow();
        } else if (isCarregarNovamente && confirmarPartidaFragment.isVisible() && !primeiraVezCarregandoEndereco) {
            carregarEndereco();
        }

        confirmarPartidaFragment.setCallbacks(() -> {
            // Editing the pickup saves the old pickup, destination and stops for comparison in the
            // result callback, stores the fragment's address as origin and opens the address
            // screen in pickup-edit mode.
            partidaAntigaObj = novaSetupObj.getEnderecoOrigem().clone();
            novaSetupObj.setEnderecoOrigem(confirmarPartidaFragment.getEnderecoAtualObj());
            destinoAntigoObj = novaSetupObj.getEnderecoDestino().clone();
            paradasAntigasObj = (LinkedList<EnderecoObj>) novaSetupObj.getListaParadas().clone();

            final Intent intent = new Intent(this, SelecaoEnderecosActivity.class);
            intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
            intent.putExtra("intent_editar_partida", true);
            editarPartidaResultLauncher.launch(intent);
        }, this::exibirAdicionarPontoReferenciaFragment, obj -> {
            // A missing address or an invalid position cannot be routed, so a warning is shown and
            // nothing else happens.
            if (null == obj || Util.invalidPosition(confirmarPartidaFragment.getEnderecoAtualObj())) {
                ModalBottomSheet.show(this,
                        getString(R.string.aviso),
                        getString(R.string.impossivelFazerTrajeto));
            } else {
                // Reestima somente se a partida mudou de forma relevante e há destino válido
                if (null == partidaOriginalObj || precisaReestimar ||
                        Util.calcularDistanciaMetrosByLongLat(obj.getLatLng(), partidaOriginalObj.getLatLng()) > DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR ||
                        atualizouPartida) {
                    // A new estimate runs when there is no reference pickup, a deferred one is
                    // pending, the pin moved more than DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR from
                    // the reference, or the pickup was edited; a 30 m move with no flags goes
                    // straight on, while an 80 m move re-estimates. Without a valid destination
                    // the flow continues without one.
                    if (novaSetupObj.getEnderecoDestino().isValid()) {
                        precisaReestimar = false;
                        // The pre-confirmation pickup is saved so refusing the new value restores
                        // it.
                        partidaAntigaObj = partidaOriginalObj.clone();
                        novaSetupObj.setEnderecoOrigem(obj);
                        enviarService(true);
                    } else {
                        novaSetupObj.setEnderecoOrigem(obj);
                        continuarSolicitacao();
                    }
                } else {
                    // A small move keeps the current price and continues.
                    novaSetupObj.setEnderecoOrigem(obj);
                    continuarSolicitacao();
                }
            }
        });

        final View frgPartida = confirmarPartidaFragment.getView();

        if (null != frgPartida) {
            // Each layout change of the fragment resets the map's bottom padding to its container
            // and repositions the buttons and the pin.
            frgPartida.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (!isConfirmarPartidaEscondido()) {
                        updateMapPadding(0, containerConfirmarPartida.getHeight());
                        ajustarPosicaoBotoesMapa();
                        ajustarPosicaoPinEndereco();
                    }
                }
            });
        }

        // The fragment shows the reference point stored in the request.
        confirmarPartidaFragment.atualizarPontoReferencia();
    }

    private void ajustarPosicaoPinEndereco() {
        // Computed once, while the pin is still at offset 0. With a map 1800 px high and a
        // container 600 px high, integer division gives -1200 for both the pin and the point under
        // it.
        if (clPinConfirmarEndereco.getTranslationY() == 0) {
            alturaOriginalPin = -((containerMapa.getHeight() + containerConfirmarPartida.getHeight()) / 2);
            clPinConfirmarEndereco.setTranslationY(alturaOriginalPin);
            clPontoConfirmacao.setTranslationY(alturaOriginalPin);
        }
    }

    private void continuarSolicitacao() {
        atualizarUltimosEnderecos();

        // Payment types with a discount step go through DescontoFragment; others send the request.
        if (null != pagSetupObj.getTipoPagamento() && pagSetupObj.getTipoPagamento().hasDesconto()) {
            exibirDescontoFragment();
        } else {
            finalizarSolicitacao();
        }
    }

    /**
     * manter true switches to the confirmation layout, hiding the sheet, scheduling switch and
     * payment row; false restores them.
     */
    private void configurarConfirmacaoEndereco(boolean manter){
        if (manter)
            clSemDestino.setVisibility(View.GONE);

        // The Now/Schedule switch returns only when scheduling is allowed.
        clAgoraAgendar.setVisibility(!manter && permitirAgendamento ? View.VISIBLE : View.GONE);
        coordBottomSheet.setVisibility(manter ? View.GONE : View.VISIBLE);
        clBottomSheet.setVisibility(manter ? View.GONE : View.VISIBLE);
        btnConfirmar.setVisibility(manter ? View.GONE : View.VISIBLE);
        findViewById(R.id.viewSpacing2).setVisibility(manter ? View.GONE : View.VISIBLE);
        findViewById(R.id.clMetodoPagamento).setVisibility(manter ? View.GONE : View.VISIBLE);

        // The confirmation container stays hidden while either dialog is open.
        if (isDialogNovoValorEscondido() && isDialogPontoReferenciaEscondido())
            containerConfirmarPartida.setVisibility(manter ? View.VISIBLE : View.GONE);
        else
            containerConfirmarPartida.setVisibility(View.GONE);

        // In confirmation the date and both labels are hidden.
        if (manter) {
            txtDataHoraAgendamento.setVisibility(View.GONE);
            txtDinamicaAtiva.setVisibility(View.GONE);
            txtValorPendente.setVisibility(View.GONE);
        }
        else {
            txtDataHoraAgendamento.setVisibility(dataHoraAgendamento != null ? View.VISIBLE : View.GONE);
            if (adicionarPontoReferenciaDialog != null) {
                adicionarPontoReferenciaDialog.dismiss();
                adicionarPontoReferenciaDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);
            }
            // When leaving confirmation with a new value dialog still set, the confirmation
            // fragment is dismissed and cleared.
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
        // Markers were just hidden for confirmation, yet the current location marker and circle
        // are shown so the passenger still sees where they are.
        if (circleLocalAtual != null && markerLocalAtual != null) {
            circleLocalAtual.setVisible(true);
            markerLocalAtual.setVisible(true);
        }

        ajustarPosicaoBotoesMapa();
    }

    /**
     * Shows the dialog asking the user to accept the re-estimated price, hiding the confirmation
     * and back button. It is created only when none exists.
     */
    private void exibirConfirmarNovoValorFragment(Float estimativaValor, CategoriaObj catObj){
        containerConfirmarPartida.setVisibility(View.GONE);
        btnVoltar.setVisibility(View.GONE);
        if (confirmarNovoValorDialog == null) {
            CrashUtil.log("Exibindo fragmento de confirmação de novo valor");
            confirmarNovoValorDialog = ConfirmarNovoValorDialog.newInstance(estimativaValor);
            confirmarNovoValorDialog.setCallback(() -> {
                // Accepting makes the temporary estimate the accepted one, takes the current
                // pickup as the new distance reference, applies the estimate's values and
                // continues the request.
                ultimaEstimativaAceita = estimativaTemporaria;
                confirmarNovoValorDialog.dismiss();
                confirmarNovoValorDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);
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
        // Created only when none exists; saving a reference stores it in the request and reopens
        // the confirmation without moving the camera.
        if (adicionarPontoReferenciaDialog == null) {
            adicionarPontoReferenciaDialog = AdicionarPontoReferenciaDialog.newInstance();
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
        if (novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
            ultimaLatPartida = novaSetupObj.getEnderecoOrigem().getLat();
            ultimaLngPartida = novaSetupObj.getEnderecoOrigem().getLng();
        }

        // The arrays are resized to the current stop count; a stop without coordinates is recorded
        // as 0, 0, which atualizarView treats as unset.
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

    /**
     * Builds the request from the stored setup and sends it through the immediate or the
     * scheduling service.
     */
    private void finalizarSolicitacao(){
        SolicitacaoBaseObj.SolicitacaoObj solObj = (new SolicitacaoBaseObj()).new SolicitacaoObj();

        boolean agendamento = false;
        // Scheduling applies only when allowed and a date is chosen. A date already past shows a
        // warning, clears scheduling and returns without sending.
        if (permitirAgendamento && dataHoraAgendamento != null){
            solObj.setData(Util.getSQLDate(dataHoraAgendamento));
            solObj.setHora(Util.getStrTime(dataHoraAgendamento));
            agendamento = true;

            if (dataHoraAgendamento.getTime() <= System.currentTimeMillis()){
                Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
                removerAgendamento();
                return;
            }
        }else{
            solObj.setData(null);
            solObj.setHora(null);
        }

        // Passenger identity comes from the client settings.
        solObj.setCliente_id(cliSetupObj.getClienteID());
        solObj.setNome_passageiro(cliSetupObj.getNome());
        solObj.setTelefone_passageiro(cliSetupObj.getTelefone());
        solObj.setObservacao(novaSetupObj.getObservacao());
        solObj.setReferenciaPartida(novaSetupObj.getReferenciaPartida());
        // These three preferences are sent as false; optional items travel in the filter map
        // instead.
        solObj.setMotorista_mulher(false);
        solObj.setAceita_animais(false);
        solObj.setAceita_encomendas(false);
        solObj.setFiltros_solicitacao(filtrosSetupObj.getFiltrosAtivos());
        solObj.setEndereco_partida(novaSetupObj.getEnderecoOrigem().recuperarLogradouroComNumero());
        if (!Util.ehVazio(novaSetupObj.getEnderecoOrigem().getApelido()))
            solObj.setApelido_endereco_partida(novaSetupObj.getEnderecoOrigem().getApelido());
        if (!Util.ehVazio(taxistaEspecificado))
            solObj.setTaxista_id(taxistaEspecificado);
        solObj.setComplemento_partida(novaSetupObj.getEnderecoOrigem().getComplemento());
        // An empty district falls back to the city.
        solObj.setBairro_partida(Util.ehVazio(novaSetupObj.getEnderecoOrigem().getBairro()) ? novaSetupObj.getEnderecoOrigem().getCidade() : novaSetupObj.getEnderecoOrigem().getBairro());
        solObj.setNome_cidade_partida(novaSetupObj.getEnderecoOrigem().getCidade());
        solObj.setNome_uf_partida(novaSetupObj.getEnderecoOrigem().getUf());
        solObj.setLat_partida(novaSetupObj.getEnderecoOrigem().getLat());
        solObj.setLng_partida(novaSetupObj.getEnderecoOrigem().getLng());
        solObj.setCep_partida(novaSetupObj.getEnderecoOrigem().getCep());
        solObj.setEndereco_partida_provider(novaSetupObj.getEnderecoOrigem().getProvider());
        // An analytics event records that the GPS pickup was kept.
        if (novaSetupObj.getEnderecoOrigem().isFromGPS())
            Util.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_solicitacao), getString(R.string.fa_n_alterou_endereco_origem), null, null);

        // Destination fields are sent only when the destination has a street name.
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

        // Every stop entry except the last is sent.
        if (!Util.ehVazio(novaSetupObj.getListaParadas()))
            solObj.setParadas(novaSetupObj.getListaParadas().subList(0, novaSetupObj.getListaParadas().size() - 1));

        // Payment fields come from the stored payment setup.
        solObj.setTipo_pagamento(pagSetupObj.getTipoPagamento().getTipo());
        solObj.setPedido_via_ticket(pagSetupObj.isETicket());
        solObj.setPedido_via_voucher(pagSetupObj.isVoucher());
        solObj.setBandeira_voucher_pedido_id(pagSetupObj.getBandeira_voucher_id());
        solObj.setSerie_voucher_pedido(pagSetupObj.getSerie());
        solObj.setNumero_voucher_pedido(pagSetupObj.getNumero());
        solObj.setAceita_cartao_credito(pagSetupObj.isCredito());
        solObj.setAceita_cartao_debito(pagSetupObj.isDebito());
        // In-app card payment needs a card; without one a warning is shown and nothing is sent.
        if(pagSetupObj.isCartaoApp()) {
            ClienteCartoesObj.CartaoObj cartao = pagSetupObj.getCartao();
            if (cartao == null){
                Util.showMessageAviso(this, R.string.cartaoAppInvalido);
                return;
            }
            solObj.setCc_id(cartao.getId());
        }
        // Wallet credits use the same conditions as the payment label in atualizarView.
        float saldo = cliSetupObj.getSaldoCreditos() != null ? cliSetupObj.getSaldoCreditos().floatValue() : 0;
        solObj.setUtilizarCarteiraCreditos(pagSetupObj.isSaldoCreditosHabilitado() && cliSetupObj.isPermitirCarteiraCreditos() && saldo > 0 && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos());
        pagSetupObj.salvar(this);

        //define o valor de estimativa conforme a forma de pagamento e o desconto
        Float valorOriginal = novaSetupObj.getCategoriaObj().getEstimativaOriginal();
        // The reduced value starts as the original estimate and is priced with the discount
        // percentage when a discount exists.
        Float valorReduzido = valorOriginal;
        if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getDesconto() != null)
            valorReduzido = novaSetupObj.getCategoriaObj().getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), pagSetupObj.getDesconto().getPercDesconto());
        // Estimate values go with the request only when the client displays estimates and
        // distance, time and both values are known; otherwise the gap is logged and the request
        // goes without them.
        if (cliSetupObj.getExibir_estimativa_corrida() && estimativaKm != null && estimativaMinutos != null && valorReduzido != null && valorOriginal != null){
            CrashUtil.log("Substituindo o estimativa_valor de " + solObj.getEstimativa_valor() + " para " + valorReduzido);
            solObj.setEstimativa_valor(valorReduzido.toString());
            solObj.setEstimativa_valor_integral(valorOriginal.toString());
            solObj.setEstimativa_minutos(estimativaMinutos.toString());
            solObj.setEstimativa_km(estimativaKm.toString());
        }
        else {
            CrashUtil.log("exibir_estimativa_corrida = " + cliSetupObj.getExibir_estimativa_corrida() + " estimativaKm = " + estimativaKm + " estimativaMinutos = " + estimativaMinutos + " valorEstimativa = " + valorReduzido + " valorOriginal = " + valorOriginal);
            CrashUtil.logException(new Exception("Erro ao calcular estimativa de corrida"));
        }

        //define as pendências
        if (!Util.ehVazio(solicitacaoValorDetalhes)){
            // The ids of the pending charges are sent in their received order.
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
        // categoria_id above is sent only with more than one listed category; the estimate id is
        // added whenever the accepted estimate returned one.
        if (estimativaId != null)
            solObj.setEstimativa_id(estimativaId);

        // The discount percentage, 0 without a discount, is stored in both the request and the
        // saved setup.
        if (pagSetupObj.getDesconto() != null) {
            solObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
            novaSetupObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
        }
        else {
            solObj.setPercDesconto(0);
            novaSetupObj.setPercDesconto(0);
        }

        if (pagSetupObj.getCupom() != null) {
            // The coupon code goes with the request and is kept in the setup, or cleared there
            // without a coupon.
            solObj.setCodigo_cupom(pagSetupObj.getCupom().getCodigo());
            novaSetupObj.setCodigo_cupom(pagSetupObj.getCupom().getCodigo());
        }
        else
            novaSetupObj.setCodigo_cupom(null);

        novaSetupObj.salvar(this);
        // A scheduling permission is stored so later screens see it.
        if (permitirAgendamento) {
            cliSetupObj.setPermitidoAgendarCorrida(true);
            cliSetupObj.salvar(this);
        }

        if (agendamento){
            // The matching service is created on first use.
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

    /**
     * Clears the date and resets the picker to now plus the lead time, then closes the window with
     * Now selected.
     */
    private void removerAgendamento() {
        dataHoraAgendamento = null;
        Calendar dataAtualMenosAntecedencia = Calendar.getInstance();
        dataAtualMenosAntecedencia.add(Calendar.MINUTE, antecedenciaMinutos);
        pickerAgendamento.setDefaultDate(dataAtualMenosAntecedencia.getTime());
        txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(this, pickerAgendamento.getDate()));
        configurarJanelaAgendamento(false, false);
    }

    private void criarServicoChamadaTaxi()
    {
        // Created once; later requests reuse it.
        if(solicitarService == null)
        {
            solicitarService = new SolicitarTaxiService(this, new ICallbackIncompletePost()
            {

                @Override
                public void onIncompletePost(Throwable t)
                {
                    // A network failure asks the server whether the request went through before
                    // deciding anything.
                    CrashUtil.log("Erro de rede - SolicitarTaxiService");

                    ObterCorridaAtivaClienteService.checkStatusSolicitacao(EstimativasCategoriasActivity.this, new ICallback()
                    {
                        @Override
                        public void callback(String msgErro, Serializable response)
                        {
                            try
                            {
                                // DIFF_STATUS means the ride exists, so the main screen opens and
                                // this one closes; otherwise the same request is sent again
                                // through finalizarSolicitacao.
                                if(response == ErrConnStatusEnum.DIFF_STATUS)
                                {
                                    CrashUtil.log("Ocorreu erro de rede, mas a corrida foi solicitada");

                                    //Entrar na tela principal
                                    Intent intent = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                    intent.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();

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
                                // Failures here, such as the screen having closed, are only
                                // logged.
                                CrashUtil.log("Ocorreu erro de rede, (usuário saiu da activity?)");
                            }
                        }
                    });
                }

                @Override
                public void callback(String msgErro, Serializable resposta)
                {
                    // The response is handled on the handler's thread, where the views are
                    // touched.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(resposta != null)
                            {
                                SolicitarTaxiObj solTaxi = (SolicitarTaxiObj) resposta;

                                // Any previous stored ride and its address are cleared before the
                                // result is read.
                                SolicitacaoSetupObj solSetupObj = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                                solSetupObj.apagar(EstimativasCategoriasActivity.this);
                                solSetupObj.getEndereco().apagar(EstimativasCategoriasActivity.this);

                                if(solTaxi.isSuccess())
                                {
                                    CrashUtil.log("Corrida solicitada com sucesso");

                                    // On success the chosen payment type and category are saved,
                                    // and the pickup (and a valid destination with a street) are
                                    // added to the history.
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

                                    // The server's ride data, client id, time and pickup address
                                    // are stored for the next screens.
                                    solSetupObj.setSolicitacao(solTaxi.getResponse());

                                    Util.log("STATUS CORRIDA CHAMADA = " + solTaxi.getResponse().getStatusSolicitacao().getStatus());

                                    solSetupObj.setClienteID(cliSetupObj.getClienteID());
                                    solSetupObj.setTimestampSolicitacao(System.currentTimeMillis());
                                    solSetupObj.setEndereco(preencherEndereco());
                                    if (solTaxi.getResponse().getTempoExpiracao() != null) {
                                        // The PIX code expires at now plus the server's time in
                                        // seconds; 300 gives now plus 300000 ms.
                                        solSetupObj.setMomentoExpiracaoCodigoPix(System.currentTimeMillis() + (solTaxi.getResponse().getTempoExpiracao() * 1000));
                                    }

                                    solSetupObj.setCodigoPixCopiaCola(solTaxi.getResponse().getCodigoPixCopiaCola());
                                    solSetupObj.setValorPix(solTaxi.getResponse().getValorPix());

                                    solSetupObj.salvar(EstimativasCategoriasActivity.this);

                                    LogCorrida.getInstance().criarNovoLogCorrida(EstimativasCategoriasActivity.this);

                                    pagSetupObj.salvar(EstimativasCategoriasActivity.this);

                                    endOrigem.setNovo(true);

                                    // Pending notifications are cleared before the main screen
                                    // opens on top of a cleared stack.
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();

                                    Intent intent = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                else
                                {
                                    CrashUtil.log("Erro ao solicitar corrida");

                                    // Cleared here and set again only for the no-driver error.
                                    erroNenhumMotorista = false;

                                    ValidationErrors[] errors = solTaxi.getValidationErrors();

                                    if(errors != null && errors.length > 0)
                                    {
                                        // A category error, or any error outside the discount
                                        // step, returns the screen to the category layout, closes
                                        // the discount and confirmation steps, refits the camera
                                        // now and after 2 s, and releases the lock.
                                        if("categoria_id".equalsIgnoreCase(errors[0].getField()) ||
                                                (descontoFragment == null || !descontoFragment.isVisible()))
                                        {
                                            if(descontoFragment != null && descontoFragment.isVisible())
                                            {
                                                descontoFragment = null;

                                                containerDesconto.setVisibility(View.GONE);
                                            }

                                            configurarConfirmacaoEndereco(false);

                                            if(confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                                                confirmarPartidaFragment.dismiss();

                                                confirmarPartidaFragment = null;

                                                containerConfirmarPartida.setVisibility(View.GONE);
                                            }

                                            //Atualizar mapa com o resultado
                                            refreshMapPaddings();
                                            // buscarCategorias is false, so this refresh does not
                                            // request another estimate.
                                            atualizarView(false);
                                            atualizarMapa();

                                            //Centraliza a camera nos marcadores e linhas
                                            atualizarCamera();

                                            //Centraliza a camera novamente depois de 2 segundos
                                            handler.postDelayed(() -> {
                                                atualizarCamera();
                                            }, 2000);

                                            travarInteracoes = false;
                                        }

                                        // No driver nearby: the flag keeps the current list on a
                                        // later failed estimate, and the server message, or a
                                        // default, is shown with a note that requesting is not
                                        // possible.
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
                                            return;
                                        }
                                        else if ("filtros".equalsIgnoreCase(errors[0].getField())) {
                                            // A filter error shows the server message, or a
                                            // default, asking to change filters.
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
                                            // A price or category tariff mismatch requests a fresh
                                            // estimate.
                                            CrashUtil.log("Erro de valor ou categoria");

                                            //Atualizar a estimativa
                                            enviarService(false);
                                        }
                                        else if("tipo_pagamento".equalsIgnoreCase(errors[0].getField()))
                                        {
                                            // A payment type error shows the message; its button
                                            // hides the discount step, then opens the payment
                                            // screen.
                                            CrashUtil.log("Erro de tipo de pagamento");

                                            //Exibir msg de erro, e quando o usuário clicar no botão, então tentar abrir a tela de pagamentos.

                                            ModalBottomSheet.show(EstimativasCategoriasActivity.this,
                                                    getString(R.string.servico_indisponivel_momento),
                                                    msgErro, View.VISIBLE, View.GONE,
                                                    getString(R.string.alterar_metodo_pagamento),
                                                    () ->
                                                    {
                                                        handler.post(() ->
                                                        {
                                                            //Esconde o desconto se estiver visível
                                                            if(containerDesconto.getVisibility() == View.VISIBLE) {
                                                                ocultarEtapaDesconto();
                                                            }

                                                            // The inner post runs after ocultarEtapaDesconto,
                                                            // which releases the lock, so travarInteracoes() can
                                                            // take it again before opening payments.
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
                                    // Remaining cases show the server message, nothing for a
                                    // version error, or a generic error.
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

                // Copies the pickup fields into the stored address used by the next screens.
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

        solicitarService.setShowError(false);
    }

    private void criarServicoAgendamentoTaxi()
    {
        // Created once; later scheduling requests reuse it.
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
                                AgendarTaxiObj solTaxi = (AgendarTaxiObj) resposta;

                                // Any previous stored ride and its address are cleared before the
                                // result is read.
                                SolicitacaoSetupObj solSetupObj = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                                solSetupObj.apagar(EstimativasCategoriasActivity.this);
                                solSetupObj.getEndereco().apagar(EstimativasCategoriasActivity.this);

                                if(solTaxi.isSuccess())
                                {
                                    CrashUtil.log("Agendamento de corrida com sucesso");

                                    //Exibe modal de confirmação.
                                    String dataHoraFormatada = Util.getDataHoraFormatada(EstimativasCategoriasActivity.this, pickerAgendamento.getDate());

                                    // The confirmation text formats the picker's current date;
                                    // dismissing the dialog clears notifications and opens the
                                    // main screen.
                                    String msgConfirmacao = String.format(getString(R.string.agendamentoConfirmado), dataHoraFormatada) + ".";

                                    ModalBottomSheet.show(EstimativasCategoriasActivity.this,
                                            getString(R.string.agendamentoConfirmadoTitulo),
                                            msgConfirmacao, getString(R.string.tarifaCobradaMomentoEmbarque), View.VISIBLE, View.GONE,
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

                                    // Failures show the server message or a generic one.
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

        agendamentoService.setShowError(false);
    }

    private void ocultarEtapaDesconto() {
        // Releases the lock, closes the discount step and returns to the confirmation.
        travarInteracoes = false;

        containerDesconto.setVisibility(View.GONE);
        primeiraVezCarregandoEndereco = false;
        containerConfirmarPartida.setVisibility(View.VISIBLE);

        // The camera recentres only when the confirmation was hidden; the fragment is reused if it
        // exists.
        exibirConfirmarPartidaFragment(isConfirmarPartidaEscondido(), false);
        atualizarView();
    }

    /**
     * Test-and-set lock shared by the screens and steps that open from here: returns true to the
     * caller that takes it and false while it is held. Release is done by setting the field to
     * false.
     */
    private synchronized boolean travarInteracoes() {
        if(!travarInteracoes) {
            travarInteracoes = true;
            return true;
        }
        return false;
    }

	private synchronized void refreshMapPaddings() {
		// aguardar objetos instanciados para continuar
		if (!hasGoogleMapController() || clHeader == null || clBottomSheet == null || txtDinamicaAtiva == null || txtDataHoraAgendamento == null) return;

		// calcular a altura de estimativas/footer
		int peekHeight;
		// The bottom padding adds the label above the sheet when one is shown, choosing the
		// dynamic label first.
		if (dinamicaAtiva || txtValorPendente.getVisibility() == View.VISIBLE) {
			peekHeight = bottomSheetBehavior.getPeekHeight() + (dinamicaAtiva ? txtDinamicaAtiva : txtValorPendente).getHeight();
		} else {
			peekHeight = bottomSheetBehavior.getPeekHeight();
		}

		// ajustar o mapa para o local correto
		if (isFragmentosEscondidos()) {
			// se estiver com data/hora de agendamento, considere o txt da data/hora como um novo header
			int heightHeader;
			// On the category screen the top padding covers the header and status bar, plus the
			// date label when shown; a 150 px header, 60 px inset and 40 px label give 250 px.
			if (txtDataHoraAgendamento.getVisibility() == View.VISIBLE) { // mostrar marcadores abaixo do agendamento
				heightHeader = clHeader.getHeight() + insetStatusBar + txtDataHoraAgendamento.getHeight();
			} else {
				heightHeader = clHeader.getHeight() + insetStatusBar;
			}
			updateMapPadding(heightHeader, peekHeight);
		} else {
			// In confirmation the map is padded only by the fragment's container at the bottom.
			updateMapPadding(0, containerConfirmarPartida.getHeight());
		}
	}

	public void atualizarMapa() {
		if (!hasGoogleMapController()) return;

		// Markers are created once and only moved afterwards; a missing origin or destination
		// removes its marker, window and stored window size.
		boolean destinoNaoVazio = novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null;

		// The origin needs an address text and coordinates.
		if (novaSetupObj.getEnderecoOrigem() != null && !Util.ehVazio(novaSetupObj.getEnderecoOrigem().getEndereco()) && novaSetupObj.getEnderecoOrigem().getLatLng() != null) { // adicionar o endereção como parâmetro retrátil, inicialmente estará invisível
			if (markerOrigem == null) {
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Util.generateMarker(this, R.layout.item_marcador_partida).getBitmap());
				// The anchor lies near the bottom centre of the marker image.
				MarkerOptions markerOptions = new MarkerOptions().position(novaSetupObj.getEnderecoOrigem().getLatLng()).anchor(.5f, .85f).icon(bitmapDescriptor);
				markerOrigem = getGoogleMapController().addMarker(markerOptions);
			} else {
				markerOrigem.setPosition(novaSetupObj.getEnderecoOrigem().getLatLng());
			}
			// Window text falls back from the short display name to the street and then to the
			// full address.
			String text = novaSetupObj.getEnderecoOrigem().getDisplayNameResumido();
			if (Util.ehVazio(text)) {
				if (Util.ehVazio(novaSetupObj.getEnderecoOrigem().getLogradouro())) {
					text = novaSetupObj.getEnderecoOrigem().getEndereco();
				} else {
					text = novaSetupObj.getEnderecoOrigem().getLogradouro();
				}
			}
			// Tapping the window opens the address screen; the callback stores the window size for
			// anchor calculation.
			enderecoViewManager.createView(markerOrigem, text, null, null, this::abrirTelaEnderecos, markerSize -> {
				larguraWindowOrigem = markerSize.x;
				alturaWindowOrigem = markerSize.y;
			});
		} else {
			if (markerOrigem != null) {
				enderecoViewManager.removeMarkerView(markerOrigem);

				markerOrigem.remove();
				markerOrigem = null;

				larguraWindowOrigem = 0;
				alturaWindowOrigem = 0;
			}
		}

		if (destinoNaoVazio) { // adicionar o endereção como parâmetro retrátil, inicialmente estará invisível
			if (markerDestino == null) {
				Bitmap bitmap = Util.generateMarker(this, R.layout.item_marcador_destino).getBitmap();
				MarkerOptions markerOptions = new MarkerOptions().position(novaSetupObj.getEnderecoDestino().getLatLng()).anchor(.5f, .88f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
				markerDestino = getGoogleMapController().addMarker(markerOptions);
			} else {
				markerDestino.setPosition(novaSetupObj.getEnderecoDestino().getLatLng());
			}
			String text = novaSetupObj.getEnderecoDestino().getDisplayNameResumido();
			if (Util.ehVazio(text)) {
				if (Util.ehVazio(novaSetupObj.getEnderecoDestino().getLogradouro())) {
					text = novaSetupObj.getEnderecoDestino().getEndereco();
				} else {
					text = novaSetupObj.getEnderecoDestino().getLogradouro();
				}
			}
			// The destination window also shows the estimated distance and time.
			enderecoViewManager.createView(markerDestino, text, estimativaKm, estimativaMinutos, this::abrirTelaEnderecos, markerSize -> {
				larguraWindowDestino = markerSize.x;
				alturaWindowDestino = markerSize.y;
			});
		} else {
			if (markerDestino != null) {
				enderecoViewManager.removeMarkerView(markerDestino);

				markerDestino.remove();
				markerDestino = null;

				larguraWindowDestino = 0;
				alturaWindowDestino = 0;
			}
		}

		// paradas
		if (!Util.ehVazio(markerParadas)) {
			for (Marker markerParada : markerParadas) {
				markerParada.remove();
			}
		}
		// Stop markers are removed and rebuilt each time; stops without coordinates are logged and
		// skipped.
		markerParadas = new ArrayList<>();
		// Every stop entry except the last gets a marker.
		if (novaSetupObj.getListaParadas().size() - 1 > 0) {
			for (int i = 0; i < novaSetupObj.getListaParadas().size() - 1; i++) {
				EnderecoObj paradaAtual = novaSetupObj.getListaParadas().get(i);
				if (paradaAtual.getLatLng() != null) {
					Bitmap bitmap = Util.generateMarker(this, R.layout.item_marcador_parada).getBitmap();
					MarkerOptions markerOptions = new MarkerOptions().position(paradaAtual.getLatLng()).anchor(.5f, .82f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
					markerParadas.add(getGoogleMapController().addMarker(markerOptions));
				} else {
					CrashUtil.logException(new Exception("LatLng da parada " + i + " (" + paradaAtual.getEndereco() + ") é nula"));
				}
			}
		}

		// Arcs are drawn only without an encoded route, after the first load and when the estimate
		// returned no route; otherwise the decoded route is drawn on the category screen.
		if (Util.ehVazio(polylineCodificada) && !primeiraVezCarregandoMapa && !possuiRota) {
			desenharArcos();
		} else if (isFragmentosEscondidos()) {
			desenharRota();
		}

		atualizarCamera();

		// On the first load the address views appear after the markers are drawn.
		if (primeiraVezCarregandoMapa) {
			// após o desenho da marcação no mapa, mostrar as linhas que ligam ao endereço
			handler.post(() -> enderecoViewManager.exibirViews());
			primeiraVezCarregandoMapa = false;
		}
	}

	private void atualizarEnderecoOrigem() {
		EnderecoObj enderecoOrigem = novaSetupObj.getEnderecoOrigem();
		// Runs only when the pickup has a position but no address, district or city.
		if (!Util.invalidPosition(enderecoOrigem) && Util.ehVazio(enderecoOrigem.getEndereco()) && Util.ehVazio(enderecoOrigem.getBairro()) && Util.ehVazio(enderecoOrigem.getCidade())) {
			// procurar primeiro no histórico de endereços do cliente
			ClienteHistoricoObj.HistoricoEndereco historicoEndereco = ClienteHistoricoObj.getInstance(this).getEnderecoFromLatLngObj(new LatLongObj(enderecoOrigem.getLat(), enderecoOrigem.getLng()));
			// A matching history entry fills the pickup; the recursive call then sees the filled
			// address and stops.
			if (historicoEndereco != null) {
				enderecoOrigem.copyDataFrom(this, historicoEndereco);
				atualizarEnderecoOrigem();
				return;
			}
			// bloquear a confirmação até o endereço ser encontrado
			btnConfirmar.setEnabled(false);
			// Otherwise confirm stays disabled until the reverse geocode answers, after which the
			// address is copied, confirm enabled and the map redrawn.
			LocationGooglePlayRetriever.getInstance(this).getEndereco(this, enderecoOrigem.getLat(), enderecoOrigem.getLng(), cliSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
				@Override
				public void callback(EnderecoObj endereco) {
					enderecoOrigem.copyDataFrom(endereco);
					atualizarEnderecoOrigem();
					btnConfirmar.setEnabled(true);
					atualizarMapa();
				}
			});
			atualizarMapa();
		}
	}

	private void configurarPermissaoAgendamento() {
		// With scheduling allowed, Now is clickable only when a date is set, and then asks before
		// removing it and re-estimating.
		if (this.permitirAgendamento) {
			this.clAgoraAgendar.setVisibility(View.VISIBLE);
			boolean agendado = this.dataHoraAgendamento != null;
			this.txtAgora.setClickable(agendado);
			this.txtDataHoraAgendamento.setVisibility(agendado ? View.VISIBLE : View.GONE);
			txtAgora.setOnClickListener(view -> {
				if (dataHoraAgendamento != null) {
					ModalBottomSheet.show(this, getString(R.string.certezaExcluirAgendamento), getString(R.string.acaoNaoPodeSerDesfeita), View.VISIBLE, View.VISIBLE, getString(R.string.sim), () -> {
						removerAgendamento();
						enviarService(false);
					}, getString(R.string.nao), null);
				}
			});
			// Schedule opens the picker only when no date is set; the date label reopens it for
			// editing.
			this.txtAgendar.setOnClickListener(view -> {
				if (this.dataHoraAgendamento == null) {
					configurarJanelaAgendamento(true, true);
				}
			});
			this.txtDataHoraAgendamento.setOnClickListener(view -> configurarJanelaAgendamento(true, false));
		} else {
			// Without permission the switch and window are hidden, and an existing date prompts a
			// notice that it was removed.
			this.clAgoraAgendar.setVisibility(View.GONE);
			this.clAgendamento.setVisibility(View.GONE);
			this.txtDataHoraAgendamento.setVisibility(View.GONE);

			// Se o agendamento não tem permissão e mesmo assim possui um agendamento, mostrar um alerta ao usuário dizendo que o agendamento foi removido
			if (this.dataHoraAgendamento != null) {
				ModalBottomSheet.show(this, getString(R.string.agendamentoIndisponivel), getString(R.string.agendamentoFoiRemovido));
			}
		}
	}

	@Override
	public void measurementTaken(GPSDataObj measurement, boolean acceptedMeasurement) {
		super.measurementTaken(measurement, acceptedMeasurement);
		// aguardar objetos instanciados para continuar
		if (!hasGoogleMapController()) return;

		// The current location marker is created on the first fix, drawn beneath other markers.
		if (markerLocalAtual == null) {
			Bitmap bitmap = Util.generateMarker(this, R.layout.item_marcador_local_atual).getBitmap();
			MarkerOptions markerOptions = new MarkerOptions().position(measurement.getLatLng()).anchor(.5f, .5f).zIndex(-1f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			markerLocalAtual = getGoogleMapController().addMarker(markerOptions);
		} else {
			// Later fixes animate the marker for 1000 ms, and the circle follows each intermediate
			// position.
			animateMarkerToGB(markerLocalAtual, measurement.getLatLng(), new LatLngInterpolator.Linear(), 1000f, new ISimpleCallback<LatLng>() {
				@Override
				public void callback(LatLng result) {
					// metodo para pequenas alterações enquanto o marker esteja se movendo
					// garantir que o circle ao mover se mova também

					if (circleLocalAtual != null) {
						circleLocalAtual.setCenter(result);
					}
				}
			});
		}

		if (circleLocalAtual == null) {
			// The circle's radius is the fix's accuracy in metres.
			CircleOptions circleOptions = new CircleOptions().center(measurement.getLatLng())
				.radius(measurement.getAcuracia())
				.fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
				.strokeWidth(2f)
				.strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local));
			circleLocalAtual = getGoogleMapController().addCircle(circleOptions);
		} else {
			this.circleLocalAtual.setCenter(measurement.getLatLng());
			// A radius animation still running is cancelled before the new one.
			this.handler.removeCallbacks(animarPrecisaoGpsRunnable);
			// animar o raio da precisão até o novo valor em 30 passos
			double targetRadius = measurement.getAcuracia(), velocidade = Math.abs(targetRadius - circleLocalAtual.getRadius()) / 30.0;
			// The radius moves towards the target in 30 equal steps, one per 16 ms frame; from 40
			// m to 10 m each step is 1 m, and the last step snaps to the target.
			animarPrecisaoGpsRunnable = new Runnable() {
				@Override
				public void run() {
					if (circleLocalAtual == null) return;
					double currentRadius = circleLocalAtual.getRadius();
					if (Math.abs(currentRadius - targetRadius) <= velocidade) {
						circleLocalAtual.setRadius(targetRadius);
						return;
					}
					currentRadius = currentRadius < targetRadius ? currentRadius + velocidade : currentRadius - velocidade;
					circleLocalAtual.setRadius(currentRadius);
					handler.postDelayed(animarPrecisaoGpsRunnable, 16);
				}
			};
			this.handler.post(animarPrecisaoGpsRunnable);
		}
	}

	private void atualizarCamera() {
		// Fits the route on the category screen only, once the origin marker exists.
		if (hasGoogleMapController() && this.markerOrigem != null && isFragmentosEscondidos()) { // gerencia a camera do mapa
			LatLngBounds.Builder builder = new LatLngBounds.Builder().include(markerOrigem.getPosition());
			// Bounds include the origin, every route point, the destination or else the current
			// location, and the stops, with 50 dp padding.
			int padding = (int) getResources().getDimension(R.dimen.dimen_50dp);

			if (this.polylineRota != null) {
				for (LatLng latLng : this.polylineRota.getPoints()) {
					builder.include(latLng);
				}
			}

			if (this.markerDestino != null) {
				builder.include(this.markerDestino.getPosition());
			} else if (markerLocalAtual != null) {
				builder.include(markerLocalAtual.getPosition());
			}

			for (Marker parada : this.markerParadas) {
				builder.include(parada.getPosition());
			}

			try {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
				getGoogleMapController().animateCamera(cameraUpdate);
			} catch (IllegalStateException exception) {
				// map size must be more than zero
				CrashUtil.logException(exception);
			}
		}
    }

	private void atualizarCameraFocarPassageiro() { // muda a camera para perto do ponto original
		// Applies only during a confirmation layer and with a valid reference position.
		if (hasGoogleMapController() && !Util.invalidPosition(this.posicaoOriginal) && !isFragmentosEscondidos()) {
			LatLng point = this.posicaoOriginal;
			// The current location marker is preferred; without it the reference position is used
			// and the first-load flag is set.
			if (markerLocalAtual != null && !Util.invalidPosition(markerLocalAtual.getPosition())) {
				point = markerLocalAtual.getPosition();
			} else {
				primeiraVezCarregandoEndereco = true;
			}
			float targetZoom = 18f;
			try {
				CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(point, targetZoom);
				getGoogleMapController().animateCamera(cameraPosition, 400, null);
			} catch (IllegalStateException exception) {
				CrashUtil.logException(exception);
			}
		}
	}

	private void desenharRota() {
		if (!hasGoogleMapController()) return;

		apagarRotas();
		// A route is drawn only when a destination marker exists.
		if (this.markerDestino == null) return;

		// RotaManager decodes the encoded route; a null result leaves no route.
		PolylineOptions polylineOptions = RotaManager.carregar(this).obterPolyline(polylineCodificada);
		if (polylineOptions != null) {
			this.polylineRota = getGoogleMapController().addPolyline(polylineOptions);
		}
	}

	/**
	 * Draws curved legs from the origin through the stops to the destination, split into
	 * transparent pieces and coloured one by one by an animation.
	 */
	private void desenharArcos() {
		if (!hasGoogleMapController() || markerOrigem == null) {
			return;
		}

		GoogleMap map = getGoogleMapController();
		apagarRotas();

		if (markerDestino == null)
			return;

		LatLng[] pontos = new LatLng[markerParadas.size() + 2];
		pontos[0] = markerOrigem.getPosition();

		LatLng latLngAtual;
		LatLng latLngProximo = null;
		latLngAtual = pontos[0];

		LinkedList<LatLng> allPointsCircles = new LinkedList<>();

		// Each leg's points run from its end to its start and are inserted at the head of the
		// list, so the final list runs from the destination back to the origin.
		for (int i = 0; i < markerParadas.size() + 1; i++) {

			if (i == markerParadas.size()) {
				latLngProximo = markerDestino.getPosition();
			} else {
				latLngProximo = markerParadas.get(i).getPosition();
			}
			pontos[i + 1] = latLngProximo;

			//------
			//arco entre dois pontos do mapa
			PolylineOptions poly = getPolyline(latLngAtual, latLngProximo);

			//insere os pontos de cada trecho no inicio da lista
			allPointsCircles.addAll(0, poly.getPoints());
			latLngAtual = latLngProximo;
		}

		//Draw the segments
		polylineList = new LinkedList<>();
		// Pieces hold five points: the fifth point closes a piece and opens the next, so pieces
		// join without gaps.
		PolylineOptions polylineOptions = new PolylineOptions();
		for (LatLng cPoint : allPointsCircles) {
			// divide em polylines de ate 5 pontos
			if (polylineOptions.getPoints()
					            .size() >= 4) {
				// ultimo ponto do segmento.
				polylineOptions.add(cPoint);

				// Full pieces are 4 dp wide and start transparent.
				float largura = (4.0f * getResources().getDisplayMetrics().density);
				polylineOptions.width(largura);
				polylineOptions.color(Color.TRANSPARENT);
				polylineOptions.startCap(new RoundCap()).endCap(new RoundCap());
				polylineList.add(map.addPolyline(polylineOptions));

				polylineOptions = new PolylineOptions();
			}
			polylineOptions.add(cPoint);
		}
		// The last piece uses a raw width of 5 px.
		polylineOptions.width(5);
		polylineOptions.color(Color.TRANSPARENT);
		polylineOptions.startCap(new RoundCap()).endCap(new RoundCap());
		polylineList.add(map.addPolyline(polylineOptions));

		//rota animation.
		ValueAnimator vAnimator = ValueAnimator.ofFloat(0f, 1f);
		// The animation plays once per leg plus one repeat, each cycle lasting 600 ms per leg
		// after a 600 ms delay.
		vAnimator.setRepeatCount(markerParadas.size() + 1);
		vAnimator.setDuration((markerParadas.size() + 1) * 600L);
		vAnimator.setStartDelay(600L);
		vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

		vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public int lastFractionIndex = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Retrieve the new animation fraction
				float animatedFraction = valueAnimator.getAnimatedFraction();
				// Pinta as polylines ate a fracao atual, do fim da lista para o inicio
				for (int i = lastFractionIndex; i < polylineList.size() * animatedFraction; i++) {
					// Pieces are coloured from the end of the list, so colour spreads from the
					// origin towards the destination as the fraction grows.
					Polyline polyline = polylineList.get(polylineList.size() - 1 - i);
					polyline.setColor(ContextCompat.getColor(EstimativasCategoriasActivity.this,
							R.color.polyline_cinza));

					lastFractionIndex = i;
				}
			}
		});
		vAnimator.start();
	}

	/**
	 * Removes the decoded route and the arc pieces.
	 */
	private void apagarRotas() {
		if (polylineRota != null)
			polylineRota.remove();

		if (!Util.ehVazio(polylineList)) {
			for (Polyline polyline : polylineList) {
				polyline.remove();
			}
		}
	}

	/**
	 * Returns points along a quarter circle between the two points, from the destination to the
	 * origin.
	 */
	private PolylineOptions getPolyline(LatLng latLngOrigem, LatLng latLngDest) {

		PolylineOptions rectOptions = new PolylineOptions();
		// For a 2000 m chord the arc radius is 1000 / sin 45°, about 1414 m, and the centre sits
		// 1000 m sideways from the midpoint, so the chord spans 90 degrees at the centre.
		double distance = SphericalUtil.computeDistanceBetween(latLngOrigem, latLngDest);

		double radius = distance / 2;

		// Raio do arco (angulo de 45 graus)
		double centerlatLng = radius / Math.sin(Math.PI / 4);

		// Distancia do ponto medio ate o centro do arco
		double smallx = centerlatLng * Math.cos(Math.PI / 4);

		double heading = SphericalUtil.computeHeading(latLngOrigem, latLngDest);
		LatLng midPoint = SphericalUtil.computeOffset(latLngOrigem, radius, heading);
		int k = 1;
		// k picks which side of the chord the centre lies on, from the sign of the longitude
		// difference.
		if (latLngOrigem.longitude - latLngDest.longitude > 0) {
			k *= -1;
		}

		LatLng center = SphericalUtil.computeOffset(midPoint, smallx, heading + k * 90);

		rectOptions.add(latLngDest);

		//Heading do centro do arco ate o destino.
		double pointsHeading = SphericalUtil.computeHeading(center, latLngDest);

		// 100 points step 0.9 degrees each from the destination's bearing, between the two
		// endpoints.
		for (int i = 0; i < 100; i++) {
			//100 pontos ao longo de 90 graus do arco, partindo do destino.
			rectOptions.add(SphericalUtil.computeOffset(center, centerlatLng, pointsHeading + k * (-1) * (i * (90.0 / 100))));
		}
		rectOptions.add(latLngOrigem);

		return rectOptions;
	}

	//Metodo mostrar localizando (origem).
	private void mostrarLocalizando(boolean bMostrar) {

		// Show spins the GPS icon for ANIMACAO_GPS_DURACAO_MS, then hides it; localizandoVisivel
		// blocks duplicate starts while the post is pending or running.
		if (bMostrar && !imgGps.isShown()) {
			if (localizandoVisivel)
				return; //deve estar ocorrendo (por causa do delay) apenas ignorar.
			localizandoVisivel = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					imgGps.setVisibility(View.VISIBLE);
					imgPositionGps.setVisibility(View.GONE);

					Animation an = AnimationUtils.loadAnimation(EstimativasCategoriasActivity.this,
							R.anim.anim_rot_clock);
					an.setInterpolator(new AccelerateDecelerateInterpolator());
					imgGps.startAnimation(an);
					handler.postDelayed(() -> mostrarLocalizando(false), ANIMACAO_GPS_DURACAO_MS); //exibir por 2s e esconder.
				}
			});
		}
		// Hide runs only when the icon is shown and a spin was started, then restores the position
		// icon.
		if (!bMostrar & (imgGps.isShown()) & localizandoVisivel) { //esconder localizando
			localizandoVisivel = false;
			imgGps.clearAnimation();
			imgGps.setVisibility(View.GONE);
			imgPositionGps.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * exibir is the visibility applied to every marker, route line and the address views.
	 */
	private void configurarExibicaoMarcadores(boolean exibir) {

		// Does nothing before the map is ready.
		if (!hasGoogleMapController())
			return;

		if (markerOrigem != null)
			markerOrigem.setVisible(exibir);
		if (markerDestino != null)
			markerDestino.setVisible(exibir);
		clEnderecoViews.setVisibility(exibir ? View.VISIBLE : View.GONE);

		if (!Util.ehVazio(markerParadas)) {
			for (Marker m : markerParadas) {
				m.setVisible(exibir);
			}
		}
		if (!Util.ehVazio(polylineList)) {
			for (Polyline polyline : polylineList) {
				polyline.setVisible(exibir);
			}
		}
		if (polylineRota != null)
			polylineRota.setVisible(exibir);

		if (markerLocalAtual != null)
			markerLocalAtual.setVisible(exibir);

		if (circleLocalAtual != null)
			circleLocalAtual.setVisible(exibir);

	}

	//Posiciona as janelas de endereco de origem e destino em relacao aos marcadores.
	private void configurarAncorasMarcadores() {
		// Needs the map and the origin marker.
		if (!hasGoogleMapController() || markerOrigem == null) {
			return;
		}

		//Obter pontos origem
		if (markerDestino != null
				&& novaSetupObj.getEnderecoDestino()
				               .getLatLng() != null && alturaWindowOrigem > 0 && alturaWindowDestino > 0) {

			// With both windows measured, the computed anchors are used when a valid pair exists;
			// otherwise the fixed anchors below apply.
			float[] listAnchorPoints = obterAncorasMarcadores(markerOrigem, markerDestino, larguraWindowOrigem,
					alturaWindowOrigem,
					larguraWindowDestino, alturaWindowDestino);

			if (listAnchorPoints != null) {
				enderecoViewManager.setAncoraJanela(markerOrigem, listAnchorPoints[0], listAnchorPoints[1], true);
				enderecoViewManager.setAncoraJanela(markerDestino, listAnchorPoints[2], listAnchorPoints[3], true);
				return;
			}
		}

		boolean temOrigemEDestino = novaSetupObj.getEnderecoOrigem()
				                     .getLatLng() != null && novaSetupObj.getEnderecoDestino()
				                                                         .getLatLng() != null;

		// Fixed anchors follow the relative position: for a destination north-east of the origin,
		// the origin window gets 0.55, -0.70 and the destination window 0.45, 1.7.
		float anchorX = -0.10f;
		float anchorY = 0.5f;

		if (markerOrigem != null) {

			if (markerDestino != null && temOrigemEDestino) {
				if (novaSetupObj.getEnderecoDestino()
				                .getLng()
				    < novaSetupObj.getEnderecoOrigem()
				                  .getLng()) {
					anchorX = 0.45f;
				} else {
					anchorX = 0.55f;
				}
				if (novaSetupObj.getEnderecoDestino()
				                .getLat()
				    < novaSetupObj.getEnderecoOrigem()
				                  .getLat()) {
					anchorY = 1.70f; //bottom
				} else {
					anchorY = -0.70000005f; //top
				}
			}
			enderecoViewManager.setAncoraJanela(markerOrigem, anchorX, anchorY, true);
		}

		// A destination without a usable origin uses 0.55, -0.70.
		if (markerDestino != null) {

			anchorX = 0.55f;
			anchorY = 1.7f;

			if (markerOrigem != null && temOrigemEDestino) {
				if (novaSetupObj.getEnderecoOrigem()
				                .getLng()
				    < novaSetupObj.getEnderecoDestino()
				                  .getLng()) {
					anchorX = 0.45f;
				}
				if (!(novaSetupObj.getEnderecoOrigem()
				                .getLat()
				    < novaSetupObj.getEnderecoDestino()
				                  .getLat())) {
					anchorY = -0.70000005f;
				}
			} else {
				anchorY = -0.70000005f;
			}

			enderecoViewManager.setAncoraJanela(markerDestino, anchorX, anchorY, true);
		}
	}

	/**
	 * Scores candidate anchors for both windows in screen pixels and returns origin x, y and
	 * destination x, y, or null when the map is unmeasured or no pair scores above 0.
	 */
	private float[] obterAncorasMarcadores(Marker markerOrigem, Marker markerDestino, int widthOrigem,
	                                       int heightOrigem,
	                                       int widthDest, int heightDest) {

		if (!hasGoogleMapController() || containerMapa == null || containerMapa.getWidth() == 0 ||
				    containerMapa.getHeight() == 0)
			return null;

		GoogleMap mapa = getGoogleMapController();
		Projection projection = mapa.getProjection();

		Point positionOrigem = projection.toScreenLocation(markerOrigem.getPosition());
		Point positionDest = projection.toScreenLocation(markerDestino.getPosition());

		// The usable box is the map minus the top and bottom paddings and 10 px of width;
		// positions are shifted 5 px left and by the top padding to match.
		int widthMapa = containerMapa.getWidth() - 10;
		int heightMapa = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;

		if (heightMapa <= 0) {
			CrashUtil.log("Altura do mapa menor ou igual a zero.");
		}

		Point minBox = new Point(0, 0);
		Point maxBox = new Point(widthMapa, heightMapa);

		positionOrigem.y -= mapTopPadding;
		positionDest.y -= mapTopPadding;
		positionOrigem.x -= 5;
		positionDest.x -= 5;

		//Tamanho do marcador.

		int widthMarker = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
		// The marker dot size stands for the other marker in overlap tests.
		int heightMarker = (int) getResources().getDimension(R.dimen.map_dot_marker_size);

		//array - pares x, y de ancoras candidatas da janela em relacao ao marcador.
		float[][] listPointsAnchor = {
				{-0.10f, 1.05f}, {-0.10f, 0.9f}, {-0.10f, 0.7f}, {-0.10f, 0.5f}, {-0.10f, 0.3f}, {-0.10f, 0.1f},
				{-0.10f, -0.05f}, {0.15f, -0.05f}, {0.35f, -0.05f}, {0.55f, -0.05f}, {0.75f, -0.05f}, {0.95f, -0.05f},
				{1.05f, -0.05f}, {1.05f, 0.1f}, {1.10f, 0.3f}, {1.10f, 0.5f}, {1.10f, 0.7f}, {1.10f, 0.9f},
				{1.10f, 1.10f},
				{-0.10f, 1.10f}, {0.7f, 1.8f}, {0.5f, 1.8f}, {0.3f, 1.8f}, {0.1f, 1.8f}
		};

		// A candidate is kept for a window when the window does not touch the other marker and
		// lies nearer its own marker than the other one.
		List<float[]> listAnchorOrigem = new ArrayList<>();
		List<float[]> listAnchorDest = new ArrayList<>();

		for (int i = 0; i < listPointsAnchor.length; i++) {

			float x = listPointsAnchor[i][0];
			float y = listPointsAnchor[i][1];
			// Anchor to window centre: an anchor of -0.10, 0.5 on a 200 px wide window puts the
			// centre 120 px right of the marker at the same height.
			float finalBoxX = 0.5f - x;
			float finalBoxY = 0.5f - y;

			Point boxOrigem = new Point((int) (positionOrigem.x + widthOrigem * finalBoxX),
					(int) (positionOrigem.y + heightOrigem * finalBoxY));

			Point boxDest = new Point((int) (positionDest.x + widthDest * finalBoxX),
					(int) (positionDest.y + heightDest * finalBoxY));

			//evitar que sobreponha marcador ou a janela.
			if (100 == calcularOverlapJanelas(boxOrigem, positionDest, widthOrigem, heightOrigem, widthMarker, heightMarker)) {
				if (100 == calcularDistanciaMarcadores(boxOrigem, positionOrigem, positionDest, widthOrigem, heightOrigem)) {
					listAnchorOrigem.add(listPointsAnchor[i]);
				}
			}

			if (100 == calcularOverlapJanelas(boxDest, positionOrigem, widthDest, heightDest, widthMarker, heightMarker)) {
				if (100 == calcularDistanciaMarcadores(boxDest, positionDest, positionOrigem, widthDest, heightDest)) {
					listAnchorDest.add(listPointsAnchor[i]);
				}
			}
		}

		float[] pontoWindowOrigem = null;
		float[] pontoWindowDest = null;

		int maxDistTotal = 0;

		//Obter max distancia.
		for (float[] destItem : listAnchorDest) {
			float destX = destItem[0];
			float destY = destItem[1];

			for (float[] origemItem : listAnchorOrigem) {
				float origemX = origemItem[0];
				float origemY = origemItem[1];

				Point boxOrigem = new Point((int) (positionOrigem.x + widthOrigem * (0.5f - origemX)),
						(int) (positionOrigem.y + heightOrigem * (0.5f - origemY)));

				Point boxDest = new Point((int) (positionDest.x + widthDest * (0.5f - destX)),
						(int) (positionDest.y + heightDest * (0.5f - destY)));

				// Each window's score is its visible percentage scaled by how little the other
				// window covers it; the pair score is their product over 100, so 100 and 80 give
				// 80.
				int distOrigem = 0;
				distOrigem += calcularVisibilidadeJanela(boxOrigem, widthOrigem, heightOrigem, minBox, maxBox);
				distOrigem = (int) (distOrigem * calcularOverlapJanelas(boxOrigem, boxDest, widthOrigem, heightOrigem, widthDest,
						heightDest) / (float) 100);

				int distDest = 0;
				distDest += calcularVisibilidadeJanela(boxDest, widthDest, heightDest, minBox, maxBox);
				distDest = (int) (distDest * calcularOverlapJanelas(boxDest, boxOrigem, widthDest, heightDest, widthOrigem,
						heightOrigem) / (float) 100);

				int distTotal = (int) (distOrigem * distDest / (float) 100);
				// The best positive pair is kept; ties keep the first found.
				if (distTotal > 0 && distTotal > maxDistTotal) {
					maxDistTotal = distTotal;
					pontoWindowOrigem = listAnchorOrigem.get(listAnchorOrigem.indexOf(origemItem));
					pontoWindowDest = listAnchorDest.get(listAnchorDest.indexOf(destItem));
				}
			}
		}

		if (pontoWindowOrigem != null && pontoWindowDest != null) {
			return new float[]{pontoWindowOrigem[0], pontoWindowOrigem[1], pontoWindowDest[0], pontoWindowDest[1]};
		}
		return null;
	}

	//método que calcula a area visivel da janela em %, box, sendo x - y, minBox e maxBox.
	static public int calcularVisibilidadeJanela(Point centroJanela, int widthJanela, int heightJanela,
	                                             Point pontoMinMapa, Point pontoMaxMapa) {
		// Percentage of the window inside the box. A window 200 px wide and 100 px high centred at
		// x = 50 with the box starting at 0 keeps 150 px of width, so it scores 75.
		int minBoxX = centroJanela.x - widthJanela / 2;
		int maxBoxX = centroJanela.x + widthJanela / 2;

		int minBoxY = centroJanela.y - heightJanela / 2;
		int maxBoxY = centroJanela.y + heightJanela / 2;

		if (minBoxX <= pontoMinMapa.x || maxBoxX >= pontoMaxMapa.x || minBoxY <= pontoMinMapa.y || maxBoxY >= pontoMaxMapa.y) {
			int visibleWidth = widthJanela;
			if (minBoxX <= pontoMinMapa.x) {
				visibleWidth -= pontoMinMapa.x - minBoxX;
			}
			if (maxBoxX >= pontoMaxMapa.x) {
				visibleWidth -= maxBoxX - pontoMaxMapa.x;
			}

			int visibleHeight = heightJanela;
			if (minBoxY <= pontoMinMapa.y) {
				visibleHeight -= pontoMinMapa.y - minBoxY;
			}

			if (maxBoxY >= pontoMaxMapa.y) {
				visibleHeight -= maxBoxY - pontoMaxMapa.y;
			}

			float percentX = ((float) visibleWidth / (float) widthJanela);
			return Math.max((int) (percentX * visibleHeight / heightJanela * 100), 0);
		}

		return 100;

	}

	//Calcular o overlap entre janelas
	public static int calcularOverlapJanelas(Point centroJanelaA, Point centroJanelaB,
	                                         int widthJanelaA, int heightJanelaA,
	                                         int widthJanelaB, int heightJanelaB) {

		//menor X, menor Y, maior X maior Y. Criando retangulos baseados nos pontos.
		Point minA = new Point(centroJanelaA.x - widthJanelaA / 2, centroJanelaA.y - heightJanelaA / 2);
		// 100 minus the percentage of A's area that B covers, floored at 0. A 200 by 100 window
		// covered by a 50 by 100 strip scores 75; touching edges give 100.
		Point maxA = new Point(centroJanelaA.x + widthJanelaA / 2, centroJanelaA.y + heightJanelaA / 2);
		Point minB = new Point(centroJanelaB.x - widthJanelaB / 2, centroJanelaB.y - heightJanelaB / 2);
		Point maxB = new Point(centroJanelaB.x + widthJanelaB / 2, centroJanelaB.y + heightJanelaB / 2);

		//Check if the rectangles are overlapping.
		if (minA.x <= maxB.x &&
				    maxA.x >= minB.x &&
				    minA.y <= maxB.y &&
				    maxA.y >= minB.y) {

			//get the overlap region
			int overlapWidth = Math.min(maxA.x, maxB.x) - Math.max(minA.x, minB.x);
			int overlapHeight = Math.min(maxA.y, maxB.y) - Math.max(minA.y, minB.y);

			float overlapArea = (float) (overlapWidth * overlapHeight);
			float percentOverlapArea = (overlapArea / (float) (widthJanelaA * heightJanelaA));

			return Math.max(100 - (int) (percentOverlapArea * 100), 0);
		}

		//no overlap.
		return 100;
	}

	//Obter a menor distancia menor que do outro Marcador
	public static int calcularDistanciaMarcadores(Point ptOrigemBox, Point ptWindow1, Point ptWindow2,
	                                              int widthJanela, int heightJanela) {

		//menor X, menor Y, maior X maior Y. Criando retangulos baseados nos pontos.
		int minBoxX = ptOrigemBox.x - widthJanela / 2;
		// Compares squared distances from the window's box to two points, counting 0 along an axis
		// where the point is inside the box's span.
		int maxBoxX = ptOrigemBox.x + widthJanela / 2;
		int minBoxY = ptOrigemBox.y - heightJanela / 2;
		int maxBoxY = ptOrigemBox.y + heightJanela / 2;

		int distPt1X = Math.max(minBoxX - ptWindow1.x, ptWindow1.x - maxBoxX);
		int distPt1Y = Math.max(minBoxY - ptWindow1.y, ptWindow1.y - maxBoxY);
		int distPt2X = Math.max(minBoxX - ptWindow2.x, ptWindow2.x - maxBoxX);
		int distPt2Y = Math.max(minBoxY - ptWindow2.y, ptWindow2.y - maxBoxY);

		if (distPt1X < 0) {
			distPt1X = 0;
		}
		if (distPt1Y < 0) {
			distPt1Y = 0;
		}
		if (distPt2X < 0) {
			distPt2X = 0;
		}
		if (distPt2Y < 0) {
			distPt2Y = 0;
		}

		int distancia1 = distPt1X * distPt1X + distPt1Y * distPt1Y;
		int distancia2 = distPt2X * distPt2X + distPt2Y * distPt2Y;

		// Returns 100 when nearer the first point and 99 on a tie; when farther the ratio exceeds
		// 1, so the result clamps to 0. A box containing both points ties and scores 99.
		if (distancia1 < distancia2) {
			return 100;
		} else if (distancia1 == distancia2) {
			return 99;
		} else {
			//Quanto maior distance1 - menor o resultado obtido
			return Math.max(99 - (int) ((distancia1 / (float) distancia2) * 100), 0);
		}
	}

}
