/*
 * Sends user and client ids and receives an array of TaxistaFavoritoJson. Each entry wraps an id
 * and a Taxista with a name, an average rating and a status string.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Motoristas favoritos do cliente.
 */
public class ListaTaxistasFavoritosObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	private TaxistaFavoritoJson[] response;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public TaxistaFavoritoJson[] getResponse() {
		return response;
	}

	/**
	 * Um motorista favorito; status_taxi diz se esta livre ou ocupado.
	 */
	public static class TaxistaFavoritoJson implements Serializable {

		private String id;
		private Taxista taxista;

		public String getId() {
			return id;
		}

		public Taxista getTaxista() {
			return taxista;
		}
	}

	/**
	 * This is not the same type as DetalhesTaxistaObj.Taxista; it keeps only name, rating and
	 * status, all as strings.
	 */
	public static class Taxista implements Serializable {

		private String nome;
		/**
		 * The rating arrives as text and is not converted here.
		 */
		private String avaliacao_media;
		private String status_taxi;

		public String getNome() {
			return nome;
		}

		public String getAvaliacao_media() {
			return avaliacao_media;
		}

		public String getStatus_taxi() {
			return status_taxi;
		}
	}
}
