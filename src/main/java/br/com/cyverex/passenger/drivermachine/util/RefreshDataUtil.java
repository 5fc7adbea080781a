/*
 * Refreshes locally stored client setup from two server calls, each reporting a success flag
 * through RefreshDataCallback once its response arrives. refreshConfigData sends the push token,
 * plus the client id and position when logged in, then merges the returned configuration into a
 * ClienteSetupObj loaded at call time. refreshDadosCliente fetches client data and merges it into
 * that same static object. Because of that shared field, refreshConfigData must run first so
 * refreshDadosCliente has an object to write into.
 */
package br.com.cyverex.passenger.drivermachine.util;

import android.content.Context;

import androidx.annotation.Nullable;

import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.LoginObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.ConfiguracaoService;
import br.com.cyverex.passenger.drivermachine.servico.ObterDadosClienteService;
import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class RefreshDataUtil {

    public interface RefreshDataCallback extends BaseCallback {
        void callback(@Nullable String message, boolean success);
    }

    public static int MIN_DISTANCE_CONFIG = 50;
    /**
     * Shared between both refresh methods: assigned only by refreshConfigData and written to by
     * the refreshDadosCliente callback.
     */
    private static ClienteSetupObj cliObj;

    // Buscar dados da BandeiraConfiguracaoObj
    public static void refreshConfigData(final Context ctx, boolean showProgress, final RefreshDataCallback callback) {
        refreshConfigData(ctx, null, showProgress, callback);
    }

    public static void refreshConfigData(final Context ctx, final GPSDataObj gpsUsuario, boolean showProgress, final RefreshDataCallback callback) {
        // Loaded before the request is sent, so the response is merged into the setup as it was at
        // call time.
        cliObj = ClienteSetupObj.carregar(ctx);
        ConfiguracaoService configuracaoService = new ConfiguracaoService(ctx, new ICallback() {
            @Override
            public void callback(@Nullable String message, @Nullable Serializable resposta) {
                boolean dadosOk = true;
                // A null response and a response whose success flag is false both end with success
                // reported as false and nothing stored.
                if(resposta != null) {
                    BandeiraConfiguracaoObj retornoConfig = (BandeiraConfiguracaoObj)resposta;
                    if(!retornoConfig.isSuccess()) {
                        dadosOk = false;
                    } else {
                        cliObj.carregarFromBandeiraConfiguracaoObj(ctx, retornoConfig);
                        cliObj.setConfigPosition(gpsUsuario);
                        // A fresh load is read only for its login state, which decides whether the
                        // stored configuration is marked as fetched before login.
                        ClienteSetupObj cliObj_Mine = ClienteSetupObj.carregar(ctx);
                        if(cliObj_Mine.isLogado()) {
                            cliObj.setConfigBeforeLogin(false);
                        } else {
                            cliObj.setConfigBeforeLogin(true);
                        }
                    }
                } else {
                    dadosOk = false;
                }

                // No message is forwarded here; callers only get the success flag.
                if(callback != null) callback.callback(null, dadosOk);
            }
        });

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
        BandeiraConfiguracaoObj bandeiraConfiguracaoObj = new BandeiraConfiguracaoObj();
        // The push token is always sent as user_id, whether or not the client is logged in.
        bandeiraConfiguracaoObj.setUser_id(fcmConfigObj.getToken());
        // Client id and coordinates are only sent for a logged-in client; a position passed while
        // logged out is still stored by setConfigPosition in the callback.
        if(cliente.isLogado()) {
            bandeiraConfiguracaoObj.setCliente_id(cliente.getClienteID());
            if(gpsUsuario != null) {
                bandeiraConfiguracaoObj.setLat(gpsUsuario.getLatitude());
                bandeiraConfiguracaoObj.setLng(gpsUsuario.getLongitude());
            }
        }
        configuracaoService.setShowProgress(showProgress);
        configuracaoService.enviar(bandeiraConfiguracaoObj);
    }

    public static void refreshDadosCliente(final Context ctx, boolean showProgress, final RefreshDataCallback callback) {
        // Both the service and the response callback use the application context instead of the
        // one passed in.
        final Context appCtx = ctx.getApplicationContext();
        ObterDadosClienteService loginService = new ObterDadosClienteService(appCtx, new ICallback() {
            @Override
            public void callback(@Nullable String mensagem, @Nullable Serializable resposta) {
                LoginObj loginObj;
                boolean dadosOk = true;
                if(resposta != null) {
                    loginObj = (LoginObj) resposta;
                    // Success needs both the success flag and a non-null response body; either
                    // missing leaves the stored setup untouched.
                    if(!loginObj.isSuccess() || loginObj.getResponse() == null) {
                        dadosOk = false;
                    } else {
                        cliObj.carregarFromLoginJson(appCtx, loginObj.getResponse());
                    }
                } else {
                    dadosOk = false;
                }

                // The server message is passed through.
                if(callback != null) callback.callback(mensagem, dadosOk);
            }
        });
        loginService.setShowProgress(showProgress);
        // The request carries no fields of its own.
        LoginObj request = new LoginObj();
        loginService.enviar(request);
    }
}
