/*
 * Names an existing ride by id for a repeat request; with getters only, its three ids stay null
 * unless filled outside this class.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Nova solicitacao baseada numa ja existente.
 */
public class SolicitarTaxiNovamenteObj extends DefaultObj {

	private String user_id;
	private String id;
	private String cliente_id;

	public String getUser_id() {
		return user_id;
	}

	public String getId() {
		return id;
	}

	public String getCliente_id() {
		return cliente_id;
	}
}
