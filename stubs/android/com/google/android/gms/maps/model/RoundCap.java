// Stand-in for Google Maps' RoundCap (play-services-maps, not on the class path here).
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
