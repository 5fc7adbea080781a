// Stand-in for Google Maps' MarkerOptions (play-services-maps, not on the class path here). Nothing is
// drawn here, so only the position is kept; anchor, icon and zIndex are accepted and left aside.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions zIndex(float zIndex) {
		return this;
	}
}
