/*
 * Geometry helpers for map polylines: finding which segment of a path a point lies on within a
 * tolerance in meters, computing bounding corners, and summing the length of a path. indexOnPath
 * is the entry point for the segment search. For geodesic paths it calls isOnSegmentGC, which uses
 * sinDeltaBearing; for rhumb paths it projects to Mercator and calls closestPointAround. Angles
 * inside the search are radians, distances are compared as haversine values, and 6371009 m is used
 * as the earth radius.
 */
package br.com.cyverex.passenger.drivermachine.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.List;

public class PolylineUtil {
    /**
     * Inputs are radians. Returns the sine of the angle between the initial directions from point
     * 1 toward point 3 and toward point 2: the cross product of the unnormalized direction pairs
     * (a,b) and (c,d), divided by the product of their lengths. When either direction has zero
     * length, it returns 1.
     */
    private static double sinDeltaBearing(double lat1, double lng1, double lat2, double lng2,
                                   double lat3, double lng3) {
        double sinLat1 = Math.sin(lat1);
        double cosLat2 = Math.cos(lat2);
        double cosLat3 = Math.cos(lat3);
        double lat31 = lat3 - lat1;
        double lng31 = lng3 - lng1;
        double lat21 = lat2 - lat1;
        double lng21 = lng2 - lng1;
        double a = Math.sin(lng31) * cosLat3;
        double c = Math.sin(lng21) * cosLat2;
        double b = Math.sin(lat31) + 2.0 * sinLat1 * cosLat3 * MathUtil.hav(lng31);
        double d = Math.sin(lat21) + 2.0 * sinLat1 * cosLat2 * MathUtil.hav(lng21);
        double denom = (a * a + b * b) * (c * c + d * d);
        return denom <= 0.0 ? 1.0 : (a * d - b * c) / Math.sqrt(denom);
    }

    /**
     * Returns whether point 3 is within the tolerance of the great-circle segment from 1 to 2. All
     * distances here are haversines of angular distances, so they are compared directly with
     * havTolerance.
     */
    private static boolean isOnSegmentGC(double lat1, double lng1, double lat2, double lng2,
                                   double lat3, double lng3, double havTolerance) {
        double havDist13 = MathUtil.havDistance(lat1, lat3, lng1 - lng3);
        // A point within the tolerance of either endpoint is accepted before any bearing math.
        if (havDist13 <= havTolerance) {
            return true;
        }

        double havDist23 = MathUtil.havDistance(lat2, lat3, lng2 - lng3);
        if (havDist23 <= havTolerance) {
            return true;
        }

        double sinBearing = sinDeltaBearing(lat1, lng1, lat2, lng2, lat3, lng3);
        double sinDist13 = MathUtil.sinFromHav(havDist13);
        // This is the haversine of the cross-track distance, computed as sin(dist13) × sin(angle
        // between the bearings).
        double havCrossTrack = MathUtil.havFromSin(sinDist13 * sinBearing);
        if (havCrossTrack > havTolerance) {
            return false;
        }

        double havDist12 = MathUtil.havDistance(lat1, lat2, lng1 - lng2);
        // This term is the haversine distance from an endpoint at which a point with this
        // cross-track offset lies exactly abreast of the other endpoint. A larger distance to
        // either endpoint means the point projects beyond the segment.
        double term = havDist12 + havCrossTrack * (1.0 - 2.0 * havDist12);

        if (havDist13 > term || havDist23 > term) {
            return false;
        }

        // Segments whose haversine length is below 0.74 are accepted here; longer ones also need
        // the along-track check below.
        if (havDist12 < 0.74) {
            return true;
        }

        // The along-track haversines are recovered by removing the cross-track part. The point is
        // on the segment when the sine of their sum is positive.
        double cosCrossTrack = 1.0 - 2.0 * havCrossTrack;
        double havAlongTrack13 = (havDist13 - havCrossTrack) / cosCrossTrack;
        double havAlongTrack23 = (havDist23 - havCrossTrack) / cosCrossTrack;
        double sinSumAlongTrack = MathUtil.sinSumFromHav(havAlongTrack13, havAlongTrack23);
        return sinSumAlongTrack > 0.0;
    }

    /**
     * Works on a segment whose start has longitude 0; any other start, or a null one, returns
     * null. The result is the candidate with the smallest squared planar distance among the
     * projections of the point and its copies shifted by ±2π in longitude, with t clamped to [0, 1].
     */
    static LatLng closestPointAround(LatLng from, LatLng to, LatLng point) {
        if (from != null  &&  from.longitude == 0) {
            LatLng a = from;
            LatLng b = to;
            LatLng p = point;
            LatLng best = p;
            double bestDistance = Double.POSITIVE_INFINITY;
            for (int i = 0; i < 3; i++) {
                // i = 0, 1 and 2 give longitude shifts of −2π, 0 and +2π. For example, a point at
                // 3.0 rad is tried at −3.28, 3.0 and 9.28.
                LatLng shifted = new LatLng(p.latitude, p.longitude + (i - 1) * 2 * Math.PI);
                double abLat = b.latitude - a.latitude;
                // Because a.longitude is 0, the segment's longitude extent is just b.longitude and
                // the shifted point's offset is its own longitude.
                double abLng = b.longitude;
                double apLat = p.latitude - a.latitude;
                double apLng = shifted.longitude;
                double ab2 = abLat * abLat + abLng * abLng;
                double ap_ab = apLat * abLat + apLng * abLng;
                // A zero-length segment gives t = 0, so the candidate is the start point itself.
                double t = ab2 <= 0 ? 0 : MathUtil.clamp(ap_ab / ab2, 0, 1);
                LatLng onSegment  = new LatLng(a.latitude + t * abLat, t * abLng);

                double crossLat = shifted.latitude - onSegment.latitude;
                double crossLng = shifted.longitude - onSegment.longitude;
                double distance = crossLat * crossLat + crossLng * crossLng;
                if (distance < bestDistance) {
                    best = onSegment;
                    bestDistance = distance;
                }
            }
            return best;
        }
        return null;
    }

    /**
     * Returns the index of the start of the matching segment (path[k-1] to path[k] yields k-1), 0
     * for a match at the first point, or -1 when the path is empty or nothing lies within the
     * tolerance. The geodesic branch returns the first match, while the rhumb branch keeps the
     * match with the smallest distance.
     */
    public static int indexOnPath(LatLng p, List<LatLng> path, boolean isGeodesic, double tolerance) {
        if (path.size() == 0) {
            return -1;
        }

        // Meters are turned into an angle on the sphere: 100 m gives 100 / 6371009 ≈ 1.5696e-5
        // rad, and its haversine is the threshold used below.
        double toleranceEarth = tolerance / 6371009;
        double havTolerance = MathUtil.hav(toleranceEarth);
        double lat3 = Math.toRadians(p.latitude);
        double lng3 = Math.toRadians(p.longitude);
        LatLng prevFirst = path.get(0);
        double prevLat = Math.toRadians(prevFirst.latitude);
        double prevLng = Math.toRadians(prevFirst.longitude);
        if (isGeodesic) {
            int closestIndex = 0;
            for (LatLng point : path) {
                double lat2 = Math.toRadians(point.latitude);
                double lng2 = Math.toRadians(point.longitude);
                // On the first pass the previous point and the current point are both path[0], so
                // this checks nearness to the first point. A match there drives closestIndex to
                // -1, and max turns it into 0.
                if (isOnSegmentGC(prevLat, prevLng, lat2, lng2, lat3, lng3, havTolerance)) {
                    closestIndex--;
                    return Math.max(0, closestIndex);
                }
                closestIndex++;
                prevLat = lat2;
                prevLng = lng2;
            }
        } else {
            // Segments whose latitude span misses the band lat3 ± tolerance are skipped before any
            // projection.
            double minAcceptableLat = lat3 - toleranceEarth;
            double mercatorA = MathUtil.mercator(prevLat);
            double maxAcceptableLat = lat3 + toleranceEarth;
            double mercatorC = MathUtil.mercator(lat3);
            double minAcceptableDistanceDegrees = Double.POSITIVE_INFINITY;
            int closestIndex = -1;
            int i = 0;
            for (LatLng point : path) {
                double lat2 = Math.toRadians(point.latitude);
                double mercatorB = MathUtil.mercator(lat2);
                double lng2 = Math.toRadians(point.longitude);
                if (Math.max(prevLat, lat2) >= minAcceptableLat &&
                        Math.min(prevLat, lat2) <= maxAcceptableLat) {
                    // Longitudes are taken relative to the segment start and wrapped into −π..π.
                    // This puts the start at longitude 0, which closestPointAround requires.
                    double lng3vA = MathUtil.wrap(lng3 - prevLng, -Math.PI, Math.PI);
                    double lng2vB = MathUtil.wrap(lng2 - prevLng, -Math.PI, Math.PI);
                    // These LatLng values are plain (Mercator y, relative longitude) pairs, not
                    // real coordinates.
                    LatLng a = new LatLng(mercatorA, 0);
                    LatLng b = new LatLng(mercatorB, lng2vB);
                    LatLng c = new LatLng(mercatorC, lng3vA);
                    LatLng closestPoint = closestPointAround(a, b, c);
                    if (closestPoint != null) {
                        // The closest point is mapped back to latitude, and its haversine distance
                        // to the point is compared with havTolerance. The value is a haversine,
                        // not degrees.
                        double ld = MathUtil.inverseMercator(closestPoint.latitude);
                        double td = lng3vA - closestPoint.longitude;
                        double distanceDegrees = MathUtil.havDistance(lat3, ld, td);
                        if (distanceDegrees < havTolerance) {
                            if (distanceDegrees < minAcceptableDistanceDegrees) {
                                minAcceptableDistanceDegrees = distanceDegrees;
                                closestIndex = i;
                            }
                        }
                    }
                }
                // The current point becomes the next segment's start, reusing its Mercator value.
                prevLat = lat2;
                prevLng = lng2;
                mercatorA = mercatorB;
                i++;
            }
            // The closest point index is the end of its segment, so one is subtracted to return
            // the segment's start, clamped at 0.
            if (closestIndex >= 0) {
                return Math.max(0, closestIndex - 1);
            }
        }
        return -1;
    }

    /**
     * Returns {northeast, southwest}: the first corner has the largest latitude and longitude, the
     * second the smallest. Longitudes are compared as raw numbers.
     */
    public static LatLng[] getBounds(Polyline polyline){
        double[] bounds = {Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY};

        for (LatLng latlng : polyline.getPoints()) {
            if (latlng.latitude > bounds[0]) bounds[0] = latlng.latitude;

            if (latlng.latitude < bounds[1]) bounds[1] = latlng.latitude;

            if (latlng.longitude > bounds[2]) bounds[2] = latlng.longitude;

            if (latlng.longitude < bounds[3]) bounds[3] = latlng.longitude;

        }

        LatLng bounds1 = new LatLng(bounds[0], bounds[2]);
        LatLng bounds2 = new LatLng(bounds[1], bounds[3]);
        return new LatLng[] { bounds1, bounds2};
    }

    /**
     * Sums the SphericalUtil distances in meters between consecutive points. Points p0, p1 and p2
     * give d(p0,p1) + d(p1,p2), and fewer than two points give 0.
     */
    public static double calcularDistanciaPolyline(PolylineOptions polylineOptions) {
        double distancia = 0;
        List<LatLng> listaPontos = polylineOptions.getPoints();
        if(listaPontos.size() >= 2) {
            for(int i = 0; i < listaPontos.size() - 1; i++) {
                LatLng pontoInicial = listaPontos.get(i);
                LatLng pontoFinal = listaPontos.get(i + 1);
                distancia += SphericalUtil.computeDistanceBetween(pontoInicial, pontoFinal);
            }
        }
        return distancia;
    }
}
