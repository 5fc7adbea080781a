/*
 * Caches city lists per state in a private preferences file, with one key per state id. carregar
 * builds the key and reads any stored JSON. salvar writes the current value back, and apagar
 * clears it in memory and in storage.
 */
package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

/**
 * Cache da lista de cidades de uma UF: o JSON da ultima resposta de sucesso do CidadeService.
 */
public class CidadeSavedObj {

	private static final String PREFS = "CidadeSavedObj";

	private final String chave;
	private String cidadeJson;

	private CidadeSavedObj(String ufId) {
		// For ufId "12" the key is uf_12; a null ufId gives uf_null.
		this.chave = "uf_" + ufId;
	}

	public static CidadeSavedObj carregar(Context ctx, String ufId) {
		CidadeSavedObj obj = new CidadeSavedObj(ufId);
		obj.cidadeJson = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(obj.chave, null);
		return obj;
	}

	public void salvar(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(chave, cidadeJson).apply();
	}

	public void apagar(Context ctx) {
		cidadeJson = null;
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(chave).apply();
	}

	public String getCidadeJson() {
		return cidadeJson;
	}

	/**
	 * Changes only memory; salvar must follow to persist it.
	 */
	public void setCidadeJson(String cidadeJson) {
		this.cidadeJson = cidadeJson;
	}
}
