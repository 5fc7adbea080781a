// Stand-in for Google Maps' Projection (play-services-maps, not on the class path here): a linear
// mapping, taken when getProjection() is called, between coordinates and points of the map's view.
// The camera target sits at the centre of the padded area; at zoom z a degree of longitude is
// 256 * density * 2^z / 360 pixels, and a degree of latitude that divided by cos(latitude).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final LatLng alvo;
	private final double centroX, centroY, escalaLng, escalaLat;

	Projection(CameraPosition camera, View vista, int[] padding) {
		alvo = camera.target;
		centroX = (vista.getWidth() + padding[0] - padding[2]) / 2.0;
		centroY = (vista.getHeight() + padding[1] - padding[3]) / 2.0;
		escalaLng = pixelsPorGrau(camera.zoom, vista);
		escalaLat = escalaLng / cosLat(alvo);
	}

	static double pixelsPorGrau(float zoom, View vista) {
		return 256 * vista.getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
	}

	static double cosLat(LatLng ponto) {
		return Math.cos(Math.toRadians(Math.max(-85, Math.min(85, ponto.latitude))));
	}

	public Point toScreenLocation(LatLng ponto) {
		return new Point((int) Math.round(centroX + (ponto.longitude - alvo.longitude) * escalaLng),
				(int) Math.round(centroY - (ponto.latitude - alvo.latitude) * escalaLat));
	}

	public LatLng fromScreenLocation(Point ponto) {
		return new LatLng(alvo.latitude - (ponto.y - centroY) / escalaLat, alvo.longitude + (ponto.x - centroX) / escalaLng);
	}
}
