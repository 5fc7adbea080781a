// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps, not on the class path here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
