/*
 * Fetches per-category trip estimates from solicitacao20/estimativasCorrida. enviar stores the
 * EstimativasCategoriasObj. prepareToSend sends date, time, client id, start and destination
 * coordinates, stops, coupon code, estimate id, and the search filters as a JSON string.
 * prepareToReceive parses the reply with a Gson that has custom adapters for Boolean and HashMap.
 * The caller is an ICallback2, unlike the ICallback or BaseCallback taken by the other services
 * here.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BooleanJsonAdapter;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.HashMapJsonAdapter;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EstimativasCategoriasService extends CoreCommJ {

    private static final String URL = "solicitacao20/estimativasCorrida";
    private static final String DATA = "data";
    private static final String HORA = "hora";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String LAT_PARTIDA = "lat_partida";
    private static final String LNG_PARTIDA = "lng_partida";
    private static final String LAT_DESEJADO = "lat_desejado";
    private static final String LNG_DESEJADO = "lng_desejado";
    private static final String LATLNG_PARADAS = "latlng_paradas";
    private static final String CODIGO_CUPOM = "codigo_cupom";
    private static final String ESTIMATIVA_ID = "estimativa_id";
    private static final String FILTROS_SOLICITACAO = "filtros_solicitacao";

    private EstimativasCategoriasObj objeto;

    public EstimativasCategoriasService(Context context, ICallback2 caller) {
        super(context, caller, URL, false);

        setShowProgress(false);
        // This is the only service here that passes true to setShowError. It passes false to
        // setShowProgress.
        setShowError(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        // A new Gson with these adapters is built for every reply, and the adapters apply only to
        // this instance. Fields declared as Boolean are read through BooleanJsonAdapter. HashMap
        // fields are read through a HashMapJsonAdapter constructed with the class
        // EstimativaPagamentoObj[].
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanJsonAdapter())
                .registerTypeAdapter(HashMap.class, new HashMapJsonAdapter<CategoriaObj.EstimativaPagamentoObj[]>(CategoriaObj.EstimativaPagamentoObj[].class))
                .create();
        // The parsed reply replaces the sent object, so the request fields are kept in the result
        // only if the server returns them.
        objeto = gson.fromJson(result, EstimativasCategoriasObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // The request side uses a plain Gson, so the custom reply adapters do not affect the
        // filter JSON. A null filter object is written as the text "null".
        Gson gson = new Gson();
        Map<String,Object> map = new HashMap<>();
        addParam(map, DATA, objeto.getData());
        addParam(map, HORA, objeto.getHora());
        addParam(map, CLIENTE_ID, objeto.getClienteId());
        addParam(map, LAT_PARTIDA, objeto.getLatPartida());
        addParam(map, LNG_PARTIDA, objeto.getLngPartida());
        addParam(map, LAT_DESEJADO, objeto.getLatDesejado());
        addParam(map, LNG_DESEJADO, objeto.getLngDesejado());
        addParam(map, LATLNG_PARADAS, objeto.getLatlngParadas());
        addParam(map, CODIGO_CUPOM, objeto.getCodigoCupom());
        addParam(map, ESTIMATIVA_ID, objeto.getEstimativaId());
        addParam(map, FILTROS_SOLICITACAO, gson.toJson(objeto.getFiltrosSolicitacao()));

        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (EstimativasCategoriasObj) obj;
        return super.enviar();
    }
}
