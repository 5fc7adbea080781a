/*
 * Carries one client-driver relationship request as four String fields, each with a plain getter
 * and setter and no validation, so any value, null included, passes through unchanged.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Relacao do cliente com um taxista (tipo_relacionamento B, N ou F).
 */
public class MarcarTaxistaObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	private String taxista_id;
	private String tipo_relacionamento;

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

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public String getTipo_relacionamento() {
		return tipo_relacionamento;
	}

	/**
	 * Accepts any String; nothing in this class limits it to the letter codes named above or
	 * rejects null.
	 */
	public void setTipo_relacionamento(String tipo_relacionamento) {
		this.tipo_relacionamento = tipo_relacionamento;
	}
}
