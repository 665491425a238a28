/*
 * Computes the Sun's azimuth and altitude in whole degrees from the host's current date, time and
 * position. Calculate turns the date into a day number with FNday. It then calls FNsun, which
 * leaves the mean longitude L, the right ascension RA and the declination delta in fields rather
 * than returning them. Calculate then builds an hour angle and rotates equatorial coordinates into
 * the horizon frame. FNsun must therefore run before L, RA or delta are read.
 */
package MeltaVan.SatView;

import wt.api.WtCommon;

public class Sun {

    public int Azimuth;
    public int Altitude;
    private final double pi = Math.PI;
    private final double tpi = 2.0d * pi;
    private final double degs = 180.0d / pi;
    private final double rads = pi / 180.0d;
    /**
     * Scratch state shared by FNsun and Calculate. x, y and z are overwritten by both.
     */
    private double L, RA, daylen,
            delta, x, y, z;
    private final double AirRefr = 34.0d / 60.0d;	// atmospheric refraction (degrees)

    public Sun() {
        Azimuth = 0;
        Altitude = 0;

    }

    public void Calculate(WtCommon c) throws Exception {

        // Fractional parts of the month, day and year are truncated by the int casts.
        int m = (int) (Double.parseDouble(c.getAttributeValue("{curdate.mm}")));
        int day = (int) (Double.parseDouble(c.getAttributeValue("{curdate.dd}")));
        int year = (int) (Double.parseDouble(c.getAttributeValue("{curdate.yy}")));
        // Hours plus minutes over 60, so 14:30 gives 14.5.
        double h = (Double.parseDouble(c.getAttributeValue("{curtime.hd}")) + Double.parseDouble(c.getAttributeValue("{curtime.m}")) / 60.0d);
        double UT, latit, longit, jd, GMST0, ha, obliq, xhor, yhor, zhor, azim, altit;
        // With a zone offset of 0, the host time is taken as UT.
        double tzone = 0;
        latit = Double.parseDouble(c.getAttributeValue("{pos.lats}"));
        longit = Double.parseDouble(c.getAttributeValue("{pos.lons}"));

        UT = h - tzone;
        jd = FNday(year, m, day, UT);
        FNsun(jd);
        obliq = 23.4393d * rads - 3.563E-7d * jd * rads;
        // L is in radians: × degs gives degrees, ÷ 15 gives hours, and 12 hours are added.
        GMST0 = L * degs / 15.0d + 12.0d;
        double SIDTIME = GMST0 + UT + longit / 15.0d;
        // Both terms are in degrees, because FNsun leaves RA in degrees. The result is reduced to
        // 0..2π radians.
        ha = 15.0d * SIDTIME - RA;
        ha = FNrange(ha * rads);
        x = Math.cos(ha) * Math.cos(delta);
        y = Math.sin(ha) * Math.cos(delta);
        z = Math.sin(delta);
        // Rotates by the latitude into the horizon frame. zhor is then the sine of the altitude.
        xhor = x * Math.sin(latit * rads) - z * Math.cos(latit * rads);
        yhor = y;
        zhor = x * Math.cos(latit * rads) + z * Math.sin(latit * rads);
        // Adds half a turn before reducing to 0..2π.
        azim = MathFunc.atan2(yhor, xhor) + pi;
        azim = FNrange(azim) ; /* radeal */

        altit = MathFunc.asin(zhor) * degs; /* degeal */
        // Below 30 degrees, 34 arcminutes (about 0.567°) are added for refraction.
        if(altit < 30) altit += AirRefr;
        Azimuth = (int)(azim*degs);
        Altitude = (int)altit;
    }

    /**
     * Uses integer division, which truncates toward zero even for the negative term. For
     * 2000-01-01 at h=0: −3500 + 30 + 1 + 734000 − 730530 = 1.0.
     */
    private double FNday(int y, int m, int d, double h) {
        long luku = ((7 * (y + (m + 9) / 12)) / -4) + (275 * m / 9) + d;
        luku += y * 367L;
        return luku - 730530.0d + h / 24.0d;
    }

    private double FNrange(double x) {
        // Reduce angle to within 0..2pi range
        double b = x / tpi;
        // The cast truncates toward zero. For 7 this gives 7 − 2π = 0.7168, and for −1 it leaves
        // −1, which the next step lifts to 5.2832.
        double a = tpi * (b - (long) (b));
        if (a < 0) {
            a = tpi + a;
        }
        return a;
    }

    /**
     * w and M are in degrees growing linearly with the day number d. E is a one-step estimate from
     * M and the eccentricity. r and v give the orbit position, which is rotated by the obliquity
     * into equatorial axes. RA ends in degrees while delta stays in radians, matching how
     * Calculate uses them.
     */
    private double FNsun(double d) {
        double w = 282.9404d + 4.70935E-5d * d;
        double M = 356.047d + 0.9856002585d * d;
        L = FNrange(w * rads + M * rads); /*  Sun's mean longitude  */
        double g = FNrange(M * rads); /*  Sun's mean Anomaly  */
        double ecc = 0.016709d - 1.151E-9d * d; /*  Eccentricity  */
        double obliq = 23.4393d * rads - 3.563E-7d * d * rads;

        double E = M + ecc * degs * Math.sin(g) * (1.0d + ecc * Math.cos(g)); /* Ecentric anomaly degeal */
        E = degs * FNrange(E * rads); /* Ecentric anomaly, reduced to 0..360 degrees */

        x = Math.cos(E * rads) - ecc;
        y = Math.sin(E * rads) * Math.sqrt(1.0d - ecc * ecc);
        double r = Math.sqrt(x * x + y * y); //distance
        double v = MathFunc.atan2(y, x) * degs; // true anomaly

        double lonsun = v + w;
        // Only one subtraction is applied, so the angle is reduced by 360 at most once.
        if (lonsun > 360.0d) {
            lonsun = lonsun - 360.0d;
        }

        x = r * Math.cos(lonsun * rads);
        y = r * Math.sin(lonsun * rads);

        double xequat = x; // x' == x
        double yequat = y * Math.cos(obliq);
        double zequat = y * Math.sin(obliq);

        RA = MathFunc.atan2(yequat, xequat);
        delta = MathFunc.atan2(zequat, Math.sqrt(xequat * xequat + yequat * yequat));

        RA = RA * degs;
        return FNrange(L + 1.915d * rads * Math.sin(g) + 0.02d * rads * Math.sin(2.0d * g));

    }
}
