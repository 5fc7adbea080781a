// Stand-in for Google Maps' Cap (play-services-maps, not on the class path here): how a polyline ends.
package com.google.android.gms.maps.model;

public class Cap {
}
