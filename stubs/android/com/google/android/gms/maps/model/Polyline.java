// Stand-in for Google Maps' Polyline (play-services-maps, not on the class path here): a line kept in
// the GoogleMap's list until remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> mapa;
	private final List<LatLng> points;
	private int color;
	private boolean visible = true;

	/** Usado pelo GoogleMap.addPolyline; mapa é a lista de linhas do mapa. */
	public Polyline(List<Polyline> mapa, PolylineOptions opcoes) {
		this.mapa = mapa;
		this.points = new ArrayList<>(opcoes.points);
		this.color = opcoes.color;
	}

	/** Uma cópia, como na biblioteca. */
	public List<LatLng> getPoints() {
		return new ArrayList<>(points);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		mapa.remove(this);
	}
}
