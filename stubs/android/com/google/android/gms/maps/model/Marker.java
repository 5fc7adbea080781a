// Stand-in for Google Maps' Marker (play-services-maps, not on the class path here): a point kept in
// the GoogleMap's list until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mapa;
	private LatLng position;
	private boolean visible = true;

	/** Usado pelo GoogleMap.addMarker; mapa é a lista de marcadores do mapa. */
	public Marker(List<Marker> mapa, MarkerOptions opcoes) {
		this.mapa = mapa;
		this.position = opcoes.position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		mapa.remove(this);
	}
}
