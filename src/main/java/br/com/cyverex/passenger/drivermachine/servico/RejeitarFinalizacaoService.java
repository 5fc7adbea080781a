/*
 * Sends a rejection of a ride's finalization: the user id plus the whole ride request, serialized
 * to a JSON string by Gson, under a single solicitacao parameter. enviar stores the request in
 * objeto for prepareToSend to read. prepareToReceive replaces objeto with the parsed
 * RejeitarFinalizacaoObj reply.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.RejeitarFinalizacaoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RejeitarFinalizacaoService extends CoreCommJ
{
	private static final String URL             = "solicitacao/rejeitarFinalizacao";
	private static final String USER_ID         = "user_id";
    private static final String SOLICITACAO     = "solicitacao";

	/**
	 * Null until enviar runs; prepareToSend dereferences it.
	 */
	private RejeitarFinalizacaoObj objeto;

	public RejeitarFinalizacaoService(Context ctx, ICallback call)
	{
		super(ctx, call, URL, false);			
		setShowProgress(true);	
	}

	@Override
	protected Serializable prepareToReceive(String jsonEntrada)
	{		
		objeto = (new Gson()).fromJson(jsonEntrada, RejeitarFinalizacaoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend()
	{
        Gson g = new Gson();
		Map<String, Object> hashMap = new HashMap<String, Object>();        
        addParam(hashMap, USER_ID, objeto.getUser_id());
        // The nested request becomes one JSON text value rather than separate fields. A null
        // getSolicitacao() is serialized by Gson as the text null.
        addParam(hashMap, SOLICITACAO, g.toJson(objeto.getSolicitacao()));

		return hashMap;
	}

	@Override
	public boolean enviar(DefaultObj objetoEnviar)
	{
		// A DefaultObj of any other type makes this cast throw ClassCastException.
		this.objeto = (RejeitarFinalizacaoObj)objetoEnviar;
		return super.enviar();
	}
}
