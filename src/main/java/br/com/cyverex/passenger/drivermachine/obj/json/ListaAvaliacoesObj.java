/*
 * Sends user and client ids and receives an array of AvaliacaoJson. Each entry has a score, a
 * timestamp string and a Taxista holding only a name.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Avaliacoes que o cliente deu aos motoristas.
 */
public class ListaAvaliacoesObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	private AvaliacaoJson[] response;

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

	public AvaliacaoJson[] getResponse() {
		return response;
	}

	/**
	 * A avaliacao de uma corrida; avaliacao e a nota dada, de 1 a 5.
	 */
	public static class AvaliacaoJson implements Serializable {

		private String id;
		/**
		 * The score is kept as a string and is neither parsed nor range-checked here.
		 */
		private String avaliacao;
		private String data_hora_avaliacao;
		private Taxista taxista;

		public String getId() {
			return id;
		}

		public String getAvaliacao() {
			return avaliacao;
		}

		public String getData_hora_avaliacao() {
			return data_hora_avaliacao;
		}

		public Taxista getTaxista() {
			return taxista;
		}
	}

	/**
	 * This is a separate type from DetalhesTaxistaObj.Taxista and
	 * ListaTaxistasFavoritosObj.Taxista despite the shared name, so imports must name the right
	 * one.
	 */
	public static class Taxista implements Serializable {

		private String nome;

		public String getNome() {
			return nome;
		}
	}
}
