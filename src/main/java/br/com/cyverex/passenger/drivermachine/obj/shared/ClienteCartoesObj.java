package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Cartoes do cliente para pagamento pelo app, como vieram nos dados do cliente. Guardado nas
 * preferencias; todas as telas usam a mesma instancia.
 */
public class ClienteCartoesObj implements Serializable {

	private static final String PREFS = "ClienteCartoesObj";
	private static ClienteCartoesObj instance;
	private static Context instanceCtx;

	private CartaoObj[] cartoes;

	public static synchronized ClienteCartoesObj getInstance(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		if (instance == null || instanceCtx != appCtx) {
			String json = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
			instance = json != null ? new Gson().fromJson(json, ClienteCartoesObj.class) : new ClienteCartoesObj();
			instanceCtx = appCtx;
		}
		return instance;
	}

	private void salvar() {
		instanceCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, new Gson().toJson(this)).apply();
	}

	public CartaoObj[] getCartoes() {
		return cartoes;
	}

	public void setCartoes(CartaoObj[] cartoes) {
		this.cartoes = cartoes;
		salvar();
	}

	/**
	 * Tira da lista (e salva) o cartao desativado.
	 */
	public void removeCartao(String id) {
		if (cartoes == null) {
			return;
		}
		List<CartaoObj> restantes = new ArrayList<>(Arrays.asList(cartoes));
		restantes.removeIf(cartao -> Objects.equals(cartao.getId(), id));
		setCartoes(restantes.toArray(new CartaoObj[0]));
	}

	/**
	 * Um cartao; status "P" e cartao pendente de validacao. Dois cartoes sao iguais quando tem o
	 * mesmo id.
	 */
	public static class CartaoObj implements Serializable {

		private String id;
		private String nome_portador;
		private String operadora;
		private String ultimos_digitos;
		private String urlIcone;
		private String status;

		public String getId() {
			return id;
		}

		public String getNome_portador() {
			return nome_portador;
		}

		public String getOperadora() {
			return operadora;
		}

		public String getUltimos_digitos() {
			return ultimos_digitos;
		}

		public String getUrlIcone() {
			return urlIcone;
		}

		public String getStatus() {
			return status;
		}

		public boolean isPendente() {
			return "P".equals(status);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof CartaoObj && Objects.equals(id, ((CartaoObj) o).id);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(id);
		}
	}
}
