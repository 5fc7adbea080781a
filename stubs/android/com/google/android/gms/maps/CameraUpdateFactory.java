// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps, not on the class path here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	static final float ZOOM_MIN = 2f, ZOOM_MAX = 21f;

	public static CameraUpdate newLatLng(LatLng alvo) {
		return new CameraUpdate(mapa -> new CameraPosition(alvo, mapa.getCameraPosition().zoom, 0, 0));
	}

	public static CameraUpdate newLatLngZoom(LatLng alvo, float zoom) {
		return new CameraUpdate(mapa -> new CameraPosition(alvo, Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoom)), 0, 0));
	}

	/**
	 * Centra nos limites com o maior zoom em que eles cabem na área do mapa, menos o padding do mapa
	 * e a margem dada. Como na biblioteca, lança IllegalStateException enquanto o mapa não tem tamanho.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds limites, int margem) {
		return new CameraUpdate(mapa -> {
			int largura = mapa.vista.getWidth(), altura = mapa.vista.getHeight();
			if (largura == 0 || altura == 0)
				throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
			largura -= mapa.padding[0] + mapa.padding[2] + 2 * margem;
			altura -= mapa.padding[1] + mapa.padding[3] + 2 * margem;
			if (largura <= 0 || altura <= 0)
				throw new IllegalStateException("View size is too small after padding is applied.");
			LatLng centro = limites.getCenter();
			// Pixels por grau no zoom 0; a latitude se estica por 1/cos(lat), como no Mercator.
			double escala = Projection.pixelsPorGrau(0, mapa.vista);
			double grausLng = limites.northeast.longitude - limites.southwest.longitude;
			double grausLat = (limites.northeast.latitude - limites.southwest.latitude) / Projection.cosLat(centro);
			double zoom = Math.log(Math.min(largura / (grausLng * escala), altura / (grausLat * escala))) / Math.log(2);
			return new CameraPosition(centro, (float) Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoom)), 0, 0);
		});
	}
}
