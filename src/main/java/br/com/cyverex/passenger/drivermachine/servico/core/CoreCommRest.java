package br.com.cyverex.passenger.drivermachine.servico.core;

import android.content.Context;
import android.os.Looper;

import br.com.cyverex.passenger.drivermachine.util.Util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.nio.charset.StandardCharsets;

/**
 * POST de JSON para um endereço completo (o serviço de SMS). Os eventos vão para o ICallback3
 * atual, na thread principal; o ICallback, se houver, recebe o corpo ou a mensagem de erro.
 */
public class CoreCommRest {

    private final Context ctx;
    private final ICallback callback;
    private ICallback3 callback3;
    private final AsyncHttpClient client = new AsyncHttpClient();

    public CoreCommRest(Context ctx, ICallback callback, ICallback3 callback3, int timeoutSegundos) {
        this.ctx = ctx;
        this.callback = callback;
        this.callback3 = callback3;
        client.setTimeout(timeoutSegundos * 1000);
    }

    public ICallback3 getCallback3() {
        return callback3;
    }

    public void setCallback3(ICallback3 callback3) {
        this.callback3 = callback3;
    }

    /**
     * headers são extras ao App-Key e podem ser null.
     */
    public void doPost(String url, String json, Header[] headers, int timeoutSegundos) {
        client.setTimeout(timeoutSegundos * 1000);
        client.removeAllHeaders();
        client.addHeader(CoreCommJ.APP_KEY, Util.getAppKey(ctx));
        // o callback do momento do envio recebe a resposta, mesmo que outro seja definido depois
        final ICallback3 cb = callback3;

        client.post(ctx, url, headers, new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8)), "application/json",
                new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                    @Override
                    public void onStart() {
                        if (cb != null) cb.httpStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] h, byte[] body) {
                        String texto = body != null ? new String(body, StandardCharsets.UTF_8) : "";
                        if (cb != null) cb.httpSuccess(statusCode, texto);
                        if (callback != null) callback.callback(null, texto);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] h, byte[] body, Throwable error) {
                        String texto = body != null ? new String(body, StandardCharsets.UTF_8) : null;
                        if (cb != null) cb.httpFailure(statusCode, texto, String.valueOf(error));
                        if (callback != null) callback.callback(String.valueOf(error), null);
                    }

                    @Override
                    public void onFinish() {
                        if (cb != null) cb.httpFinish();
                    }
                });
    }
}
