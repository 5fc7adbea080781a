/*
 * Sends a client id and an action code to the app review endpoint and parses the reply into a
 * RegistrarAcaoAppReviewObj. A caller passes the request object to enviar, which stores it in
 * objeto before handing off to the inherited enviar. prepareToSend then reads that stored object.
 * prepareToReceive overwrites the same field with the parsed response, so objeto holds the request
 * until the reply arrives and the reply after.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarAcaoAppReviewService extends CoreCommJ
{
    private static final String URL      = "avaliacao/registrarAcao";

    private static final String CLIENTE_ID = "cliente_id";
    private static final String ACAO = "acao";

    /**
     * Shared by the send and receive steps. It is null until enviar or prepareToReceive assigns
     * it, so prepareToSend needs enviar to have run first.
     */
    private RegistrarAcaoAppReviewObj objeto;
    public RegistrarAcaoAppReviewService(Context ctx, ICallback call)
    {
        super(ctx, call, URL, false);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String jsonEntrada)
    {
        objeto = (new Gson()).fromJson(jsonEntrada, RegistrarAcaoAppReviewObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        addParam(hashMap, CLIENTE_ID, objeto.getCliente_id());
        addParam(hashMap, ACAO, objeto.getAcao());

        return hashMap;
    }

    @Override
    public boolean enviar(DefaultObj objetoEnviar)
    {
        // The cast throws ClassCastException if any other DefaultObj subtype is passed.
        this.objeto = (RegistrarAcaoAppReviewObj) objetoEnviar;
        return super.enviar();
    }

    /**
     * Action names kept beside the service. Nothing in this class reads them, and the acao
     * parameter is taken from the request object as it stands.
     */
    public enum ACOES
    {
        PERGUNTAR,
        FECHAR,
        GOSTEI,
        NAO_GOSTEI,
        PERGUNTAR_DEPOIS,
        AVALIAR,
        NAO_OBRIGADO
    }
}
