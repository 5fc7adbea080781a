/*
 * Reads a LatLng from three JSON shapes: a two-element array, an object with lat/lng or
 * latitude/longitude members, or a comma-separated string. A JSON null gives null.
 */
package br.com.cyverex.passenger.drivermachine.servico.core;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Lê LatLng como {"lat":..,"lng":..} (ou latitude/longitude), [lat, lng] ou "lat,lng".
 */
public class LatLngJsonAdapter implements JsonDeserializer<LatLng> {

    @Override
    public LatLng deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull())
            return null;
        if (json.isJsonArray()) {
            JsonArray valores = json.getAsJsonArray();
            return new LatLng(valores.get(0).getAsDouble(), valores.get(1).getAsDouble());
        }
        if (json.isJsonObject()) {
            JsonObject obj = json.getAsJsonObject();
            // Each coordinate falls back on its own, so {"lat":1,"longitude":2} reads as (1, 2).
            // If neither name is present, get returns null and getAsDouble throws.
            return new LatLng(obj.has("lat") ? obj.get("lat").getAsDouble() : obj.get("latitude").getAsDouble(),
                    obj.has("lng") ? obj.get("lng").getAsDouble() : obj.get("longitude").getAsDouble());
        }
        // Any other primitive is read as text, and each part is trimmed. For example, " -23.5,
        // -46.6" gives (-23.5, -46.6).
        String[] partes = json.getAsString().split(",");
        return new LatLng(Double.parseDouble(partes[0].trim()), Double.parseDouble(partes[1].trim()));
    }
}
