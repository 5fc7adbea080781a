/*
 * Posts a driver's ride event record, identified by user, taxista and request id, to the ride
 * registration endpoint and returns the server's reply. enviar stores the request in objeto, and
 * prepareToSend builds the parameters from it. prepareToReceive replaces objeto with the parsed
 * reply but first saves the sent registro and writes it back, so the caller still sees the
 * registro that went out.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarEventoCorridaTaxistaService extends CoreCommJ
{
	/**
	 * Same endpoint as the passenger variant. The two differ in that this one sends taxista_id
	 * instead of cliente_id.
	 */
	private static final String URL = "solicitacao/registroCorrida";
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String REGISTRO = "registro";

    private static final String SOLICITACAO_ID = "id";

	private RegistrarEventoCorridaTaxistaObj objeto;

    /**
     * Holds the outgoing registro only while prepareToReceive swaps objeto for the reply.
     */
    private String registro_aux;

	public RegistrarEventoCorridaTaxistaService(Context ctx, ICallback call)
	{
		super(ctx, call, URL, false);			
		setShowProgress(true);	
	}

	@Override
	protected Serializable prepareToReceive(String jsonEntrada)
	{
        Gson g = new Gson();
        // Must be read before the parse below replaces objeto. It also requires enviar to have set
        // objeto, otherwise this dereference fails.
        registro_aux = objeto.getRegistro();

        objeto = g.fromJson(jsonEntrada, RegistrarEventoCorridaTaxistaObj.class);
        // Any registro in the reply, null included, is replaced by the value that was sent.
        objeto.setRegistro(registro_aux);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend()
	{
		Map<String, Object> hashMap = new HashMap<String, Object>();        
        addParam(hashMap, USER_ID, objeto.getUser_id());
	 	addParam(hashMap, TAXI_ID, objeto.getTaxista_id());
	 	// The request id is sent under the key id.
	 	addParam(hashMap, SOLICITACAO_ID, objeto.getId());
        addParam(hashMap, REGISTRO, objeto.getRegistro());

		return hashMap;
	}

    @Override
    public boolean enviar(DefaultObj objetoEnviar)
    {
        this.objeto = (RegistrarEventoCorridaTaxistaObj)objetoEnviar;
        return super.enviar();
    }
}
