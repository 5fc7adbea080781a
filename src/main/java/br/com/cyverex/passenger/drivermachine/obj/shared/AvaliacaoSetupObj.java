package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Avaliacao que o cliente esta dando ao motorista: nota (-1 sem nota), anotacao e se marcou o
 * motorista (favorito ou bloqueado, conforme a nota). Guardada nas preferencias; todas as telas
 * usam a mesma instancia.
 */
public class AvaliacaoSetupObj implements Serializable {

	private static final String PREFS = "AvaliacaoSetupObj";
	private static AvaliacaoSetupObj instance;
	private static Context instanceCtx;

	private Integer nota = -1;
	private String anotacao;
	private boolean checked;

	public static synchronized AvaliacaoSetupObj carregar(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		if (instance == null || instanceCtx != appCtx) {
			String json = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
			instance = json != null ? new Gson().fromJson(json, AvaliacaoSetupObj.class) : new AvaliacaoSetupObj();
			instanceCtx = appCtx;
		}
		return instance;
	}

	public void salvar(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, new Gson().toJson(this)).apply();
	}

	public Integer getNota() {
		return nota;
	}

	public void setNota(int nota) {
		this.nota = nota;
	}

	public String getAnotacao() {
		return anotacao;
	}

	public void setAnotacao(String anotacao) {
		this.anotacao = anotacao;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
