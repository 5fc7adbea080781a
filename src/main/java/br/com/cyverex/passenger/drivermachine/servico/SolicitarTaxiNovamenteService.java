/*
 * Asks for a new ride request based on an existing one, identified by user id, request id and
 * client id, and parses the reply into a SolicitarTaxiNovamenteObj. enviar stores the request in
 * objeto and prepareToSend reads it. prepareToReceive replaces objeto with the reply, so the
 * request values are gone once the reply is parsed.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.SolicitarTaxiNovamenteObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SolicitarTaxiNovamenteService extends CoreCommJ
{
	private static final String URL_SOLICITAR_TAXI      = "solicitacao/novaBaseadaExistente";
	private static final String USER_ID                 = "user_id";
	/**
	 * The existing request's id is sent under the key id.
	 */
	private static final String SOLICITACAO_ID          = "id";
	private static final String CLIENTE_ID              = "cliente_id";

	/**
	 * Null until enviar or prepareToReceive sets it; prepareToSend dereferences it.
	 */
	private SolicitarTaxiNovamenteObj objeto;

	public SolicitarTaxiNovamenteService(Context ctx, ICallback callBack)
	{
		super(ctx, callBack, URL_SOLICITAR_TAXI, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String jsonEntrada)
	{
		objeto = (new Gson()).fromJson(jsonEntrada, SolicitarTaxiNovamenteObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend()
	{
		Map<String, Object> hashMap = new HashMap<String, Object>();        
        addParam(hashMap, USER_ID, objeto.getUser_id());
        addParam(hashMap, SOLICITACAO_ID, objeto.getId());
        addParam(hashMap, CLIENTE_ID, objeto.getCliente_id());

		return hashMap;
	}

	@Override
	public boolean enviar(DefaultObj objetoEnviar)
	{
		// The cast throws ClassCastException for any other DefaultObj type. On success, objeto is
		// ready for prepareToSend.
		this.objeto = (SolicitarTaxiNovamenteObj)objetoEnviar;
		return super.enviar();
	}
}
