package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;

/**
 * Cidades atendidas, cada uma com a bandeira que a atende.
 */
public class ObterCidadesBandeiraObj extends DefaultObj {

	private CidadeBandeira[] response;

	public CidadeBandeira[] getResponse() {
		return response;
	}

	/**
	 * Uma cidade atendida e o id da bandeira dela.
	 */
	public static class CidadeBandeira implements Serializable {

		private String cidadeUf;
		private int bandeira_id;
		private Double lat;
		private Double lng;

		/**
		 * A posicao da cidade, ou null sem coordenadas.
		 */
		public LatLng getLatLng() {
			return lat == null || lng == null ? null : new LatLng(lat, lng);
		}

		public String getCidadeUf() {
			return cidadeUf;
		}

		public int getBandeira_id() {
			return bandeira_id;
		}
	}
}
