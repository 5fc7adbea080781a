package br.com.cyverex.passenger.drivermachine.obj.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

/**
 * Lista de ambientes (bandeiras) que um aparelho fora de producao pode escolher.
 */
public class EnvironmentResponseObj implements Serializable {

	private static final long serialVersionUID = -4630390466437745066L;

	private EnvironmentBandeira[] bandeiras;

	/**
	 * Le o JSON da lista; texto null, vazio ou invalido devolve null.
	 */
	public static EnvironmentResponseObj fromJson(String json) {
		try {
			return new Gson().fromJson(json, EnvironmentResponseObj.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public EnvironmentBandeira[] getBandeiras() {
		return bandeiras;
	}

	/**
	 * Uma bandeira do ambiente: o nome mostrado e a App-Key que passa a ser enviada.
	 */
	public static class EnvironmentBandeira implements Serializable {

		private static final long serialVersionUID = 8123014562214870398L;

		private String appkey;
		private String nome;

		public EnvironmentBandeira(String appkey, String nome) {
			this.appkey = appkey;
			this.nome = nome;
		}

		public String getAppkey() {
			return appkey;
		}

		public String getNome() {
			return nome;
		}
	}
}
