// Stand-in for Google Maps' OnMapsSdkInitializedCallback (play-services-maps, not on the class path here).
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
	void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
