/*
 * Null-tolerant string checks and conversion to long with a fallback value.
 */
package com.galtebex.venueapplibrary.core.util;

/**
 * Null- and parse-safe string helpers.
 */
public final class StringTool {
    private StringTool() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static long toLong(String s, long dflt) {
        try {
            // Null input throws on trim, and non-digits or out-of-range values throw
            // NumberFormatException; both give dflt, while " 42 " gives 42.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    public static String toString(String s, String dflt) {
        return s == null ? dflt : s;
    }
}
