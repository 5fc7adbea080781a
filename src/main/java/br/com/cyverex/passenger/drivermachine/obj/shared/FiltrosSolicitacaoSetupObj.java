package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Filtros opcionais escolhidos para a corrida (stringIdentifier do filtro -> marcado). Guardado
 * nas preferencias; todas as telas usam a mesma instancia.
 */
public class FiltrosSolicitacaoSetupObj implements Serializable {

	private static final String PREFS = "FiltrosSolicitacaoSetupObj";
	private static FiltrosSolicitacaoSetupObj instance;
	private static Context instanceCtx;

	private HashMap<String, Boolean> filtrosAtivos = new HashMap<>();

	/**
	 * Ficam so os filtros da lista dada, com o valor que ja tinham (desmarcados se novos). Com a
	 * lista null, nada muda.
	 */
	public static synchronized FiltrosSolicitacaoSetupObj carregar(Context ctx, EstimativasCategoriasObj.FiltroSolicitacao[] filtros) {
		Context appCtx = ctx.getApplicationContext();
		if (instance == null || instanceCtx != appCtx) {
			String json = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
			instance = json != null ? new Gson().fromJson(json, FiltrosSolicitacaoSetupObj.class) : new FiltrosSolicitacaoSetupObj();
			instanceCtx = appCtx;
		}
		if (filtros != null) {
			HashMap<String, Boolean> novos = new HashMap<>();
			for (EstimativasCategoriasObj.FiltroSolicitacao filtro : filtros) {
				novos.put(filtro.getStringIdentifier(), instance.getValue(filtro.getStringIdentifier()));
			}
			instance.filtrosAtivos = novos;
		}
		return instance;
	}

	public void salvar(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, new Gson().toJson(this)).apply();
	}

	public HashMap<String, Boolean> getFiltrosAtivos() {
		return filtrosAtivos;
	}

	public boolean getValue(String filtro) {
		return Boolean.TRUE.equals(filtrosAtivos.get(filtro));
	}

	public void setValue(String filtro, Boolean valor) {
		filtrosAtivos.put(filtro, valor);
	}

	public void limparFiltros() {
		filtrosAtivos.clear();
	}
}
