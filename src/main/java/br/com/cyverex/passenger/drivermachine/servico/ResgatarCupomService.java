/*
 * Sends a coupon code, with the user id and the stored client id, to the coupon redemption
 * endpoint and parses the reply into a ResgatarCupomObj. enviar stores the request in objeto for
 * prepareToSend. prepareToReceive replaces objeto with the reply but writes the sent coupon code
 * back onto it. Errors are not shown by default here, because setShowError(false) is set in the
 * constructor.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResgatarCupomService extends CoreCommJ
{
	private static final String URL         = "solicitacao20/resgatarCupom";
	private static final String USER_ID     = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
    private static final String CODIGO_CUPOM  = "codigo_cupom";

	private ResgatarCupomObj objeto;

	public ResgatarCupomService(Context ctx, ICallback call)
	{
		super(ctx, call, URL, true);			
		setShowProgress(true);	
        setShowError(false);
	}

	@Override
	protected Serializable prepareToReceive(String jsonEntrada)
	{
        Gson g = new Gson();
        // Saved first because the parse below replaces objeto with the reply. The code is set back
        // on it afterwards, so the caller still sees which code was sent.
        String codigo = objeto.getCodigoCupom();

        objeto = g.fromJson(jsonEntrada, ResgatarCupomObj.class);
        // Any coupon code in the reply, null included, is overwritten with the sent one.
        objeto.setCodigoCupom(codigo);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend()
	{
		Map<String, Object> hashMap = new HashMap<String, Object>();        
        addParam(hashMap, USER_ID, objeto.getUser_id());
        addParam(hashMap, CODIGO_CUPOM, objeto.getCodigoCupom());
	 	// The client id comes from the ClienteSetupObj configuration loaded with ctx, not from the
	 	// request object.
	 	addParam(hashMap, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());

		return hashMap;
	}

	@Override
	public boolean enviar(DefaultObj objetoEnviar)
	{
		this.objeto = (ResgatarCupomObj)objetoEnviar;
		return super.enviar();
	}
}
