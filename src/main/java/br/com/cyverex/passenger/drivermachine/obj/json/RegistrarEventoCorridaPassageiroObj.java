/*
 * Sends the passenger's ride event text in registro; user_id, cliente_id and id have only getters,
 * so nothing in this class assigns them and they stay null unless filled elsewhere.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Registro de um evento da corrida pelo passageiro.
 */
public class RegistrarEventoCorridaPassageiroObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	private String id;
	private String registro;

	public String getUser_id() {
		return user_id;
	}

	public String getCliente_id() {
		return cliente_id;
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
