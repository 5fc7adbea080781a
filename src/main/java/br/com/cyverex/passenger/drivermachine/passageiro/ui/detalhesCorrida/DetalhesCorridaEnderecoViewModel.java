/*
 * Holds one address row's display state as LiveData and picks its icon: departure, stop, or
 * destination tinted with the theme's primary color. The adapter builds one per row, and the
 * values are only set in the constructor.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;

public class DetalhesCorridaEnderecoViewModel extends ViewModel {

    /**
     * The writable holders stay private, and the public fields expose them read-only to the layout
     * binding.
     */
    private MutableLiveData<String> _endereco = new MutableLiveData<>();
    private MutableLiveData<Boolean> _primeiro = new MutableLiveData<>();
    private MutableLiveData<Boolean> _ultimo = new MutableLiveData<>();

    ////////////////////////////////////
    // Propriedades visíveis
    public LiveData<String> endereco = _endereco;
    public LiveData<Boolean> primeiro = _primeiro;
    public LiveData<Boolean> ultimo = _ultimo;
    ////////////////////////////////////

    public DetalhesCorridaEnderecoViewModel(String endereco, boolean primeiro, boolean ultimo) {
        // LiveData.setValue must run on the main thread, so instances have to be built there.
        this._endereco.setValue(endereco);
        this._primeiro.setValue(primeiro);
        this._ultimo.setValue(ultimo);
    }

    public Drawable getImgItem(View view) {
        Context ctx = view.getContext();
        // Identity comparison works because autoboxed flags are the canonical Boolean.TRUE, and a
        // null value counts as false. The first flag is checked first, so a list with only the
        // departure, where first and last are both true, shows the departure icon.
        if (Boolean.TRUE == this.primeiro.getValue()) {
            return ContextCompat.getDrawable(ctx, R.drawable.ic_detalhes_corrida_partida);
        }
        if (Boolean.TRUE == this.ultimo.getValue()) {
            Drawable dr = ContextCompat.getDrawable(ctx, R.drawable.ic_detalhes_corrida_destino);
            DrawableCompat.setTint(dr, StyleUtil.getThemeColorPrimary(ctx));
            return dr;
        }
        return ContextCompat.getDrawable(ctx, R.drawable.ic_detalhes_corrida_parada);
    }

}
