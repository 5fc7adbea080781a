/*
 * Holds the user_id and the taxista id to search for. There are only getters, so nothing in this
 * class sets either value.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Pesquisa de um taxista pelo id.
 */
public class BuscarCadastroTaxistaObj extends DefaultObj {

	private String user_id;
	private String id;

	public String getUser_id() {
		return user_id;
	}

	public String getId() {
		return id;
	}
}
