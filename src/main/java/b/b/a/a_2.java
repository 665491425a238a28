package b.b.a;

/**
 * Fixed-point helpers with 10 fraction bits.
 */
public class a_2 {

    /** Whole part of a fixed-point value. */
    public static long f(long v) {
        return v >> 10;
    }

    /** Product of two fixed-point values. */
    public static long b(long a, long b) {
        return (a * b) >> 10;
    }

    /** A whole number as a fixed-point value. */
    public static long b(long v) {
        return v << 10;
    }
}
