/*
 * Converts sexagesimal right ascension (h:m:s) and declination (±d:m:s) strings, plus a radius,
 * into decimal degrees or radians. Each public getter parses its string into a nested RA or Dec
 * object. That object's getDegrees computes the sexagesimal sum, and its getRadians passes that
 * sum to the shared getRad helper. Null strings yield null, and malformed ones throw
 * IllegalArgumentException.
 */
package it.raldedex.ia2.query.util;

public class RADecConverter {

    private static double getRad(double degrees) {
        return degrees * Math.PI / 180;
    }

    private static class RA {

        private final double hours;
        private final double minutes;
        private final double seconds;

        private RA(String ra) {
            // Exactly three colon-separated fields are required; hours and minutes must be whole
            // numbers, while seconds may carry a fraction.
            String[] splitRA = ra.split(":");
            if (splitRA.length != 3) {
                throw new IllegalArgumentException(ra + " is not a valid RA format");
            }

            try {
                hours = Integer.parseInt(splitRA[0]);
                minutes = Integer.parseInt(splitRA[1]);
                seconds = Double.parseDouble(splitRA[2]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(ra + " is not a valid RA format");
            }
        }

        double getRadians() {
            return getRad(getDegrees());
        }

        double getDegrees() {
            // Each hour spans 15 degrees, so "2:30:00" gives (2 + 0.5 + 0) * 15 = 37.5.
            return (hours + minutes / 60 + seconds / 3600) * 15;
        }

        static RA parse(String ra) {
            return new RA(ra);
        }
    }

    private static class Dec {

        private byte sign;
        private final double deg;
        private final double minutes;
        private final double seconds;

        private Dec(String dec) {
            String[] splitDec = dec.split(":");
            if (splitDec.length != 3) {
                throw new IllegalArgumentException(dec + " is not a valid Dec format");
            }

            String degStr = splitDec[0];
            // The sign is removed before parsing because parseInt("-00") yields 0, which would
            // drop the sign of declinations between 0 and -1 degree; "-00:30:00" correctly gives
            // -0.5 this way.
            sign = 1;
            if (degStr.charAt(0) == '-') {
                sign = -1;
                degStr = degStr.substring(1);
            }

            try {
                deg = Integer.parseInt(degStr);
                minutes = Integer.parseInt(splitDec[1]);
                seconds = Double.parseDouble(splitDec[2]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(dec + " is not a valid Dec format");
            }
        }

        double getRadians() {
            return getRad(getDegrees());
        }

        double getDegrees() {
            return sign * (deg + minutes / 60 + seconds / 3600);
        }

        static Dec parse(String dec) {
            return new Dec(dec);
        }
    }

    public static double getRadiusRadians(double radius) {
        // Treats the radius as arcminutes: 30 becomes 0.5 degrees, about 0.00873 radians.
        return getRad(radius / 60);
    }

    /**
     * A null string maps to null rather than an exception, as in the other three string getters.
     */
    public static Double getRARadians(String ra) {
        return (ra == null) ? null : RA.parse(ra).getRadians();
    }

    public static Double getRADegrees(String ra) {
        return (ra == null) ? null : RA.parse(ra).getDegrees();
    }

    public static Double getDecRadians(String dec) {
        return (dec == null) ? null : Dec.parse(dec).getRadians();
    }

    public static Double getDecDegrees(String dec) {
        return (dec == null) ? null : Dec.parse(dec).getDegrees();
    }
}
