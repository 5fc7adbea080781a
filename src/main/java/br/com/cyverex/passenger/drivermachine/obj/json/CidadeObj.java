package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Cidades de uma UF; o servico guarda o JSON da resposta por UF.
 */
public class CidadeObj extends DefaultObj {

	private String uf_id;
	private CidadeJson[] response;

	public String getUf_id() {
		return uf_id;
	}

	public void setUf_id(String uf_id) {
		this.uf_id = uf_id;
	}

	public CidadeJson[] getResponse() {
		return response;
	}

	public static class CidadeJson implements Serializable {

		private String id;
		private String nome;

		public String getId() {
			return id;
		}

		public String getNome() {
			return nome;
		}
	}
}
