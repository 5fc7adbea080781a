/*
 * Looks up vehicle data at veiculo/pesquisa by plate, by driver id, or both, and parses the reply
 * into a DadosVeiculoObj. enviar stores the query, prepareToSend adds placa and taxista_id each
 * only when it is not empty, and prepareToReceive replaces the stored query with the reply.
 * Progress and error display are both turned off.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DadosVeiculoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DadosVeiculoService extends CoreCommJ {

    private static final String URL = "veiculo/pesquisa";
    private static final String USER_ID = "user_id";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String PLACA = "placa";
    private DadosVeiculoObj objeto;


    public DadosVeiculoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.dadosVeiculo);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        Gson gson = new Gson();
        this.objeto = gson.fromJson(retorno, DadosVeiculoObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, USER_ID, this.objeto.getUser_id());

        // Empty filters are left out rather than sent blank; for example, a query with a plate and
        // no driver id sends just user_id and placa.
        if (!Util.ehVazio(objeto.getPlaca())) {
            addParam(paramList, PLACA, this.objeto.getPlaca());
        }

        if (!Util.ehVazio(objeto.getTaxista_id())) {
            addParam(paramList, TAXISTA_ID, this.objeto.getTaxista_id());
        }

        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Sets the query that prepareToSend reads, so it must come before super.enviar().
        this.objeto = (DadosVeiculoObj) objeto;
        return super.enviar();
    }

}
