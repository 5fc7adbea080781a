package br.com.cyverex.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentContainerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import br.com.cyverex.passenger.drivermachine.MapControllerActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback2;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.Date;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    private EstimativasCategoriasService service;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private ClienteSetupObj cliSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private CategoriaObj[] categorias;
    private Float valorPendente;
    private Integer estimativaId;
    private EstimativasCategoriasObj estimativaTemporaria, ultimaEstimativaAceita;
    private int qtdTentativasErros = 0;
    private boolean travarInteracoes = false;
    private boolean erroNenhumMotorista;
    private Date dataHoraAgendamento;
    private boolean dinamicaAtiva = false;

    // UI
    private BottomSheetBehavior bottomSheetBehavior;

    // Views
    private ConstraintLayout
            clRoot,
            clBottomSheet,
            clAgendamento,
            clAlertaCupom,
            clSaldoDisponivel,
            clGps,
            clSemDestino,
            clHeader;

    private TextView
            txtDinamicaAtiva,
            txtAgendamento,
            txtAgora,
            txtAgendar,
            txtAlertTitle,
            txtDataHoraAgendamento,
            txtValorPendente;

    private ImageView
            imgAlertConfirmar,
            imgSeletorAgendamento;

    private Button btnConfirmar;
    private ImageButton btnVoltar;

    private ConfirmarNovoValorDialog confirmarNovoValorDialog;

    // Tempo
    private boolean agendamentoAberto = false;

    // Fragments
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private FragmentContainerView containerConfirmarPartida;

    /**
     * Returns early when the visibility already matches, so margins are only rewritten on a real
     * change.
     */
    private void configurarSaldoDisponivel(boolean configurar) {
        int visibility = configurar ? View.VISIBLE : View.GONE;
        if (clSaldoDisponivel.getVisibility() == visibility)
            return;

        clSaldoDisponivel.setVisibility(visibility);
        ConstraintLayout.LayoutParams bottomSheetLayoutParams = (ConstraintLayout.LayoutParams) coordBottomSheet.getLayoutParams();
        ConstraintLayout.LayoutParams txtDinamicaAtivaLayoutParams = (ConstraintLayout.LayoutParams) txtDinamicaAtiva.getLayoutParams();
        ConstraintLayout.LayoutParams txtValorPendenteLayoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
        // The same margin goes to the bottom sheet and both info texts, so they stay aligned.
        int margin = (int) getResources().getDimension(configurar ? R.dimen.categorias_bottom_sheet_margin_com_saldo_creditos : R.dimen.categorias_bottom_sheet_margin);
        bottomSheetLayoutParams.bottomMargin = margin;
        txtDinamicaAtivaLayoutParams.bottomMargin = margin;
        txtValorPendenteLayoutParams.bottomMargin = margin;
    }

    private synchronized void configurarJanelaAgendamento(boolean agendamento, boolean agendar) {
        configurarJanelaAgendamento(agendamento, agendar, false);
    }

    /**
     * agendamento opens or closes the scheduling panel. agendar selects "Agendar" instead of
     * "Agora". somenteAgendamento only changes the panel title.
     */
    private synchronized void configurarJanelaAgendamento(boolean agendamento, boolean agendar, boolean somenteAgendamento) {
        agendamentoAberto = agendamento;
        clBottomSheet.setVisibility(agendamento ? View.GONE : View.VISIBLE);
        btnConfirmar.setVisibility(agendamento ? View.INVISIBLE : View.VISIBLE);

        // The transition starts before clAgendamento changes visibility, so only that view slides
        // from the bottom over 400 ms.
        Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(400);
        transition.addTarget(clAgendamento);
        TransitionManager.beginDelayedTransition(clRoot, transition);
        clAgendamento.setVisibility(agendamento ? View.VISIBLE : View.GONE);

        // Selecionar ou desmarcar as opções
        txtAgora.setTypeface(ResourcesCompat.getFont(this, agendar ? R.font.source_sans_pro : R.font.source_sans_pro_semibold));
        txtAgendar.setTypeface(ResourcesCompat.getFont(this, agendar ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));

        int colorPrimary = StyleUtil.getThemeColorPrimary(this);
        double contraste = ColorUtils.calculateContrast(colorPrimary, Color.WHITE);
        // A contrast ratio against white below 1.75 marks the primary color as light, so both
        // options keep black text; white text is used only on the selected option over a dark
        // primary.
        boolean fundoClaro = contraste < 1.75;
        txtAgora.setTextColor(ContextCompat.getColor(this, agendar || fundoClaro ? R.color.solid_black : R.color.white));
        txtAgendar.setTextColor(ContextCompat.getColor(this, agendar && !fundoClaro ? R.color.white : R.color.solid_black));
        // The selector slides by its own width to sit under "Agendar". If it has not been laid out
        // yet, its width is 0 and it does not move.
        imgSeletorAgendamento.animate().translationX(agendar ? imgSeletorAgendamento.getWidth() : 0);


        // Only the option that is not selected accepts clicks, so tapping the current choice does
        // nothing.
        txtAgora.setClickable(agendar);
        txtAgendar.setClickable(!agendar);

        // Informações extra
        configurarViewDinamicaAtiva(!agendamento);
        configurarViewValorPendente(!agendamento);

        // This runs after configurarViewDinamicaAtiva and configurarViewValorPendente, so hiding
        // these texts here overrides whatever those calls set while the panel is open.
        if (agendamento) {
            txtDinamicaAtiva.setVisibility(View.GONE);
            txtValorPendente.setVisibility(View.GONE);
            txtAgendamento.setText(somenteAgendamento ? R.string.categoria_somente_agendamento : R.string.agendar_viagem);
        }

        // Atualizar a label com a data/hora e exibi-la se estiver selecionado
        if (agendar && dataHoraAgendamento != null) {
            txtDataHoraAgendamento.setVisibility(View.VISIBLE);
            txtDataHoraAgendamento.setText(Util.getDataSemanaDiaMesHora(this, dataHoraAgendamento));
        }
        else {
            txtDataHoraAgendamento.setVisibility(View.GONE);
        }

        // GPS visível
        clHeader.setVisibility(agendamento ? View.INVISIBLE : View.VISIBLE);
        clGps.setVisibility(agendamento ? View.INVISIBLE : View.VISIBLE);
        // The "no destination" hint shows only with the panel closed and when the destination, or
        // its LatLng, is null.
        clSemDestino.setVisibility(!agendamento && (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) ? View.VISIBLE : View.GONE);
        getGoogleMapController().getUiSettings().setAllGesturesEnabled(!agendamento);

        mostrarLocalizando(false);
        configurarExibicaoMarcadores(!agendamento);
    }

    private synchronized void configurarExibicaoAlertaCupom(boolean exibir, boolean adicionado, boolean animar) {
        if (animar) {
            // Shown, the alert moves down by twice modal_notificacao_alerta. Hidden, it returns to
            // 0.
            clAlertaCupom.animate()
                    .translationY(exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0)
                    .setDuration(1000)
                    .setListener(null);
        }
        else {
            clAlertaCupom.setTranslationY(exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta) * 2) : 0);
        }

        if (exibir) {
            clHeader.setVisibility(View.GONE);
            txtAlertTitle.setText(adicionado ? R.string.cupomAdicionado : R.string.cupomExcluido);
            clAlertaCupom.setVisibility(View.VISIBLE);
            imgAlertConfirmar.setVisibility(adicionado ? View.VISIBLE : View.GONE);
            clAlertaCupom.setBackground(ContextCompat.getDrawable(this, adicionado ? R.drawable.bg_fundo_arredondado_verde : R.drawable.bg_fundo_arredondado_cinza));
            // Each time the alert is shown, a hide is queued for 3000 ms later. The hide takes the
            // animated path.
            handler.postDelayed(() -> configurarExibicaoAlertaCupom(false, false, true), 3000);
        }
        else {
            if (!animar) {
                ocultarAlertaCupom();
            }
            else {
                if (clAlertaCupom.getVisibility() == View.VISIBLE) {
                    // The alert fades over 1000 ms and is reset only when the fade ends or is
                    // cancelled. It is skipped when the alert is already hidden.
                    clAlertaCupom.animate().alpha(0).setDuration(1000).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Views are not touched once the activity is destroyed, because the
                            // fade can outlive it.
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
     * Restores alpha 1 and translation 0, so the next display starts fully visible and in place.
     * It also brings back the header hidden while the alert shows.
     */
    private void ocultarAlertaCupom() {
        clHeader.setVisibility(View.VISIBLE);
        clAlertaCupom.setVisibility(View.GONE);
        clAlertaCupom.setTranslationY(0);
        clAlertaCupom.setAlpha(1);
    }

    /**
     * The checks run in priority order. A visible confirmation fragment lifts the GPS button by
     * its height. Otherwise dynamic pricing or a positive pending value lifts it by the peek
     * height plus that text's height, and dynamic pricing wins when both apply. If a fragment
     * exists but is not visible, nothing moves.
     */
    private synchronized void ajustarPosicaoBotoesMapa() {
        if (confirmarPartidaFragment != null
                && confirmarPartidaFragment.isVisible()
                && confirmarPartidaFragment.getView() != null
                && containerConfirmarPartida.getVisibility() == View.VISIBLE) {
            clGps.animate().translationY(-confirmarPartidaFragment.getView().getHeight());
        }
        else if (dinamicaAtiva || (valorPendente != null && valorPendente > 0)) {
            // A pending value of 0 or null does not count here.
            int peekHeight = bottomSheetBehavior.getPeekHeight();
            TextView textViewToUse = dinamicaAtiva ? txtDinamicaAtiva : txtValorPendente;
            int heightDinamica = textViewToUse.getHeight();

            clGps.animate().translationY(-peekHeight - heightDinamica);

            if (clSemDestino.getVisibility() == View.VISIBLE)
                clSemDestino.animate().translationY(-peekHeight - heightDinamica);
        }
        else if (confirmarPartidaFragment == null) {
            clGps.animate().translationY(-bottomSheetBehavior.getPeekHeight());

            if (clSemDestino.getVisibility() == View.VISIBLE)
                clSemDestino.animate().translationY(-bottomSheetBehavior.getPeekHeight());
        }
    }

    /**
     * Builds the estimate request from the current origin, stops, filters, schedule and coupon,
     * then sends it.
     */
    private void enviarService(boolean exibirBarProgresso) {
        // Service
        EstimativasCategoriasObj obj = new EstimativasCategoriasObj();
        // A missing origin latitude or longitude is sent as null, not as a string.
        obj.setClienteId(cliSetupObj.getClienteID());
        obj.setLatPartida(novaSetupObj.getEnderecoOrigem().getLat() != null ? novaSetupObj.getEnderecoOrigem().getLat().toString() : null);
        obj.setLngPartida(novaSetupObj.getEnderecoOrigem().getLng() != null ? novaSetupObj.getEnderecoOrigem().getLng().toString() : null);
        obj.setLatlngParadas(novaSetupObj.getListaParadas());
        obj.setFiltrosSolicitacao(filtrosSetupObj.getFiltrosAtivos());

        // Date and time are sent only for a scheduled trip.
        if (dataHoraAgendamento != null) {
            obj.setData(Util.getSQLDate(dataHoraAgendamento));
            obj.setHora(Util.getStrTime(dataHoraAgendamento));
        }

        if (pagSetupObj.getCupom() != null)
            obj.setCodigoCupom(pagSetupObj.getCupom().getCodigo());

        // The service and its callback are created once and reused on later calls. Only the
        // progress flag changes per call.
        if (service == null) {
            service = new EstimativasCategoriasService(this, new ICallback2() {
                @Override
                public void callback(String value1, Serializable objeto, boolean erro) {
                    boolean sucesso = false;
                    if (objeto != null) {
                        EstimativasCategoriasObj estimativasObj = (EstimativasCategoriasObj) objeto;
                        if (estimativasObj.isSuccess()) {
                            sucesso = true;
                            CrashUtil.log("Estimativas recebidas com sucesso");
                            // With the fragments hidden, the estimate is accepted and shown at
                            // once. This returns before the retry counter and the confirm button
                            // are reset.
                            if (isFragmentosEscondidos()) {
                                ultimaEstimativaAceita = estimativasObj;
                                popularTelaCategorias(estimativasObj);
                                return;
                            }

                            qtdTentativasErros = 0;
                            btnConfirmar.setEnabled(true);

                            CategoriaObj[] categoriasRecebidas = estimativasObj.getResponse().getCategorias();
                            Float percDesconto = 0F;

                            // Buscar a porcentagem de desconto do cupom
                            if (pagSetupObj.getDesconto() != null && pagSetupObj.getDesconto().getPercDesconto() != null) {
                                percDesconto = pagSetupObj.getDesconto().getPercDesconto();
                            }

                            // Verificar se a categoria existe
                            boolean activeCategoryExists = false;
                            // This placeholder is read only when a match was found.
                            CategoriaObj categoria = new CategoriaObj();

                            // There is no break, so if several entries share the id, the last
                            // match wins.
                            for (CategoriaObj categoriaIteracao : categoriasRecebidas) {
                                if (novaSetupObj.getCategoriaObj() != null && categoriaIteracao != null && novaSetupObj.getCategoriaObj().getId().equals(categoriaIteracao.getId())) {
                                    activeCategoryExists = true;
                                    categoria = categoriaIteracao;
                                }
                            }

                            // Se encontrou a categoria pré-selecionada, trabalhar com ela
                            if (activeCategoryExists) {
                                CrashUtil.log("Confirmando novo valor da estimativa");
                                // The estimate is held as temporary until the user confirms the
                                // new value. It is priced for the current payment type with the
                                // coupon percent, which is 0 when there is no discount.
                                estimativaTemporaria = estimativasObj;
                                exibirConfirmarNovoValorFragment(categoria.getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), percDesconto, true), categoria);
                            }
                            else {
                                CrashUtil.log("Categoria não encontrada, exibindo as categorias novamente");
                                // The previously selected category is gone. Open confirmation
                                // windows are closed, the list is rebuilt, and interactions are
                                // unlocked.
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

                    // Failure covers a null result and a result that is not a success.
                    if (!sucesso) {
                        CrashUtil.log("Erro ao receber estimativas: " + value1);
                        // Unless the error is "no driver", estimates are cleared from the client's
                        // saved categories. The list then falls back to those categories and is
                        // persisted.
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
                            // erro marks a transport failure, shown as the connection message.
                            exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
                        }
                        else {
                            DefaultObj defaultObj = ((DefaultObj) objeto);
                            ValidationErrors[] validationErrors = defaultObj.getValidationErrors();

                            // Only the first validation error is checked. A suspended client gets
                            // error type 1, all other errors type 0.
                            if (validationErrors != null && "cliente_suspenso_nota".equalsIgnoreCase(validationErrors[0].getField())) {
                                exibirErroEstimativas(value1, false, 1);
                            }
                            else {
                                exibirErroEstimativas(value1, false, 0);
                            }
                        }

                        configurarConfirmacaoEndereco(false);
                        atualizarView();
                        atualizarMapa();
                    }
                }
            });
            // Errors are not shown by the service, because the callback chooses the message
            // itself.
            service.setShowError(false);
        }

        service.setShowProgress(exibirBarProgresso);
        // A send that cannot start shows the same connection error as a failed response.
        if (!service.enviar(obj))
            exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
    }
}
