package it.raldedex.ia2.stubs.tap;

/**
 * Part of the TAP service stand-in: the ADQL geometry functions, registered in
 * H2. A point is {ra, dec} and a circle {ra, dec, radius}, all in degrees;
 * distances are computed on the sphere.
 */
public class Geometry {

    public static Double[] point(String frame, double ra, double dec) {
        return new Double[]{ra, dec};
    }

    public static Double[] circle(String frame, double ra, double dec, double radius) {
        return new Double[]{ra, dec, radius};
    }

    /**
     * @return 1 when the first region lies inside the second one, else 0
     */
    public static int contains(Double[] inner, Double[] outer) {
        return distance(inner, outer) + radius(inner) <= radius(outer) ? 1 : 0;
    }

    /**
     * @return 1 when the two regions overlap, else 0
     */
    public static int intersects(Double[] first, Double[] second) {
        return distance(first, second) <= radius(first) + radius(second) ? 1 : 0;
    }

    private static double radius(Double[] region) {
        return region.length > 2 ? region[2] : 0;
    }

    // Great-circle distance between the two centres, in degrees (haversine)
    private static double distance(Double[] a, Double[] b) {
        double dec1 = Math.toRadians(a[1]);
        double dec2 = Math.toRadians(b[1]);
        double sinDDec = Math.sin((dec2 - dec1) / 2);
        double sinDRa = Math.sin(Math.toRadians(b[0] - a[0]) / 2);
        double h = sinDDec * sinDDec + Math.cos(dec1) * Math.cos(dec2) * sinDRa * sinDRa;
        return Math.toDegrees(2 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

}
