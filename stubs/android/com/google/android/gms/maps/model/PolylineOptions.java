// Stand-in for Google Maps' PolylineOptions (play-services-maps, not on the class path here). Points
// and colour are kept; width and caps only matter to drawing, which is not done here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	int color = 0xff000000;

	public PolylineOptions add(LatLng... pontos) {
		for (LatLng ponto : pontos)
			points.add(ponto);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> pontos) {
		for (LatLng ponto : pontos)
			points.add(ponto);
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions startCap(Cap cap) {
		return this;
	}

	public PolylineOptions endCap(Cap cap) {
		return this;
	}
}
