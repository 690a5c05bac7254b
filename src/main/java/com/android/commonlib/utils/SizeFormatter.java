/*
 * Converts a byte count by repeated division by 1024 into a number and unit pair, which formatSize
 * joins with a space.
 */
package com.android.commonlib.utils;

import java.util.Locale;

/**
 * Byte counts as text, in steps of 1024: "850 B", "12.3 MB".
 */
public final class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Total and free bytes of a storage volume. */
    public static class SizeInfo {
        public long total;
        public long free;
    }

    private SizeFormatter() {
    }

    /** The size as "number unit"; wholeNumber drops the decimal. */
    public static String formatSize(long bytes, boolean wholeNumber) {
        String[] parts = split(bytes, wholeNumber);
        return parts[0] + " " + parts[1];
    }

    /** The size as {number, unit}, e.g. {"12.3", "MB"}. */
    public static String[] formatSizeParts(long bytes) {
        return split(bytes, false);
    }

    private static String[] split(long bytes, boolean wholeNumber) {
        double value = bytes;
        int unit = 0;
        // Divides until the value is under 1024 or the last unit is reached, so sizes beyond TB
        // stay in TB: 2048 TB prints as "2048.0 TB". Negative counts never enter the loop.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes and wholeNumber use Math.round; others get one decimal with Locale.US for a
        // dot: 1536 bytes gives "1.5 KB", or "2 KB" whole.
        String number = unit == 0 || wholeNumber ? String.valueOf(Math.round(value))
                : String.format(Locale.US, "%.1f", value);
        return new String[]{number, UNITS[unit]};
    }
}
