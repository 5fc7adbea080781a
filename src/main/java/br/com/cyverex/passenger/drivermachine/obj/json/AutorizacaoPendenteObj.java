/*
 * A plain request holder with two string ids that the caller sets and reads back through getters.
 * It has no response field, and neither value is checked.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Pedido das corridas com autorizacao pendente do cliente.
 */
public class AutorizacaoPendenteObj extends DefaultObj {

	private String user_id;
	private String cliente_id;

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
}
