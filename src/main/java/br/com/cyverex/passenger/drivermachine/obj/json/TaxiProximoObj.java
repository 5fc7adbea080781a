package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Taxis livres perto de uma posicao. force_logout e message vem quando a sessao do cliente foi
 * encerrada.
 */
public class TaxiProximoObj extends DefaultObj {

	private String user_id;
	private String latitude;
	private String longitude;
	private boolean force_logout;
	private String message;

	public String getUser_id() {
		return user_id;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public boolean getForce_logout() {
		return force_logout;
	}

	public String getMessage() {
		return message;
	}
}
