package br.com.cyverex.passenger.drivermachine.servico.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.util.CrashUtil;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base dos webservices: monta os parâmetros (prepareToSend), envia em segundo plano para
 * Util.getURL + caminho do serviço e entrega o objeto lido (prepareToReceive) ao callback na
 * thread principal. GET leva os parâmetros na query string, POST num corpo form-urlencoded.
 */
public abstract class CoreCommJ {

    public static final String APP_KEY = "App-Key";
    public static final String SESSION_TOKEN = "Session-Token";

    protected Context ctx;
    protected BaseCallback callback;
    /** Base do servidor (Util.getURL), lida a cada envio. */
    protected String URL;
    /** Base usada neste envio. tratarUrl() a define. */
    protected String instanceUrl;
    protected String url_service;
    protected Map<String, Object> parametrosEntrada;
    protected AsyncHttpClient client;
    protected AsyncHttpResponseHandler responseHandler;

    private final boolean get;
    private boolean showProgress = true;
    private boolean showError = true;
    private boolean sendSessionToken = true;
    private boolean forceRetry;
    private boolean running;
    private ProgressDialog progressDialog;

    public CoreCommJ(Context ctx, BaseCallback callback, String url_service, boolean get) {
        this.ctx = ctx;
        this.callback = callback;
        this.url_service = url_service;
        this.get = get;
    }

    protected abstract Map<String, Object> prepareToSend();

    protected abstract Serializable prepareToReceive(String json);

    public boolean enviar(DefaultObj obj) {
        return enviar();
    }

    /**
     * Envia a requisição. false quando o aparelho está sem conexão: nada é enviado e o callback
     * não é chamado.
     */
    public boolean enviar() {
        if (!ManagerUtil.isDeviceOnline(ctx))
            return false;

        running = true;
        URL = Util.getURL(ctx);
        tratarUrl();
        parametrosEntrada = prepareToSend();
        if (parametrosEntrada == null)
            parametrosEntrada = new HashMap<>();

        progress();

        client = new AsyncHttpClient();
        // sem retentativa, salvo quando forçada: um POST repetido pode duplicar a ação
        client.setMaxRetriesAndTimeout(forceRetry ? 3 : 0, 1000);
        responseHandler = new RespostaHandler();

        if (get) {
            client.get(ctx, instanceUrl + url_service, getHeaders(), getParams(), responseHandler);
        } else {
            HttpPost httpPost = new HttpPost(instanceUrl + url_service);
            httpPost.setHeaders(getHeaders());
            buildAndSendHttpPost(httpPost);
        }
        return true;
    }

    /**
     * Envia o POST com os cabeçalhos de httpPost e os parâmetros num corpo form-urlencoded.
     */
    protected void buildAndSendHttpPost(HttpPost httpPost) {
        client.post(ctx, instanceUrl + url_service, httpPost.getAllHeaders(), getParams(), null, responseHandler);
    }

    public void tratarUrl() {
        instanceUrl = URL;
    }

    /** Valores nulos não são enviados. */
    protected void addParam(Map<String, Object> map, String key, Object value) {
        if (value != null)
            map.put(key, value);
    }

    /** App-Key sempre; Session-Token quando o serviço o envia e há um token salvo. */
    protected Header[] getHeaders() {
        List<Header> headers = new ArrayList<>();
        headers.add(new BasicHeader(APP_KEY, Util.getAppKey(ctx)));
        if (sendSessionToken) {
            String token = ClienteSetupObj.carregar(ctx).getSessionToken();
            if (!Util.ehVazio(token))
                headers.add(new BasicHeader(SESSION_TOKEN, token));
        }
        return headers.toArray(new Header[0]);
    }

    /** Texto, número e booleano vão como texto; listas e objetos como JSON. */
    protected static String toParamString(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean)
            return String.valueOf(value);
        return new Gson().toJson(value);
    }

    private RequestParams getParams() {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> param : parametrosEntrada.entrySet()) {
            if (param.getValue() != null)
                params.put(param.getKey(), toParamString(param.getValue()));
        }
        return params;
    }

    /** Converte o corpo da resposta. ImageCoreCommJ recebe também bytes. */
    protected Serializable receber(byte[] body, Header[] headers) {
        return prepareToReceive(new String(body, StandardCharsets.UTF_8));
    }

    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.loading);
    }

    public void progress() {
        if (!showProgress || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()
                || Looper.myLooper() != Looper.getMainLooper())
            return;
        if (progressDialog == null) {
            progressDialog = Util.getProgressDialog(ctx);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getProgressMessage());
        progressDialog.show();
    }

    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            // a activity já foi fechada
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    public void setSendSessionToken(boolean sendSessionToken) {
        this.sendSessionToken = sendSessionToken;
    }

    public void setForceRetry(boolean forceRetry) {
        this.forceRetry = forceRetry;
    }

    /** Mostra um aviso quando há uma activity visível. true se mostrou. */
    private boolean mostrarErro(String mensagem) {
        if (Util.ehVazio(mensagem) || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing())
            return false;
        Util.showMessageAviso(ctx, mensagem);
        return true;
    }

    private static String mensagemErro(DefaultObj obj) {
        if (!Util.ehVazio(obj.getErrorMessage()))
            return obj.getErrorMessage();
        if (obj.getErros() != null && obj.getErros().length > 0)
            return obj.getErros()[0];
        if (obj.getValidationErrors() != null && obj.getValidationErrors().length > 0)
            return obj.getValidationErrors()[0].getMessage();
        return null;
    }

    private void responder(String mensagem, Serializable obj, boolean erroInternet) {
        running = false;
        hideProgress();
        if (callback instanceof ICallback)
            ((ICallback) callback).callback(mensagem, obj);
        else if (callback instanceof ICallback2)
            ((ICallback2) callback).callback(mensagem, obj, erroInternet);
    }

    /**
     * Respostas na thread principal. A mensagem de erro vai para um lugar só: o aviso, quando
     * showError está ligado, ou o callback.
     */
    private class RespostaHandler extends AsyncHttpResponseHandler {

        RespostaHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            Serializable obj;
            try {
                obj = receber(body != null ? body : new byte[0], headers);
            } catch (Exception e) {
                CrashUtil.logException(e);
                responder(ctx.getString(R.string.erroinesperado), null, false);
                return;
            }

            String mensagem = null;
            if (obj instanceof DefaultObj && !((DefaultObj) obj).isSuccess()) {
                ValidationErrors[] erros = ((DefaultObj) obj).getValidationErrors();
                if (erros != null && erros.length > 0 && "versao".equals(erros[0].getField())) {
                    // versão incompatível: o aviso aparece sempre e o chamador não o repete
                    mostrarErro(Util.ehVazio(erros[0].getMessage()) ? ctx.getString(R.string.erroinesperado) : erros[0].getMessage());
                } else {
                    mensagem = mensagemErro((DefaultObj) obj);
                    if (showError && mostrarErro(mensagem))
                        mensagem = null;
                }
            }
            responder(mensagem, obj, false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            CrashUtil.log(url_service + " - falha " + statusCode + ": " + error);
            // O POST saiu mas a resposta não voltou: quem pediu verifica o que o servidor fez.
            if (statusCode == 0 && !get && callback instanceof ICallbackIncompletePost
                    && !(error instanceof ConnectException) && !(error instanceof UnknownHostException)) {
                running = false;
                hideProgress();
                ((ICallbackIncompletePost) callback).onIncompletePost(error);
                return;
            }
            responder(ctx.getString(statusCode == 0 ? R.string.internetNOK : R.string.erroinesperado), null, statusCode == 0);
        }
    }
}
