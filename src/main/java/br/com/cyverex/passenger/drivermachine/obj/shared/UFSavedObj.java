/*
 * Caches a raw JSON string in private preferences, with no shared instance. Each carregar returns
 * a new object read from storage, and salvar writes ufJson back under the same key, so one
 * object's changes reach others only after salvar and a new carregar.
 */
package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

/**
 * Cache da lista de UFs: o JSON da ultima resposta de sucesso do UFService.
 */
public class UFSavedObj {

	private static final String PREFS = "UFSavedObj";

	private String ufJson;

	public static UFSavedObj carregar(Context ctx) {
		UFSavedObj obj = new UFSavedObj();
		// null when nothing has been stored yet.
		obj.ufJson = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
		return obj;
	}

	public void salvar(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, ufJson).apply();
	}

	public void apagar(Context ctx) {
		ufJson = null;
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREFS).apply();
	}

	public String getUfJson() {
		return ufJson;
	}

	public void setUfJson(String ufJson) {
		this.ufJson = ufJson;
	}
}
