/*
 * Asks the server to delete the passenger's account, sending the user id and client id. The
 * request and the reply live in separate fields. enviar stores the SolicitarDelecaoContaObj in
 * obj, which prepareToSend reads. prepareToReceive parses the reply only as a plain DefaultObj
 * into objeto. Both the progress display and errors are turned off in the constructor.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarDelecaoContaObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SolicitarDelecaoContaService extends CoreCommJ
{
	private static final String URL = "passageiro/solicitarDelecaoConta";
	private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

	/**
	 * Typed as the base DefaultObj, so only fields declared on DefaultObj are filled from the
	 * reply.
	 */
	private DefaultObj objeto;

    /**
     * Null until enviar runs; prepareToSend dereferences it, so sending needs enviar first.
     */
    private SolicitarDelecaoContaObj obj;

	public SolicitarDelecaoContaService(Context ctx, ICallback call)
	{
		super(ctx, call, URL, false);			
		setShowProgress(false);
        setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(String jsonEntrada)
	{
        objeto = (new Gson()).fromJson(jsonEntrada, DefaultObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend()
	{
		Map<String, Object> hashMap = new HashMap<>();        
        addParam(hashMap, USER_ID, obj.getUser_id());
        addParam(hashMap, CLIENTE_ID, obj.getCliente_id());
		return hashMap;
	}

    @Override
    public boolean enviar(DefaultObj objetoEnviar)
    {
        // A DefaultObj of any other type makes the cast throw ClassCastException.
        this.obj = (SolicitarDelecaoContaObj)objetoEnviar;
        return super.enviar();
    }
}
