/*
 * Turns a JSON object into a HashMap from its member names to values. Each value is converted by
 * the Gson context to the class fixed at construction. Anything that is not a JSON object, JSON
 * null included, yields null rather than an empty map.
 */
package br.com.cyverex.passenger.drivermachine.servico.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Lê um objeto JSON como HashMap de chave texto para valores do tipo informado.
 */
public class HashMapJsonAdapter<T> implements JsonDeserializer<HashMap<String, T>> {

    private final Class<T> tipoValor;

    public HashMapJsonAdapter(Class<T> tipoValor) {
        this.tipoValor = tipoValor;
    }

    @Override
    public HashMap<String, T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonObject())
            return null;
        HashMap<String, T> mapa = new HashMap<>();
        // Going through the context lets any adapter registered on the Gson instance convert each
        // value.
        for (Map.Entry<String, JsonElement> item : json.getAsJsonObject().entrySet())
            mapa.put(item.getKey(), context.<T>deserialize(item.getValue(), tipoValor));
        return mapa;
    }
}
