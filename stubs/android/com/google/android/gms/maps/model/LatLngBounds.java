// Stand-in for Google Maps' LatLngBounds (play-services-maps, not on the class path here): the box
// between the points included in its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}

	public static final class Builder {
		private double sul = Double.POSITIVE_INFINITY, norte = Double.NEGATIVE_INFINITY;
		private double oeste = Double.POSITIVE_INFINITY, leste = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng ponto) {
			sul = Math.min(sul, ponto.latitude);
			norte = Math.max(norte, ponto.latitude);
			oeste = Math.min(oeste, ponto.longitude);
			leste = Math.max(leste, ponto.longitude);
			return this;
		}

		/** Sem nenhum ponto incluído lança IllegalStateException, como a biblioteca. */
		public LatLngBounds build() {
			if (sul > norte)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(sul, oeste), new LatLng(norte, leste));
		}
	}
}
