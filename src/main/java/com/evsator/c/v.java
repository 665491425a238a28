/*
 * Writes each log text to standard output as one line.
 */
package com.evsator.c;

/**
 * Log output.
 */
public class v {

    public static void b(String text) {
        System.out.println(text);
    }
}
