/*
 * Holds a driver rating: user_id plus a DadosAvaliacao carrying the request id, taxista_id,
 * cliente_id, the rating value and a note, all as strings.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

public class AvaliarTaxistaObj extends DefaultObj {
	
	private static final long serialVersionUID = -6777082554731252206L;
	
	/**
	 * Both fields are transient, so Java serialization leaves them out and a deserialized copy has
	 * them null.
	 */
	private transient String user_id;
	private transient DadosAvaliacao solicitacao; 
	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String userId) {
		this.user_id = userId;
	}


	public DadosAvaliacao getSolicitacao() {
		return solicitacao;
	}

	public void setSolicitacao(DadosAvaliacao solicitacao) {
		this.solicitacao = solicitacao;
	}

	/**
	 * Non-static inner class, so it is created through an existing instance, as outer.new
	 * DadosAvaliacao(), and then passed to setSolicitacao.
	 */
	public class DadosAvaliacao {
		
		private String id;
		private String taxista_id;
		private String cliente_id;
		private String avaliacao;
		private String observacao_avaliacao;
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTaxista_id() {
			return taxista_id;
		}

		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}

		public String getCliente_id() {
			return cliente_id;
		}

		public void setCliente_id(String cliente_id) {
			this.cliente_id = cliente_id;
		}

		public String getAvaliacao() {
			return avaliacao;
		}

		public void setAvaliacao(String avaliacao) {
			this.avaliacao = avaliacao;
		}

		public String getObservacao_avaliacao() {
			return observacao_avaliacao;
		}

		public void setObservacao_avaliacao(String observacao_avaliacao) {
			this.observacao_avaliacao = observacao_avaliacao;
		}
		
	}
}
