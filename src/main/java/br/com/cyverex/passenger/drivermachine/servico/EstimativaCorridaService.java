/*
 * Requests trip estimates from solicitacao/estimativasCorrida. enviar stores the
 * EstimativaCorridaObj. prepareToSend copies its start and destination coordinates, date, time,
 * payment type, discount percentage, coupon code, category, client id, stops and search filters
 * into the request map. prepareToReceive parses the reply into a new EstimativaCorridaObj that
 * replaces the sent one.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EstimativaCorridaService extends CoreCommJ {

    private static final String URL = "solicitacao/estimativasCorrida";
    private static final String LAT_PARTIDA = "lat_partida";
    private static final String LNG_PARTIDA = "lng_partida";
    private static final String LAT_DESEJADO = "lat_desejado";
    private static final String LNG_DESEJADO = "lng_desejado";
    private static final String DATA = "data";
    private static final String HORA = "hora";
    private static final String TIPO_PAGAMENTO = "tipo_pagamento";
    private static final String PERC_DESCONTO = "perc_desconto";
    private static final String CODIGO_CUPOM = "codigo_cupom";
    private static final String CATEGORIA_ID = "categoria_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String LATLNG_PARADAS = "latlng_paradas";
    private static final String FILTROS_SOLICITACAO = "filtros_solicitacao";

    private EstimativaCorridaObj objeto;

    public EstimativaCorridaService(Context context, ICallback caller) {
        super(context, caller, URL, false);

        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {

        Gson gson = new Gson();
        // No request fields are restored after parsing, so coordinates and the other sent values
        // are in the result only if the server returns them.
        objeto = gson.fromJson(result, EstimativaCorridaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // A plain Gson is enough because only the filters are turned into JSON. Every other value
        // goes to addParam exactly as its getter returns it.
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        addParam(map, LAT_PARTIDA, objeto.getLat_partida());
        addParam(map, LNG_PARTIDA, objeto.getLng_partida());
        addParam(map, LAT_DESEJADO, objeto.getLat_desejado());
        addParam(map, LNG_DESEJADO, objeto.getLng_desejado());
        addParam(map, DATA, objeto.getData());
        addParam(map, HORA, objeto.getHora());
        addParam(map, TIPO_PAGAMENTO, objeto.getTipoPagamento());
        addParam(map, PERC_DESCONTO, objeto.getPerc_desconto());
        addParam(map, CODIGO_CUPOM, objeto.getCodigo_cupom());
        addParam(map, CATEGORIA_ID, objeto.getCategoria_id());
        addParam(map, CLIENTE_ID, objeto.getCliente_id());
        // Stops are passed as the getter returns them and are not serialized, unlike the filters
        // on the next line.
        addParam(map, LATLNG_PARADAS, objeto.getLatlng_paradas());
        // Filters are sent as one JSON string. Gson writes a null filter object as the text
        // "null", so addParam receives that string rather than a null value when no filters are
        // set.
        addParam(map, FILTROS_SOLICITACAO, gson.toJson(objeto.getFiltros_solicitacao()));

        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (EstimativaCorridaObj) obj;
        return super.enviar();
    }
}
