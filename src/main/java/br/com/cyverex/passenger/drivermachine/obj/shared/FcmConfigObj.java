package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Token de push do aparelho (enviado como user_id nos servicos) e a versao do app em que ele foi
 * obtido. Guardado nas preferencias; todas as telas usam a mesma instancia.
 */
public class FcmConfigObj implements Serializable {

	private static final String PREFS = "FcmConfigObj";
	private static FcmConfigObj instance;
	private static Context instanceCtx;

	private String token;
	private int version;

	public static synchronized FcmConfigObj carregar(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		if (instance == null || instanceCtx != appCtx) {
			String json = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
			instance = json != null ? new Gson().fromJson(json, FcmConfigObj.class) : new FcmConfigObj();
			instanceCtx = appCtx;
		}
		return instance;
	}

	public void salvar(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, new Gson().toJson(this)).apply();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * versionCode do app quando o token foi salvo; 0 se nunca foi.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
