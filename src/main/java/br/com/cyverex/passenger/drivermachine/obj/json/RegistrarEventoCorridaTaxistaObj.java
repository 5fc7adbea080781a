/*
 * Driver-side twin of the passenger event request: only registro has a setter, while user_id,
 * taxista_id and id are read-only here and stay null unless filled elsewhere.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Registro de um evento da corrida pelo taxista.
 */
public class RegistrarEventoCorridaTaxistaObj extends DefaultObj {

	private String user_id;
	private String taxista_id;
	private String id;
	private String registro;

	public String getUser_id() {
		return user_id;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public String getId() {
		return id;
	}

	public String getRegistro() {
		return registro;
	}

	public void setRegistro(String registro) {
		this.registro = registro;
	}
}
