package com.zalrevan.engine.util;

/**
 * Parses option values given as text.
 */
public final class OptionUtils {

    private OptionUtils() {
    }

    /**
     * Parses a byte count with an optional KB, MB or GB suffix in any case, for example "5mb" is
     * 5242880.
     *
     * @throws NumberFormatException if the number part is not a whole number.
     */
    public static long toSize(String value) {
        // Trimmed and upper-cased, so "5mb", "5 MB" and "5Mb" all parse the same.
        String str = value.trim().toUpperCase();
        long multiplier = 1;
        if (str.endsWith("KB")) {
            multiplier = 1024L;
        } else if (str.endsWith("MB")) {
            multiplier = 1024L * 1024;
        } else if (str.endsWith("GB")) {
            multiplier = 1024L * 1024 * 1024;
        }
        if (multiplier > 1) {
            // Drops the two-letter suffix. For example, "10 GB" becomes "10", times 1073741824.
            str = str.substring(0, str.length() - 2).trim();
        }
        // Text without a suffix is a plain byte count. A sign is allowed, so "-1" gives -1.
        return Long.parseLong(str) * multiplier;
    }

    /**
     * As toSize, but returns def for null or unparsable text.
     */
    public static long toSize(String value, long def) {
        // Only NumberFormatException falls back to def.
        if (value == null) {
            return def;
        }
        try {
            return toSize(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

}
