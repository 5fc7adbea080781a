package br.com.cyverex.passenger.drivermachine.mapa;

import com.google.android.gms.maps.model.LatLng;

/**
 * Posicao intermediaria entre duas coordenadas, para animar marcadores. fraction vai de 0 (a) a
 * 1 (b).
 */
public interface LatLngInterpolator {

	LatLng interpolate(float fraction, LatLng a, LatLng b);

	/**
	 * Em linha reta, direto sobre latitude e longitude.
	 */
	class Linear implements LatLngInterpolator {
		@Override
		public LatLng interpolate(float fraction, LatLng a, LatLng b) {
			double lat = (b.latitude - a.latitude) * fraction + a.latitude;
			double lng = (b.longitude - a.longitude) * fraction + a.longitude;
			return new LatLng(lat, lng);
		}
	}
}
