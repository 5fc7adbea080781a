/*
 * Both coordinates are set only by the constructor and only read afterwards. As primitive doubles
 * they are never null.
 */
package br.com.cyverex.passenger.drivermachine.obj.rota.json;

import java.io.Serializable;

/**
 * Par latitude/longitude usado para procurar enderecos e rotas.
 */
public class LatLongObj implements Serializable {

	private static final long serialVersionUID = -2209718433217546262L;

	private double lat;
	private double lng;

	public LatLongObj(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
