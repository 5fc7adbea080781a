/*
 * Posts a passenger password update to passageiro/atualizarSenha. It works like the personal data
 * update but sends only the user id, the stored client id and the client object as JSON. enviar
 * stores the request and stamps the app version before delegating the send. The Gson-parsed reply
 * replaces the stored request.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// Serviço para atualizar a senha do passageiro
public class AtualizarSenhaService extends CoreCommJ {

    private TratarPassageiroObj objeto;
    private ClienteSetupObj cliObj;
    private static final String URL_ATUALIZAR_SENHA = "passageiro/atualizarSenha";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE = "cliente";

    public AtualizarSenhaService(Context ctx, ICallback baseCallback) {
        super(ctx, baseCallback, URL_ATUALIZAR_SENHA, false);
        setShowProgress(true);
        setShowError(true);
        // Read once at construction; prepareToSend takes the client id from here, not from the
        // request object.
        cliObj = ClienteSetupObj.carregar(ctx);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        return this.objeto = (new Gson()).fromJson(response, TratarPassageiroObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, cliObj.getClienteID());
        // The whole client object goes as a single JSON string parameter.
        addParam(params, CLIENTE, gson.toJson(objeto.getCliente()));
        return params;
    }

    /**
     * Método que irá enviar a mensagem
     *
     * @return <code>true</code>true caso o envio =tenha sido realizado
     * <code>false</code> false caso n?o foi poss?vel enviar
     */
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (TratarPassageiroObj) objeto;
        // A DefaultObj of another type fails the cast above with ClassCastException before the
        // version is set or anything is sent.
        this.objeto.setVersao(ManagerUtil.getAppVersion(ctx));
        return super.enviar();
    }

}
