/*
 * Cancels a ride request from the passenger side by posting to solicitacao/cancelamento, the same
 * endpoint CancelarCorridaTaxiService uses. enviar stores a CancelarCorridaPassageiroObj,
 * prepareToSend turns it into six parameters, and the reply is parsed into the same type and
 * replaces the stored request. Besides the ids and the cancellation reason id, it sends the two
 * values under the public keys visualizou_taxa_cancelamento and confirmou_mensagem_cancelamento.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CancelarCorridaPassageiroService extends CoreCommJ {

    private static final String URL = "solicitacao/cancelamento";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    /**
     * The request id is sent under the key id, as in the taxi-side cancellation.
     */
    private static final String SOLICITACAO_ID = "id";
    private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";
    /**
     * These two keys are public, unlike the other keys in this class.
     */
    public static final String VISUALIZOU_TAXA_CANCELAMENTO = "visualizou_taxa_cancelamento";
    public static final String CONFIRMOU_MENSAGEM_CANCELAMENTO = "confirmou_mensagem_cancelamento";
    private CancelarCorridaPassageiroObj objeto;

    public CancelarCorridaPassageiroService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        Gson gson = new Gson();
        this.objeto = gson.fromJson(retorno, CancelarCorridaPassageiroObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, USER_ID, this.objeto.getUser_id());
        // Sending cliente_id is what separates this from the taxi variant, which sends taxista_id
        // in its place.
        addParam(paramList, CLIENTE_ID, this.objeto.getCliente_id());
        addParam(paramList, SOLICITACAO_ID, this.objeto.getId());
        addParam(paramList, MOTIVO_CANCELAMENTO_ID, this.objeto.getMotivo_cancelamento_id());
        addParam(paramList, VISUALIZOU_TAXA_CANCELAMENTO, this.objeto.getVisualizouTaxaCancelamento());
        addParam(paramList, CONFIRMOU_MENSAGEM_CANCELAMENTO, this.objeto.getConfirmouMensagemCancelamento());

        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (CancelarCorridaPassageiroObj) objeto;
        return super.enviar();
    }
}
