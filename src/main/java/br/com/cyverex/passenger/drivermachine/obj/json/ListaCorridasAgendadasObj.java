/*
 * Sends user and client ids and receives a ListaCorridasAgendadasJson whose programadas array
 * lists scheduled rides as CorridaAgendadaJson. The wrapper and each ride are read-only and are
 * filled by deserialization or reflection.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Corridas agendadas do cliente.
 */
public class ListaCorridasAgendadasObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	/**
	 * This is null until filled, and the rides sit one level down, so callers check both this and
	 * getProgramadas for null.
	 */
	private ListaCorridasAgendadasJson response;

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

	public ListaCorridasAgendadasJson getResponse() {
		return response;
	}

	public static class ListaCorridasAgendadasJson implements Serializable {

		private CorridaAgendadaJson[] programadas;

		public CorridaAgendadaJson[] getProgramadas() {
			return programadas;
		}
	}

	/**
	 * Uma corrida agendada; qtdParadas conta as paradas sem o destino.
	 */
	public static class CorridaAgendadaJson implements Serializable {

		private String id;
		/**
		 * Date and time stay separate strings and are not parsed here.
		 */
		private String data;
		private String hora;
		private String endereco_partida;
		private String enderecoDesejado;
		private String categoriaNome;
		/**
		 * This is boxed, so it is null when no estimate came back.
		 */
		private Double estimativaValor;
		private String observacao;
		/**
		 * This is a primitive int, so an absent value reads as 0.
		 */
		private int qtdParadas;
		/**
		 * The payment type is raw text with no mapping here.
		 */
		private String tipoPagamento;

		public String getId() {
			return id;
		}

		public String getData() {
			return data;
		}

		public String getHora() {
			return hora;
		}

		public String getEndereco_partida() {
			return endereco_partida;
		}

		public String getEnderecoDesejado() {
			return enderecoDesejado;
		}

		public String getCategoriaNome() {
			return categoriaNome;
		}

		public Double getEstimativaValor() {
			return estimativaValor;
		}

		public String getObservacao() {
			return observacao;
		}

		public int getQtdParadas() {
			return qtdParadas;
		}

		public String getTipoPagamento() {
			return tipoPagamento;
		}
	}
}
