package common;

/**
 * Distances on the earth's surface.
 */
public class DistanceUtil {

    /** Metres between two points given in degrees (great-circle distance). */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double rLat1 = Math.toRadians(lat1), rLat2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((rLat2 - rLat1) / 2), 2)
                + Math.cos(rLat1) * Math.cos(rLat2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        // Uses the equatorial radius of 6378137 m. With it, one degree of latitude comes to about
        // 111,319 m.
        return 6378137 * 2 * Math.asin(Math.sqrt(a));
    }
}
