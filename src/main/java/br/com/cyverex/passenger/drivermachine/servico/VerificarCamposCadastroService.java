/*
 * Sends whichever of email, phone and CPF are present to the registration field check and returns
 * the parsed VerificarCamposCadastroObj. enviar stores the request in objeto, prepareToSend builds
 * the map from it, and prepareToReceive replaces it with the reply. Session token, progress and
 * error display are all turned off.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.VerificarCamposCadastroObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VerificarCamposCadastroService extends CoreCommJ {

    private final static String URL_VERIFICAR_CAMPOS = "passageiro/verificarCamposCadastro";
    private final static String EMAIL = "email";
    private final static String TELEFONE = "telefone";
    private final static String CPF = "cpf";

    private VerificarCamposCadastroObj objeto;

    public VerificarCamposCadastroService(Context context, ICallback callback) {
        super(context, callback, URL_VERIFICAR_CAMPOS, false);
        super.setSendSessionToken(false);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, VerificarCamposCadastroObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        // Each field is optional, and a null value keeps its key out of the map. For example, a
        // request holding only an email passes just the email entry to addParam.
        if (objeto.getEmail() != null){
            addParam(params, EMAIL, objeto.getEmail());
        }

        if (objeto.getTelefone() != null){
            addParam(params, TELEFONE, objeto.getTelefone());
        }

        if (objeto.getCpf() != null){
            addParam(params, CPF, objeto.getCpf());
        }

        return params;
    }

    public boolean enviar(DefaultObj objeto) {
        this.objeto = (VerificarCamposCadastroObj) objeto;
        return super.enviar();
    }
}
