/*
 * Holds the four ids of a cancellation on the taxista side. With only getters and no constructor
 * taking values, nothing in this class sets them, so they read null unless filled from outside.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Cancelamento de corrida pelo lado do taxista.
 */
public class CancelarCorridaTaxiObj extends DefaultObj {

	private String user_id;
	private String taxista_id;
	private String id;
	private String motivo_cancelamento_id;

	public String getUser_id() {
		return user_id;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public String getId() {
		return id;
	}

	public String getMotivo_cancelamento_id() {
		return motivo_cancelamento_id;
	}
}
