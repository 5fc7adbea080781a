/*
 * Holds the terms-acceptance flag and sends the account-deletion request. A click disables the
 * button, builds the request from the saved client id and FCM token, and sends it through the
 * service. The response re-enables the button on every outcome except success and shows the text
 * for an error. On success it calls the registered OnSuccessCallback.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarDelecaoContaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.SolicitarDelecaoContaService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class DeletarContaViewModel extends ViewModel {
    private SolicitarDelecaoContaService solicitarDelecaoContaService;

    private final MutableLiveData<Boolean> _aceite = new MutableLiveData<>();
    public LiveData<Boolean> aceite = _aceite;

    public DeletarContaViewModel() {
        // Starting at false keeps the first toggle from unboxing null.
        _aceite.setValue(false);
    }

    public void onCheckedChanged() {
        // Toggles rather than reading the checkbox, so the flag matches it only if every check
        // change calls this once.
        _aceite.setValue(!aceite.getValue());
    }

    public void onClickDeletar(View view) {

        // Disabled so a second click cannot send while a request is pending.
        view.setEnabled(false);
        Context ctx = view.getContext();
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);

        // The service is created for a click and released when its response arrives. Its callback
        // keeps the view and context captured on that click.
        if (solicitarDelecaoContaService == null) {
            solicitarDelecaoContaService = new SolicitarDelecaoContaService(ctx, new ICallback() {
                @Override
                public void callback(String erro, Serializable obj) {
                    // Cleared first so the next click builds a new service bound to that click's
                    // view.
                    solicitarDelecaoContaService = null;
                    if (erro != null) {
                        Util.showMessageAviso(ctx, erro);
                        view.setEnabled(true);
                    } else if (obj != null) {
                        DefaultObj defaultObj = (DefaultObj) obj;
                        // A DefaultObj without success re-enables the button with no message.
                        if (defaultObj.isSuccess()) {
                            if (onSuccessCallback != null) {
                                onSuccessCallback.onSuccess();
                            }
                        } else {
                            view.setEnabled(true);
                        }
                    } else {
                        view.setEnabled(true);
                    }
                }
            });
        }

        SolicitarDelecaoContaObj jsonObj = new SolicitarDelecaoContaObj();
        jsonObj.setCliente_id(clienteSetupObj.getClienteID());
        // The FCM token goes in the user_id field.
        jsonObj.setUser_id(fcmConfigObj.getToken());

        solicitarDelecaoContaService.enviar(jsonObj);
    }

    public interface OnSuccessCallback {
        void onSuccess();
    }

    /**
     * When unset, a successful response leaves the button disabled and nothing else happens.
     */
    private OnSuccessCallback onSuccessCallback;

    public void setOnSuccessCallback(OnSuccessCallback onSuccessCallback) {
        this.onSuccessCallback = onSuccessCallback;
    }
}
