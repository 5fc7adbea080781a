package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.cyverex.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.cyverex.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.Date;
import java.util.LinkedList;

/**
 * Screen that lists per-category estimates in a bottom sheet. It handles immediate or scheduled
 * requests, payment method, extras and the pickup confirmation step.
 */
public class EstimativasCategoriasActivity extends MapControllerActivity {

    private ImageButton btnVoltar, bsBtnVoltar;
    private Button btnConfirmar;

    private ConstraintLayout clOpcionaisHeader, clOpcionais, clBottomSheetHeader, clBottomSheet, clHeader, clGps,
            clEnderecoViews, clAgendamento, clAgoraAgendar, clAlertaCupom, clRoot, clSemDestino, clSaldoDisponivel,
            clPinConfirmarEndereco, clPontoConfirmacao;

    private ImageView imgSeletorAgendamento, imgMetodoPagamento, imgAlertConfirmar, imgGps, imgPinConfirmarEndereco,
            imgPositionGps;

    private TextView txtDinamicaAtiva, txtQtdOpcionais, txtDataHoraPicker, txtLocalPartida, txtQtdOpcionaisInferior,
            txtValorPendente, txtTitleBottomSheet, txtNomeMetodoPagamento, txtAlertTitle, txtAgendar, txtAgora,
            txtDataHoraAgendamento, txtOpcionais, txtValorSaldo, txtAgendamento, txtValoresSujeitosAlteracao;

    private RecyclerView recyclerCategorias;

    private BottomSheetBehavior bottomSheetBehavior;

    private View viewBottomSheetHandler, viewSpacingOpcionais, viewOpcionaisBorder;

    private SingleDateAndTimePicker pickerAgendamento;

    private FragmentContainerView containerMapa, containerDesconto, containerConfirmarPartida;

    private ScrollTravavelLayoutManager scrollTravavelLayoutManager;

    private ClienteSetupObj cliSetupObj;

    private CategoriaObj[] categorias;

    private EstimativasCategoriasService service;

    private BitmapDrawableCache drawableCache;

    private NovaSolicitacaoSetupObj novaSetupObj;

    private FiltrosSolicitacaoSetupObj filtrosSetupObj;

    private FormaPagamentoSetupObj pagSetupObj;

    private int bottomSheetHeaderHeight = -1;

    private int insetStatusBar = 0;

    private ConfirmarPartidaFragment confirmarPartidaFragment;

    private LatLng posicaoOriginal;

    private Float valorPendente;

    private Integer estimativaId;

    private boolean permitirAgendamento;

    private long lastRelocationCall;

    private boolean travarInteracoes = false;

    private boolean primeiraVezCarregandoEndereco;

    private boolean atualizouPartida = false;

    private boolean voltouSelecaoEndereco;

    private EnderecoObj partidaAntigaObj, destinoAntigoObj, partidaOriginalObj;

    private LinkedList<EnderecoObj> paradasAntigasObj;

    private String taxistaEspecificado;

    private Date dataHoraAgendamento;

    private ActivityResultLauncher<Intent> editarPartidaResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate() so the value is already in place while the base class's
        // onCreate runs.
        needGPS = true;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_estimativas_categorias);

        // Status Bar transparente
        ManagerUtil.setStatusBarTransparente(this, true);

        cliSetupObj = ClienteSetupObj.carregar(this);
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);

        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);

        // Devemos sempre apagar a nova solicitação neste cenário
        novaSetupObj.apagar(this);

        // Filtros da solicitação
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, cliSetupObj.getFiltros_solicitacao());
        // Filters are cleared and saved right away, so the stored filters also start empty for
        // this request.
        filtrosSetupObj.limparFiltros();
        filtrosSetupObj.salvar(this);

        // Cache dos bitmaps
        drawableCache = BitmapDrawableCache.getInstance(this);

        // Estimate data from a previous request is wiped from every category so stale prices and
        // dynamic-area flags are not shown. This is skipped when Util.ehVazio reports no
        // categories.
        if (!Util.ehVazio(cliSetupObj.getCategorias())) {
            for (CategoriaObj categoriaObj : cliSetupObj.getCategorias()) {
                categoriaObj.setEstimativaPagamentos(null);
                categoriaObj.setDinamicaAreaAtiva(false);
                categoriaObj.setEstimativaOriginal(null);
            }
        }

        // No pending amount or estimate id exists until the new estimate arrives.
        valorPendente = null;

        estimativaId = null;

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

        // The button starts disabled and its click handler also refuses while an estimate is
        // running.
        btnConfirmar.setEnabled(false);

        btnConfirmar.setOnClickListener(v -> {
            // Guards run in order: interaction lock, estimate in flight, no category chosen,
            // required destination missing. Any one of them aborts the confirmation.
            if (travarInteracoes)
                return;

            // An estimate request is still running, so the button is disabled again until new
            // values arrive.
            if (service.isRunning()) {
                btnConfirmar.setEnabled(false);
                return;
            }

            if (novaSetupObj.getCategoriaObj() == null)
                return;

            // The destination counts as missing both when it is null and when it has no LatLng.
            if (cliSetupObj.getExigir_endereco_desejado() == true
                    && (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null)) {
                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.campoObrigatorio, getString(R.string.enderecoChegada)));
                return;
            }

            // Não é permitido realizar solicitação imediata nesta categoria
            if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoImediata() && dataHoraAgendamento == null) {
                // The category only accepts scheduled rides and none is set, so the scheduling
                // window opens instead of confirming.
                configurarJanelaAgendamento(true, false, true);
            } else if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoProgramada() && dataHoraAgendamento != null) {
                // The category rejects scheduled rides. The user may drop the schedule, which
                // requests estimates again for an immediate ride.
                ModalBottomSheet.show(this, getString(R.string.categoria_indisponivel_agendamento), null, 0, 0,
                        getString(R.string.remover_agendamento), () -> {
                            removerAgendamento();
                            enviarService(false);
                        }, getString(R.string.fechar), null);
            } else {
                // The pickup is cloned before the confirm fragment opens so later edits can be
                // compared with it. posicaoOriginal keeps the matching coordinates.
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
            // With no confirmed schedule, cancelling falls back to an immediate ride. Otherwise
            // the picker is reset to the confirmed date and the window closes, keeping that
            // schedule.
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
            // The picked time must be strictly in the future. A date equal to the current
            // millisecond is rejected too.
            if (pickerAgendamento.getDate().getTime() <= System.currentTimeMillis()) {
                Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
            } else {
                // True when no date was confirmed before or the picked date differs. For example,
                // the first confirmation is always true, and re-confirming the same minute is
                // false, which avoids a redundant estimate request.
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
            // Proceeds only when travarInteracoes() returns true. This method is distinct from the
            // travarInteracoes field checked by the confirm button.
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

                lastRelocationCall = System.currentTimeMillis();

                mostrarLocalizando(true);

                // While the confirm-pickup fragment is shown, the camera centres on the passenger
                // instead of the usual framing.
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
                // The listener removes itself, so this runs once after the first layout. Until
                // then bottomSheetHeaderHeight stays -1.
                clRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();

                // A negative translation lifts the view by the header height. For a 120 px header,
                // the translation is -120, keeping the view above the sheet header.
                if (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null)
                    clSemDestino.setTranslationY(-bottomSheetHeaderHeight);

                clGps.setTranslationY(-bottomSheetHeaderHeight);

                // The picker label is filled only after the first layout, from the picker's
                // current date.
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
        // The sheet can never be hidden and starts non-draggable. It becomes draggable only
        // through the collapsed-state rule below, and both the settling and expanded states turn
        // dragging off again.
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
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
                        // Dragging is re-enabled only in the collapsed state and only with more
                        // than three categories. With three or fewer the sheet stays fixed. This
                        // requires categorias to be assigned before the sheet first collapses.
                        if (categorias.length > 3)
                            bottomSheetBehavior.setDraggable(true);

                        configurarViewDinamicaAtiva(true);
                        configurarViewValorPendente(true);

                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        // The camera update waits 2000 ms after the sheet settles half-expanded.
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
        recyclerCategorias.setLayoutManager(scrollTravavelLayoutManager);
        // Scrolling is locked on both axes and nested scrolling is off, so the list does not
        // consume gestures meant for the bottom sheet.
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
                // Only the status bar inset is read. Returning CONSUMED stops child views from
                // receiving any insets.
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());

                // Stays 0 until the first insets dispatch reaches clRoot.
                insetStatusBar = systemBars.top;

                ((ConstraintLayout.LayoutParams) clHeader.getLayoutParams()).topMargin = insetStatusBar;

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

                // Only RESULT_OK is handled. A cancelled edit leaves the pickup, destination and
                // flags as they were.
                if (result.getResultCode() == RESULT_OK) {
                    voltouSelecaoEndereco = true;

                    // Destino e paradas inalterados
                    if (destinoAntigoObj != null && destinoAntigoObj.equals(novaSetupObj.getEnderecoDestino())
                            && paradasAntigasObj != null && paradasAntigasObj.equals(novaSetupObj.getListaParadas())) {
                        // Only the address text is compared, not the coordinates, so a pin moved
                        // within the same street address does not count as a new pickup. This
                        // relies on partidaAntigaObj being set whenever destinoAntigoObj and
                        // paradasAntigasObj are.
                        atualizouPartida = partidaAntigaObj.getEndereco().equals(novaSetupObj.getEnderecoOrigem().getEndereco()) == false;

                        if (atualizouPartida) {
                            // The new pickup becomes the baseline that later confirmations compare
                            // against.
                            partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();

                            primeiraVezCarregandoEndereco = true;

                            atualizarCameraFocarPassageiro();
                        } else {
                            // Same address text: the previous origin object is put back,
                            // discarding whatever the selection screen stored.
                            novaSetupObj.setEnderecoOrigem(partidaAntigaObj);
                        }

                        exibirConfirmarPartidaFragment(atualizouPartida, atualizouPartida);
                        atualizarView(atualizouPartida);
                        // Assumes the confirm-pickup fragment is still open here; it is only
                        // cleared in the destination-changed branch below.
                        confirmarPartidaFragment.atualizarView(novaSetupObj.getEnderecoOrigem());
                    } else { // O destino foi atualizado
                        // A new destination or new stops invalidate the estimates, so the
                        // confirm-pickup flow is closed, its reference dropped, and the map and
                        // estimates are reloaded.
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
}
