// Stand-in for Google Maps' CameraUpdate (play-services-maps, not on the class path here): computes the
// new camera from the map it is applied to (its size, padding and current camera).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	interface Calculo {
		CameraPosition posicao(GoogleMap mapa);
	}

	final Calculo calculo;

	CameraUpdate(Calculo calculo) {
		this.calculo = calculo;
	}
}
