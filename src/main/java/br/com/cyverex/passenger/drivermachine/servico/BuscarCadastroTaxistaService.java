/*
 * Looks up a driver registration record at taxista/pesquisa by user id and driver id, and parses
 * the reply into a BuscarCadastroTaxistaObj. enviar keeps the query object in the shared field for
 * prepareToSend, and prepareToReceive overwrites that field with the parsed response. A progress
 * message from string resources is shown while the call runs.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BuscarCadastroTaxistaService extends CoreCommJ {

    private static final String URL = "taxista/pesquisa";
    private static final String USER_ID = "user_id";
    /**
     * The driver id travels under the plain key id, not taxista_id.
     */
    private static final String TAXISTA = "id";
    private BuscarCadastroTaxistaObj objeto;

    public BuscarCadastroTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        // Supplies the text for the progress indicator enabled in the constructor, read from the
        // app's string resources.
        return ctx.getResources().getString(R.string.carregandoDados);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        Gson gson = new Gson();
        this.objeto = gson.fromJson(retorno, BuscarCadastroTaxistaObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, USER_ID, this.objeto.getUser_id());
        addParam(paramList, TAXISTA, this.objeto.getId());

        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Stores the query before sending; the cast fails for any other DefaultObj type.
        this.objeto = (BuscarCadastroTaxistaObj) objeto;
        return super.enviar();
    }

}
