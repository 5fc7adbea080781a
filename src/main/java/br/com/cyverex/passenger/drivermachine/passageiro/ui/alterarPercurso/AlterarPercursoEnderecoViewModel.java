/*
 * Holds per-row state for one address in the route editor: its short display text and whether it
 * is first, last and editable, all fixed at construction, plus the drag-mode flag shared by every
 * row. Binding methods use the row View only to reach a Context, and pick icons and visibilities
 * from these values. Clicks go to the handler with the address, an add or delete code chosen by
 * the same test that picks the action icon, and the index captured at construction.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.SolicitacaoEnderecoObj;
import br.com.cyverex.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;

public class AlterarPercursoEnderecoViewModel extends ViewModel {
    private final MutableLiveData<String> _endereco = new MutableLiveData<>();
    public LiveData<String> endereco = _endereco;

    private final MutableLiveData<Boolean> _primeiro = new MutableLiveData<>();
    public LiveData<Boolean> primeiro = _primeiro;

    private final MutableLiveData<Boolean> _ultimo = new MutableLiveData<>();
    public LiveData<Boolean> ultimo = _ultimo;

    private final MutableLiveData<Boolean> _podeEditar = new MutableLiveData<>();
    public LiveData<Boolean> podeEditar = _podeEditar;

    private final MutableLiveData<Integer> _leftContentVisibility = new MutableLiveData<>(View.VISIBLE);
    public LiveData<Integer> leftContentVisibility;

    private SolicitacaoEnderecoObj enderecoObj;
    private int index;
    private int qtd_total;
    public LiveData<Boolean> dragMode;
    private OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler;

    /**
     * ACTION_ADD and ACTION_DELETE are the codes onClickAcaoEndereco receives as its action
     * argument.
     */
    public interface OnClickAlterarEnderecoHandler {
        int ACTION_DELETE = -1;
        int ACTION_ADD = 1;

        void onClickEndereco(EnderecoObj endereco);
        void onClickAcaoEndereco(EnderecoObj endereco, int action, int index);
    }

    public AlterarPercursoEnderecoViewModel(SolicitacaoEnderecoObj enderecoObj,
                                            int index,
                                            int qtd_total,
                                            MutableLiveData<Boolean> dragMode,
                                            OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler) {
        this.enderecoObj = enderecoObj;
        this.onClickAlterarEnderecoHandler = onClickAlterarEnderecoHandler;

        this.index = index;
        this.qtd_total = qtd_total;

        // setValue must run on the main thread, as it does when the adapter builds this during
        // binding. For index 2 of 3 rows, primeiro is false and ultimo true; a single row, index 0
        // of 1, is both.
        _endereco.setValue(enderecoObj.recuperarEnderecoPequenoParaVisualizar());
        _primeiro.setValue(index == 0);
        _ultimo.setValue(index == qtd_total - 1);
        _podeEditar.setValue(enderecoObj.isEditavel());

        this.dragMode = dragMode;
    }

    public Drawable getImgItem(View view) {
        Context ctx = view.getContext();

        // Autoboxed booleans are the Boolean.TRUE or FALSE instances, so identity comparison works
        // and an unset value counts as false. The first row takes the start icon, the last takes
        // the destination icon tinted with the theme's primary color, and any other takes the stop
        // icon.
        if (Boolean.TRUE == primeiro.getValue()) {
            return ContextCompat.getDrawable(ctx, R.drawable.ic_detalhes_corrida_partida);
        } else if (Boolean.TRUE == ultimo.getValue()) {
            Drawable imgDestino = ContextCompat.getDrawable(ctx, R.drawable.ic_detalhes_corrida_destino);
            DrawableCompat.setTint(imgDestino, StyleUtil.getThemeColorPrimary(ctx));
            return imgDestino;
        } else {
            return ContextCompat.getDrawable(ctx, R.drawable.ic_detalhes_corrida_parada);
        }
    }

    public int getExibirAcaoItem(View view) {
        // With multiple destinations off in the saved client setup, the action is removed from the
        // layout. Otherwise it shows only on editable rows outside drag mode, and INVISIBLE keeps
        // its space so rows stay aligned.
        if (!ClienteSetupObj.carregar(view.getContext()).getPermitirMultidestinos()) return View.GONE;
        return podeEditar.getValue() && !dragMode.getValue() ? View.VISIBLE : View.INVISIBLE;
    }

    public Drawable getImgAcaoItem(View view) {
        Context ctx = view.getContext();
        if (isAcaoAdicionar()) {
            return ContextCompat.getDrawable(ctx, R.drawable.ic_plus);
        } else {
            return ContextCompat.getDrawable(ctx, R.drawable.ic_trash);
        }
    }

    public int getExibirMoverItem(View view) {
        // With exactly two addresses the handle is removed; otherwise non-editable rows keep its
        // space empty.
        if (qtd_total == 2) return View.GONE;
        return podeEditar.getValue() ? View.VISIBLE : View.INVISIBLE;
    }

    public void onClickAcao(View view) {
        if (onClickAlterarEnderecoHandler != null) {
            onClickAlterarEnderecoHandler.onClickAcaoEndereco(enderecoObj,
                    (isAcaoAdicionar() ? OnClickAlterarEnderecoHandler.ACTION_ADD
                    : OnClickAlterarEnderecoHandler.ACTION_DELETE),
                    index);
        }
    }

    public void onClickEndereco(View view) {
        if (onClickAlterarEnderecoHandler != null) {
            onClickAlterarEnderecoHandler.onClickEndereco(enderecoObj);
        }
    }

    private boolean isAcaoAdicionar() {
        // The limit is inclusive, so a last row with a total equal to QUANTIDADE_MAXIMA_DESTINOS
        // still offers add; one address more and it offers delete.
        return Boolean.TRUE == ultimo.getValue() && qtd_total <= ChamarTaxiActivity.QUANTIDADE_MAXIMA_DESTINOS;
    }
}
