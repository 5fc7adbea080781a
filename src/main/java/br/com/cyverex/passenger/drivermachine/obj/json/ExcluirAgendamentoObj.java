/*
 * Carries the user, client and scheduled-ride ids as strings, each settable and readable with no
 * validation; unset fields stay null.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Cancelamento de uma corrida agendada.
 */
public class ExcluirAgendamentoObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	private String id;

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
}
