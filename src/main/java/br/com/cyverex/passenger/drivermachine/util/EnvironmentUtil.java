package br.com.cyverex.passenger.drivermachine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.EnvironmentResponseObj;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unused")
public class EnvironmentUtil {

    public static int CONFIG_AMBIENTE_DESENV = 1, CONFIG_AMBIENTE_HOMOL = 2;

    /**
     * The first value names the preferences file for the next three keys. The last two keys live
     * in the "SHARED_PREFS" file instead.
     */
    private static String SHARED_PREF_CONFIG = "UTIL_MCH_CONFIG",
            SHARED_PREF_AMBIENTE_URL = "UTIL_MCH_CONFIG_AMBIENTE",
            SHARED_PREF_BANDEIRA = "UTIL_MCH_CONFIG_BANDEIRA",
            SHARED_PREF_APP_KEY = "UTIL_MCH_CONFIG_APP_KEY",
            SHARED_PREF_LAST_INPUT_IP = "UTIL_MCH_LAST_INPUT_IP",
            SHARED_PREF_LAST_INPUT_APP_KEY = "UTIL_MCH_LAST_INPUT_APP_KEY";

    /**
     * Returns null when nothing was saved, or after setEnvironment received an empty URL.
     */
    public static String getEnvironmentUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_CONFIG, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREF_AMBIENTE_URL, null);
    }

    public static String getEnvironmentAppKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_CONFIG, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREF_APP_KEY, null);
    }

    public static String getEnvironmentBandeira(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_CONFIG, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREF_BANDEIRA, null);
    }

    /**
     * An empty URL or app key removes its key instead of storing a blank value. The bandeira name
     * is written only together with a non-empty app key. commit() writes synchronously, so the
     * values are stored before Util.limparDadosAmbientes is called.
     */
    public static void setEnvironment(Context context, final String envUrl, final EnvironmentResponseObj.EnvironmentBandeira bandeira) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF_CONFIG, Context.MODE_PRIVATE).edit();
        if (!Util.ehVazio(envUrl))
            editor.putString(SHARED_PREF_AMBIENTE_URL, envUrl);
        else
            editor.remove(SHARED_PREF_AMBIENTE_URL);
        if (!Util.ehVazio(bandeira.getAppkey())) {
            editor.putString(SHARED_PREF_APP_KEY, bandeira.getAppkey());
            editor.putString(SHARED_PREF_BANDEIRA, bandeira.getNome());
        } else
            editor.remove(SHARED_PREF_APP_KEY);
        editor.commit();

        Util.limparDadosAmbientes();
    }

    /**
     * Requests the URL from getEscolherAmbienteUrl. The first callback argument is always "", and
     * the second is the parsed list or null.
     */
    public static void loadEnvironmentsList(Context context, final ICallback onComplete) {
        OkHttpClient client = new OkHttpClient();

        String url = getEscolherAmbienteUrl(context);
        Request request = new Request.Builder() //
                .url(url) //
                .build();

        // OkHttp runs these callbacks on a background thread. A response with a non-success status
        // calls onComplete with a null result.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onComplete.callback("", null);
            }

            @Override
            public void onResponse(Call call, Response customResponse) throws IOException {
                if (customResponse.isSuccessful()) {
                    // A missing body passes null to fromJson.
                    final EnvironmentResponseObj respObj = EnvironmentResponseObj.fromJson(customResponse.body() != null ? customResponse.body().string() : null);
                    onComplete.callback("", respObj);
                } else {
                    // Closing releases the connection, because this branch never reads the body.
                    customResponse.close();
                    onComplete.callback("", null);
                }
            }
        });
    }

    public static String getAppVersionFormated(Context context) {
        String appName = "";
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appName = context.getResources().getString(R.string.versao) + " " + pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!Util.getPropertiesURL(context).contains("https://api.") && !Util.getPropertiesURL(context).contains("https://cloud.")) {
            appName += "_" + getBackendUrlPrefix(context);

            String bandeira = getEnvironmentBandeira(context);
            appName += "_" + (Util.ehVazio(bandeira) ? Util.getAppKey(context) : bandeira.toLowerCase().replace(" ", ""));
        }

        return appName;
    }

    public static boolean isDesenv(String url) {
        if (url == null)
            return false;
        return url.contains("desenv.");
    }

    public static boolean isDesenvX(String url) {
        if (url == null)
            return false;
        return url.contains("desenvx.");
    }

    public static boolean isHomol(String url) {
        if (url == null)
            return false;
        return url.contains("homol.");
    }

    public static boolean isTrial(String url) {
        if (url == null)
            return false;
        return url.contains("trial.");
    }

    public static boolean isProd(String url) {
        if (url == null)
            return false;
        return url.contains("/api.");
    }

    /**
     * Homol, desenv and desenvx are tested first. The trial and prod tags appear only when
     * environment switching is permitted; otherwise the result is "".
     */
    public static String getBackendTag(Context context) {
        String url = Util.getURL(context);
        if (EnvironmentUtil.isHomol(url))
            return "h";
        if (EnvironmentUtil.isDesenv(url))
            return "d";
        if (EnvironmentUtil.isDesenvX(url))
            return "dx";
        if (permiteAlterarAmbiente(context)) {
            if (EnvironmentUtil.isTrial(url))
                return "t";
            if (EnvironmentUtil.isProd(url))
                return "p";
        }
        return "";
    }

    public static String getBackendUrlPrefix(Context context) {
        String envPrefix = "?";

        String completeUrl = Util.getURL(context);
        try {
            String url = removeHttpApiFromUrl(completeUrl);
            if (url.contains(":"))
                return url;
            envPrefix = completeUrl.substring(0, completeUrl.indexOf('.'))
                    .replace("https://", "").replace("api-", "");
        } catch (Exception ignored) {

        }

        return envPrefix;
    }

    /**
     * A locked URL gives "". Otherwise it returns a readable name, with production flagged by
     * warning signs, and falls back to the URL prefix.
     */
    public static String getBackendDomain(Context context) {
        if (Util.getPropertiesURL(context).contains("https://api.") || Util.getPropertiesURL(context).contains("https://cloud.")) {
            return "";
        }

        String url = Util.getURL(context);
        if (EnvironmentUtil.isHomol(url))
            return "Homol";
        if (EnvironmentUtil.isDesenv(url))
            return "Desenv";
        if (EnvironmentUtil.isDesenvX(url))
            return "DesenvX";
        if (EnvironmentUtil.isTrial(url))
            return "Trial";
        if (EnvironmentUtil.isProd(url))
            return "\u26A0\uFE0F Produção \u26A0\uFE0F";
        return getBackendUrlPrefix(context);
    }

    /**
     * Switching is allowed only when the URL is not locked and the raw url properties hold a
     * non-empty "escolherambiente" entry. Any error while reading that entry yields false.
     */
    public static boolean permiteAlterarAmbiente(Context context) {
        if (Util.getPropertiesURL(context).contains("https://api.") || Util.getPropertiesURL(context).contains("https://cloud."))
            return false;

        try {
            final String configEscolherAmbiente = (String) Util.getProperties(context, R.raw.url).get("escolherambiente");
            return !Util.ehVazio(configEscolherAmbiente);
        } catch (Throwable ignored) {

        }

        return false;
    }

    /**
     * Uses the same lookup as permiteAlterarAmbiente but returns the entry itself. It returns ""
     * when locked, empty or unreadable.
     */
    public static String getEscolherAmbienteUrl(Context context) {
        if (Util.getPropertiesURL(context).contains("https://api.") || Util.getPropertiesURL(context).contains("https://cloud."))
            return "";

        try {
            final String configEscolherAmbiente = (String) Util.getProperties(context, R.raw.url).get("escolherambiente");
            if (!Util.ehVazio(configEscolherAmbiente)) {
                return configEscolherAmbiente;
            }
        } catch (Throwable ignored) {

        }
        return "";
    }

    /**
     * Drops the first two characters of the app key and keeps the text up to the first hyphen, so
     * "chABC-1" gives "ABC". The app key needs at least two characters, or substring throws.
     */
    public static String getBandeiraPelaAppKey(Context context) {
        String appKey = Util.getAppKey(context).substring(2);
        if (appKey.indexOf('-') > 0) {
            return appKey.substring(0, appKey.indexOf('-'));
        } else {
            return appKey;
        }
    }

    /**
     * Returns the given default address when no input has been saved.
     */
    public static String loadSavedInputIP(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREF_LAST_INPUT_IP, "192.168.0.1:8081");
    }

    /**
     * Saves only when the stripped URL contains ":" (an explicit port). URLs without a port leave
     * the stored values untouched.
     */
    public static void saveInputIpAndAppKey(Context context) {
        String completeUrl = Util.getURL(context);
        String appKey = Util.getAppKey(context);
        String url = removeHttpApiFromUrl(completeUrl);

        if (!url.contains(":"))
            return;

        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREF_LAST_INPUT_IP, url);
        editor.putString(SHARED_PREF_LAST_INPUT_APP_KEY, appKey);
        editor.commit();
    }

    public static String loadSavedInputAppKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREF_LAST_INPUT_APP_KEY, "chCoopTXMExemplo");
    }

    private static String removeHttpApiFromUrl(String completeUrl) {
        return completeUrl
                .toLowerCase()
                .replace("http://", "")
                .replace("https://", "")
                .replace("/api/", "");
    }
}
