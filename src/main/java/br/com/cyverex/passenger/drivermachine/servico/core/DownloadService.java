package br.com.cyverex.passenger.drivermachine.servico.core;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import org.apache.http.Header;

import java.io.Serializable;
import java.util.Map;

/**
 * Baixa um arquivo (GET em Util.getURL + caminho) pelo DownloadManager do Android, com os mesmos
 * cabeçalhos dos outros serviços. O arquivo vai para a pasta Download do app, com getFileName().
 * O fim do download chega pelo broadcast ACTION_DOWNLOAD_COMPLETE com getDownloadId().
 */
public abstract class DownloadService extends CoreCommJ {

    private long downloadId = -1;

    public DownloadService(Context ctx, String url_service) {
        super(ctx, null, url_service, true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        return null;
    }

    /** Nome do arquivo baixado. */
    public abstract String getFileName();

    public long getDownloadId() {
        return downloadId;
    }

    public DownloadManager getDownloadManager() {
        return (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** false quando sem conexão. */
    @Override
    public boolean enviar() {
        if (!ManagerUtil.isDeviceOnline(ctx) || getDownloadManager() == null)
            return false;

        Uri.Builder uri = Uri.parse(Util.getURL(ctx) + url_service).buildUpon();
        Map<String, Object> params = prepareToSend();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null)
                    uri.appendQueryParameter(param.getKey(), toParamString(param.getValue()));
            }
        }

        DownloadManager.Request request = new DownloadManager.Request(uri.build());
        for (Header header : getHeaders())
            request.addRequestHeader(header.getName(), header.getValue());
        request.setTitle(getFileName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS, getFileName());

        downloadId = getDownloadManager().enqueue(request);
        return true;
    }
}
