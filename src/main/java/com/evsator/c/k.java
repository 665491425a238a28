package com.evsator.c;

/**
 * Fixed-point helper.
 */
public class k {

    /** Value shifted right by the given number of fraction bits. */
    public static long d(long v, int bits) {
        return v >> bits;
    }
}
