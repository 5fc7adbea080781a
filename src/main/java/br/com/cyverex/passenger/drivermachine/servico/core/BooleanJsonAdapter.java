/*
 * Checks the value in order: JSON null, boolean, number, then text. Any text other than "1",
 * "true" or "S" (trimmed, case-insensitive) becomes false, so "N", "0", "x" and "" all give false.
 */
package br.com.cyverex.passenger.drivermachine.servico.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Lê Boolean vindo como true/false, 1/0, "1"/"0", "true"/"false" ou "S"/"N".
 */
public class BooleanJsonAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull())
            return null;
        // An array or object here makes getAsJsonPrimitive throw IllegalStateException.
        JsonPrimitive valor = json.getAsJsonPrimitive();
        if (valor.isBoolean())
            return valor.getAsBoolean();
        // Any nonzero number counts as true, so 2 or 0.5 give true and 0 or 0.0 give false.
        if (valor.isNumber())
            return valor.getAsDouble() != 0;
        String texto = valor.getAsString().trim();
        return "1".equals(texto) || "true".equalsIgnoreCase(texto) || "S".equalsIgnoreCase(texto);
    }
}
