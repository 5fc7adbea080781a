/*
 * Carries a user id, a city id and a distance in meters, all as strings, with getters only; the
 * distance is neither parsed nor checked here.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Estimativa de valor pela distancia numa cidade.
 */
public class EstimativaObj extends DefaultObj {

	private String user_id;
	private String cidade_id;
	private String distancia_metros;

	public String getUser_id() {
		return user_id;
	}

	public String getCidade_id() {
		return cidade_id;
	}

	public String getDistancia_metros() {
		return distancia_metros;
	}
}
