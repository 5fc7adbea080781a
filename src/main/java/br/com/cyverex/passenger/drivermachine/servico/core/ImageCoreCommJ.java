package br.com.cyverex.passenger.drivermachine.servico.core;

import android.content.Context;

import org.apache.http.Header;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Serviço (GET) que pode responder com a imagem em bytes ou, em caso de erro, com JSON.
 * prepareToReceive recebe um byte[] ou a String JSON.
 */
public abstract class ImageCoreCommJ extends CoreCommJ {

    public ImageCoreCommJ(Context ctx, ICallback callback, String url_service) {
        super(ctx, callback, url_service, true);
    }

    protected abstract Serializable prepareToReceive(Object rawData);

    @Override
    protected final Serializable prepareToReceive(String json) {
        return prepareToReceive((Object) json);
    }

    @Override
    protected Serializable receber(byte[] body, Header[] headers) {
        for (Header header : headers != null ? headers : new Header[0]) {
            if ("Content-Type".equalsIgnoreCase(header.getName()) && header.getValue().contains("json"))
                return prepareToReceive((Object) new String(body, StandardCharsets.UTF_8));
        }
        return prepareToReceive((Object) body);
    }
}
