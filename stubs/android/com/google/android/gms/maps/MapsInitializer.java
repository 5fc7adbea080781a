// Stand-in for Google Maps' MapsInitializer (play-services-maps, not on the class path here). There is
// no renderer to load: the callback gets, on the main thread, the renderer asked for (LATEST for null).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MapsInitializer {

	public enum Renderer { LEGACY, LATEST }

	/** Devolve 0 (ConnectionResult.SUCCESS). */
	public static synchronized int initialize(Context context, Renderer preferido, OnMapsSdkInitializedCallback callback) {
		final Renderer renderer = preferido == null ? Renderer.LATEST : preferido;
		if (callback != null)
			new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
		return 0;
	}
}
