/*
 * Sends the ride and client ids through setters and exposes the reply through getResponse, which
 * nests an array of cancellation reasons and a single fee. The response has no setter here, so
 * code in this class never assigns it and it stays null until filled elsewhere.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Motivos de cancelamento de uma corrida e a taxa que o cancelamento cobraria agora.
 */
public class MotivoCancelamentoObj extends DefaultObj {

	private String solicitacao_id;
	private String cliente_id;
	private MotivoCancelamentoJson response;

	public String getSolicitacao_id() {
		return solicitacao_id;
	}

	public void setSolicitacao_id(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public MotivoCancelamentoJson getResponse() {
		return response;
	}

	public static class MotivoCancelamentoJson implements Serializable {

		private MotivoCancelamento[] motivos;
		/**
		 * Boxed Double, so it is null when no fee was filled; unboxing it without a check throws
		 * NullPointerException.
		 */
		private Double taxa_cancelamento;

		public MotivoCancelamento[] getMotivos() {
			return motivos;
		}

		public Double getTaxa_cancelamento() {
			return taxa_cancelamento;
		}
	}

	public static class MotivoCancelamento implements Serializable {

		private String id;
		private String motivo;

		public String getId() {
			return id;
		}

		public String getMotivo() {
			return motivo;
		}
	}
}
