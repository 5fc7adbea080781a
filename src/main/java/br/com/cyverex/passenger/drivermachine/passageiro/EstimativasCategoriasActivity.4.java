package br.com.cyverex.passenger.drivermachine.passageiro;

import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.EstimativaCategoriaAdapter;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ModalBottomSheet;
import br.com.cyverex.passenger.drivermachine.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    private ClienteSetupObj cliSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;

    private ConstraintLayout clBottomSheet;
    private ConstraintLayout clBottomSheetHeader;
    private ConstraintLayout clOpcionaisHeader;
    private View viewSpacingOpcionais;
    private TextView txtTitleBottomSheet;
    private ImageButton bsBtnVoltar;
    private ConstraintLayout clOpcionais;
    private TextView txtDinamicaAtiva;
    private TextView txtValoresSujeitosAlteracao;
    private TextView txtValorPendente;
    private ConstraintLayout clSemDestino;
    private ConstraintLayout clPontoConfirmacao;
    private Button btnConfirmar;

    private RecyclerView recyclerCategorias;
    private ScrollTravavelLayoutManager scrollTravavelLayoutManager;
    private EstimativaCategoriaAdapter estimativaCategoriaAdapter;

    private View viewBottomSheetHandler;
    private BottomSheetBehavior bottomSheetBehavior;
    private int bottomSheetHeaderHeight = -1;
    private int insetStatusBar = 0;

    private DescontoFragment descontoFragment;
    private FragmentContainerView containerDesconto;
    private ConfirmarPartidaFragment confirmarPartidaFragment;

    private Float valorPendente;
    private Runnable valorPendenteRunnable;
    private boolean dinamicaAtiva = false;
    private boolean agendamentoAberto = false;
    private boolean travarInteracoes = false;

    private CategoriaObj[] categorias;
    private Integer categoriaId;
    private String siglaMoeda;
    private Date dataHoraAgendamento;
    private ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categoriasViewList;

    private void atualizarCategorias() {
        if (!Util.ehVazio(categorias)) {
            final int totalCategorias = categorias.length;
            // With three categories or fewer, every row fits in the collapsed sheet, so dragging
            // is turned off. The handle is made INVISIBLE rather than GONE so it keeps its space
            // in the header.
            if (totalCategorias <= 3) {
                bottomSheetBehavior.setDraggable(false);
                viewBottomSheetHandler.setVisibility(View.INVISIBLE);
            } else {
                configurarBottomSheetHeader(false);
                // Dragging is re-enabled only once the sheet is collapsed. Otherwise the sheet is
                // collapsed first, and dragging stays as it was until then.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setDraggable(true);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            String tipoPagamentoId = pagSetupObj.getTipoPagamento().getTipo();
            EstimativaCategoriaAdapter.EstimativaCategoriaView[] estimativaCategoriaViewArray
                    = new EstimativaCategoriaAdapter.EstimativaCategoriaView[totalCategorias];
            int categoriaSelecionadaIndex = -1;
            // Guarantees a selected category before the loop, so getCategoriaObj() is non-null
            // below and when the adapter is built at the end.
            if (novaSetupObj.getCategoriaObj() == null) {
                configurarCategoria(categorias[0]);
            }
            for (int i = 0; i < totalCategorias; i++) {
                // The saved selection is matched by id, not by reference, because a refreshed
                // categorias array holds new objects.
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
                            // Taps are ignored while interactions are locked or while the sheet is
                            // still animating between states.
                            if (travarInteracoes
                                    || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                                return;
                            }
                            // The collapse is posted so it runs after this click has been handled.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                }
                            });
                            int c = -1;
                            for (int j = 0; j < totalCategorias; j++) {
                                if (id.equals(categorias[j].getId())) {
                                    // Tapping the category that is already selected opens its
                                    // details and leaves the selection unchanged.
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
                                // Falls back to the first category so a selection always exists.
                                CrashUtil.logException(new Exception("Id da categoria selecionada na lista não foi encontrado."));
                                c = 0;
                            }

                            // When the tap comes from the expanded list, the order is rebuilt from
                            // the original array. A tapped row past the first three is moved to
                            // the front so it shows in the collapsed sheet. For example, c = 4
                            // over six rows gives the order 4,0,1,2,3,5. From the collapsed sheet
                            // the current order is kept, since the tapped row is already visible.
                            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                                categoriasViewList = new ArrayList<>(Arrays.asList(estimativaCategoriaViewArray));
                                if (c >= 3) {
                                    categoriasViewList.add(0, categoriasViewList.remove(c));
                                }
                            }
                            configurarCategoria(categorias[c]);
                            // The adapter is recreated with the tapped id so it highlights the new
                            // selection.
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

            // The saved category is not in this list, so the selection reverts to the first
            // category.
            if (categoriaSelecionadaIndex < 0) {
                configurarCategoria(categorias[0]);
                categoriaSelecionadaIndex = 0;
            }

            categoriasViewList = new ArrayList<>(Arrays.asList(estimativaCategoriaViewArray));
            // Same reordering as on tap: a selection beyond the first three rows moves to the top
            // of the collapsed view.
            if (categoriaSelecionadaIndex >= 3) {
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
     * Stores the selection and refreshes every view that depends on it. categoriaId mirrors the id
     * as an Integer, and a non-numeric id makes Integer.parseInt throw NumberFormatException.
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
        // A payment type with a discount shows the "advance" label instead of confirming the
        // category by name.
        if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().hasDesconto()) {
            btnConfirmar.setText(R.string.mainbuttonAvancar);
        } else if (categoriaObj.getNome() != null) {
            btnConfirmar.setText(getString(R.string.confirmarCategoria, categoriaObj.getNome()));
        } else {
            btnConfirmar.setText(R.string.confirmar);
        }
    }

    private void carregarEndereco() {
        // No lookup happens while the discount screen is on top.
        if (descontoFragment != null && descontoFragment.isVisible() && containerDesconto.getVisibility() == View.VISIBLE) {
            return;
        }
        EnderecoObj objEnderecoEscolhido = new EnderecoObj();

        int[] location = new int[2];
        // The view's top-left corner on screen, as returned by getLocationOnScreen, is the point
        // projected to map coordinates.
        clPontoConfirmacao.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Point centerPoint = new Point(x, y);
        LatLng centerLatLng = getGoogleMapController().getProjection().fromScreenLocation(centerPoint);
        objEnderecoEscolhido.setLat(centerLatLng.latitude);
        objEnderecoEscolhido.setLng(centerLatLng.longitude);

        try {
            locRet.getEndereco(this, objEnderecoEscolhido.getLat(), objEnderecoEscolhido.getLng(),
                    cliSetupObj.getUsar_geocode_nativo_gps(), 1,
                    new ICallbackAddress() {
                        @Override
                        public void callback(EnderecoObj obj) {
                            // The lookup is asynchronous, so its result is dropped if the
                            // confirmation fragment is no longer visible.
                            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                                if (obj == null || Util.ehVazio(obj.getEndereco())) {
                                    confirmarPartidaFragment.atualizarView(null, true);
                                } else {
                                    // Atualizar a latitude e longitude com o valor do ponto de confirmação do mapa
                                    obj.setLat(objEnderecoEscolhido.getLat());
                                    obj.setLng(objEnderecoEscolhido.getLng());
                                    confirmarPartidaFragment.atualizarView(obj);
                                }
                                // The confirm button is re-enabled whether or not an address was
                                // found.
                                confirmarPartidaFragment.habilitarBotaoConfirmar(true);
                            }
                        }
                    });
        } catch (Exception exception) {
            // Não tem o que fazer.
        }
    }

    private void configurarViewValorPendente(boolean temPendente) {

        // A single runnable instance is kept so hasCallbacks and removeCallbacks can match what
        // was posted.
        if (valorPendenteRunnable == null) {
            valorPendenteRunnable = new Runnable() {
                @Override
                public void run() {
                    // A null or zero pending value ends the blink loop by not reposting.
                    if (valorPendente == null || valorPendente == 0f) {
                        txtValorPendente.setVisibility(View.GONE);
                        return;
                    }

                    // With the dynamic-price banner active, the pending-value text takes the
                    // banner's height and toggles visibility every 2000 ms, alternating with the
                    // banner in the same spot.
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
                        handler.postDelayed(valorPendenteRunnable, 2000);
                    } else {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                        txtValorPendente.setLayoutParams(layoutParams);
                        txtValorPendente.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        // The pending value is shown only when it is positive, no scheduling screen is open and no
        // fragment covers the sheet.
        if (temPendente && valorPendente != null &&  valorPendente > 0 && !agendamentoAberto && isFragmentosEscondidos()) {
            txtValorPendente.setText(String.format(
                    Locale.getDefault(),
                    getString(R.string.valorPendenteIncluso),
                    siglaMoeda,
                    valorPendente));
            // Places the text just above the collapsed sheet.
            txtValorPendente.setTranslationY(bottomSheetBehavior.getPeekHeight() * -1);
            if (dinamicaAtiva) {
                txtValorPendente.setVisibility(View.GONE);
                // Prevents starting a second blink loop alongside one already queued.
                if (!handler.hasCallbacks(valorPendenteRunnable)) {
                    handler.postDelayed(valorPendenteRunnable, 2000);
                }
            } else {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                txtValorPendente.setLayoutParams(layoutParams);
                txtValorPendente.setVisibility(View.VISIBLE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMapPaddings();
                    }
                });
            }
            ajustarPosicaoBotoesMapa();
        } else {
            txtValorPendente.setVisibility(View.GONE);
            handler.removeCallbacks(valorPendenteRunnable);
        }
    }

    private synchronized void configurarViewDinamicaAtiva(boolean isExibir) {
        // The banner needs a category with dynamic pricing, no scheduling screen open and no
        // fragment shown.
        final boolean mostrarDinamicaAtiva = isExibir
                && novaSetupObj.getCategoriaObj() != null
                && novaSetupObj.getCategoriaObj().isDinamicaAreaAtiva()
                && !agendamentoAberto
                && isFragmentosEscondidos();

        boolean aplicarTextViewDimanicaAtiva = mostrarDinamicaAtiva;
        if (mostrarDinamicaAtiva) {
            // A scheduled ride with scheduled dynamic pricing allowed gets the time-variable
            // message. Otherwise the banner is shown only if the setup asks for it.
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
                // A zero translation means the banner has not been placed yet. It starts one
                // banner-height below its final spot, so the animation below slides it up.
                if (txtDinamicaAtiva.getTranslationY() == 0) {
                    txtDinamicaAtiva.setTranslationY((bottomSheetBehavior.getPeekHeight() * -1) + txtDinamicaAtiva.getHeight());
                }
            }
        }

        // True only when the banner is actually displayed with one of the two messages. The
        // pending-value blink depends on this.
        dinamicaAtiva = aplicarTextViewDimanicaAtiva && ((dataHoraAgendamento != null
                && cliSetupObj.getPermitirDinamicaProgramada())
                || cliSetupObj.isExibirMensagemDinamicaAtiva());

        // Shown, the banner sits right above the sheet's peek. Hidden, it slides down by its own
        // height, behind the sheet.
        txtDinamicaAtiva.animate()
                .translationY(
                        mostrarDinamicaAtiva
                                ? bottomSheetBehavior.getPeekHeight() * -1
                                : (bottomSheetBehavior.getPeekHeight() * -1) + txtDinamicaAtiva.getHeight()
                );

        // Posted so map paddings, camera and buttons use the banner position after layout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshMapPaddings();
                atualizarCamera();
                ajustarPosicaoBotoesMapa();
            }
        });
    }

    private synchronized void configurarBottomSheetHeight(int acrescentarTamanho) {
        // A negative header height means it was never measured, so the call is ignored.
        if (bottomSheetHeaderHeight < 0) {
            return;
        }

        // The header is re-measured only while collapsed, because the expanded header has
        // different padding and content. For example, a 120 px header plus acrescentarTamanho 300
        // gives a peek of 420 px.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();
        }

        final int peekHeight = bottomSheetHeaderHeight + acrescentarTamanho;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The banners are repositioned after the new peek height is set, because both
                // offset themselves by it.
                bottomSheetBehavior.setPeekHeight(peekHeight, true);
                configurarViewDinamicaAtiva(true);
                configurarViewValorPendente(true);
            }
        });

        if (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) {
            clSemDestino.setVisibility(View.VISIBLE);
        } else {
            clSemDestino.setVisibility(View.GONE);
        }

        ajustarPosicaoBotoesMapa();
    }

    private synchronized void configurarBottomSheetHeader(boolean isOpened) {
        // With no categories, the header is left unchanged.
        if (categorias == null || categorias.length < 1) {
            return;
        }

        int categoriasMargin = (int) getResources().getDimension(R.dimen.categorias_margin);
        int padding8 = (int) getResources().getDimension(R.dimen.dimen_8dp);
        int padding12 = (int) getResources().getDimension(R.dimen.dimen_12dp);

        bsBtnVoltar.setVisibility(isOpened ? View.VISIBLE : View.GONE);
        clOpcionaisHeader.setVisibility(isOpened ? View.GONE : View.VISIBLE);
        viewBottomSheetHandler.setVisibility(isOpened ? View.GONE
                : categorias.length <= 3 ? View.INVISIBLE : View.VISIBLE);
        viewSpacingOpcionais.setVisibility(isOpened ? View.VISIBLE : View.GONE);
        clOpcionais.setVisibility(isOpened ? View.VISIBLE : View.GONE);

        if (isOpened) {
            // When expanded, the status bar inset is added to the top padding so the header clears
            // the status bar.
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

        // A single category means there is nothing to choose, so the title asks only for
        // confirmation.
        if (categorias.length == 1) {
            txtTitleBottomSheet.setText(R.string.confirmeSuaViagem);
        } else {
            txtTitleBottomSheet.setText(isOpened ? R.string.escolhaSuaViagem : R.string.escolhaTipoViagem);
        }

        // The confirm button is not touched while a fragment covers the sheet.
        if (isFragmentosEscondidos()) {
            btnConfirmar.setVisibility(isOpened ? View.GONE : View.VISIBLE);
        }

        // The list scrolls only when expanded. Collapsed, it is pinned at the top so the first
        // rows line up with the peek height.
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

}
