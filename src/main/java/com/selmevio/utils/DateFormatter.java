/*
 * Formats dates with the default locale, and durations with Locale.US digits.
 */
package com.selmevio.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates and durations as the lists show them. */
public final class DateFormatter {
    private DateFormatter() {
    }

    /** The date of a time in ms, in the locale's medium form. */
    public static String formatDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    /** A length in ms as "03:25", or "1:02:03" from one hour on. */
    public static String formatDuration(long millis) {
        // Truncates to whole seconds, and minutes wrap at 60 because hours take the rest. Example:
        // 3,725,000 ms is 3725 s, which gives "1:02:05"; 205,000 ms gives "03:25".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
