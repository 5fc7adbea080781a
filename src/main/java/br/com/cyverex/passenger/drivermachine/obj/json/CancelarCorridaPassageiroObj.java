/*
 * Gathers the ids of a cancellation by the passenger plus two flags, all set by the caller before
 * the request goes out. Both flags are primitive booleans and start false. A cancellation where
 * neither flag setter ran is therefore sent as not having seen the fee and not having confirmed
 * the message.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Cancelamento da corrida pelo passageiro. Os dois indicadores dizem se ele ja viu a taxa de
 * cancelamento e confirmou o aviso da API.
 */
public class CancelarCorridaPassageiroObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	private String id;
	private String motivo_cancelamento_id;
	/**
	 * The two flags are independent, and nothing here requires the fee to have been seen before
	 * the message is confirmed.
	 */
	private boolean visualizouTaxaCancelamento;
	private boolean confirmouMensagemCancelamento;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMotivo_cancelamento_id() {
		return motivo_cancelamento_id;
	}

	public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {
		this.motivo_cancelamento_id = motivo_cancelamento_id;
	}

	public boolean getVisualizouTaxaCancelamento() {
		return visualizouTaxaCancelamento;
	}

	public void setVisualizouTaxaCancelamento(boolean visualizouTaxaCancelamento) {
		this.visualizouTaxaCancelamento = visualizouTaxaCancelamento;
	}

	public boolean getConfirmouMensagemCancelamento() {
		return confirmouMensagemCancelamento;
	}

	/**
	 * This is the setter for confirmouMensagemCancelamento despite its shorter name, and it is the
	 * only way to set that flag in this class.
	 */
	public void setConfirmouMensagem(boolean confirmouMensagemCancelamento) {
		this.confirmouMensagemCancelamento = confirmouMensagemCancelamento;
	}
}
