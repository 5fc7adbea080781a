// Stand-in for Google Maps' Circle (play-services-maps, not on the class path here): a centre and a
// radius in metres, kept in the GoogleMap's list.
package com.google.android.gms.maps.model;

public final class Circle {
	private LatLng center;
	private double radius;
	private boolean visible = true;

	/** Usado pelo GoogleMap.addCircle. */
	public Circle(CircleOptions opcoes) {
		this.center = opcoes.center;
		this.radius = opcoes.radius;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
