/*
 * Exposes the email from the saved client setup for display and forwards the acknowledgement click
 * to a registered callback.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;

public class DeletarContaRespostaViewModel extends AndroidViewModel {
    private final MutableLiveData<String> _email = new MutableLiveData<>();
    public LiveData<String> email = _email;

    public DeletarContaRespostaViewModel(@NonNull Application application) {
        super(application);
        // Read once at construction; later changes to the saved setup are not reflected.
        _email.setValue(ClienteSetupObj.carregar(application).getEmail());
    }

    public interface OnClickCallback {
        void onClick();
    }

    private OnClickCallback onClickCallback;

    /**
     * Does nothing until setOnSuccessCallback has stored a callback.
     */
    public void onClickEntendi() {
        if (onClickCallback != null) {
            onClickCallback.onClick();
        }
    }

    public void setOnSuccessCallback(OnClickCallback onSuccessCallback) {
        this.onClickCallback = onSuccessCallback;
    }
}
