// Stand-in for Google Maps' UiSettings (play-services-maps, not on the class path here). Only the
// scroll gesture exists on the stand-in map's view (dragging moves the camera).
package com.google.android.gms.maps;

public final class UiSettings {
	boolean scroll = true;

	public void setAllGesturesEnabled(boolean enabled) {
		scroll = enabled;
	}
}
