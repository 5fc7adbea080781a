/*
 * Holds a driver position; latitude and longitude are Strings with no parsing here, and with no
 * setters all four fields stay null unless filled elsewhere.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Posicao de um taxista.
 */
public class TaxiPosicaoObj extends DefaultObj {

	private String user_id;
	private String taxista_id;
	private String latitude;
	private String longitude;

	public String getUser_id() {
		return user_id;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
