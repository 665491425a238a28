package MeltaVan.SatView;

/**
 * Inverse trigonometric functions for CLDC 1.1, whose Math has no asin, acos or atan2. They are
 * built only from sqrt, abs and a short series, like the pow helper in BingTileSystem.
 */
public class MathFunc {

    private static final double PI_2 = Math.PI / 2.0d;

    /**
     * Arc tangent in -pi/2..pi/2. Arguments above 1 use atan(x) = pi/2 - atan(1/x), then two
     * half-angle steps bring the argument under 0.25, where a few series terms are exact enough.
     */
    private static double atan(double x) {
        // Only NaN differs from itself, and it is returned as it came.
        if (x != x) {
            return x;
        }
        boolean negative = x < 0;
        x = Math.abs(x);
        // The series below only converges well for small arguments, so arguments over 1 are folded
        // into 0..1 first.
        boolean inverted = x > 1.0d;
        if (inverted) {
            x = 1.0d / x;
        }
        // atan(x) = 2 * atan(x / (1 + sqrt(1 + x*x)))
        x = x / (1.0d + Math.sqrt(1.0d + x * x));
        // This is the second halving of the angle, which is why the sum is multiplied by 4 later.
        // From at most 1 the argument ends below 0.2.
        x = x / (1.0d + Math.sqrt(1.0d + x * x));
        double x2 = x * x;
        double term = x;
        double sum = 0;
        // These are the odd terms 1 to 23 of x - x^3/3 + x^5/5 - ..., with alternating signs.
        for (int n = 1; n < 24; n += 2) {
            sum += term / n;
            term = -term * x2;
        }
        sum *= 4.0d;
        if (inverted) {
            sum = PI_2 - sum;
        }
        return negative ? -sum : sum;
    }

    /**
     * Angle of the point (x, y) in -pi..pi, as Math.atan2 in Java SE.
     */
    public static double atan2(double y, double x) {
        if (x != x || y != y) {
            return x + y;
        }
        if (x > 0) {
            return atan(y / x);
        }
        if (x < 0) {
            // For x < 0 the result is moved by pi into the left half-plane. y equal to 0 falls in
            // the else branch and gives +pi.
            return y < 0 ? atan(y / x) - Math.PI : atan(y / x) + Math.PI;
        }
        if (y > 0) {
            return PI_2;
        }
        if (y < 0) {
            return -PI_2;
        }
        // Both coordinates zero give 0, as Java SE does for (+0, +0).
        return 0;
    }

    /**
     * Arc sine in -pi/2..pi/2; NaN outside -1..1.
     */
    public static double asin(double x) {
        // Outside -1..1 the square root is NaN, and atan2 passes it on.
        return atan2(x, Math.sqrt(1.0d - x * x));
    }

    /**
     * Arc cosine in 0..pi; NaN outside -1..1.
     */
    public static double acos(double x) {
        // At x = -1 the root is 0, so this gives the x < 0, y == 0 branch of atan2: pi.
        return atan2(Math.sqrt(1.0d - x * x), x);
    }
}
