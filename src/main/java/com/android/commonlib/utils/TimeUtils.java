/*
 * Static helpers that show minute counts as text and turn day counts into milliseconds.
 */
package com.android.commonlib.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Durations as text and in milliseconds.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** Minutes as "2 h 10 m", or "10 m" under an hour. */
    public static String format(Context context, int minutes) {
        // 130 minutes gives 2 hours and a remainder of 10, so the result is "2 h 10 m".
        int hours = minutes / 60;
        if (hours == 0) {
            return String.format(Locale.US, "%d m", minutes);
        }
        return String.format(Locale.US, "%d h %d m", hours, minutes % 60);
    }

    public static long daysToMillis(int days) {
        // The 24L makes the product long, so 30 days gives 2,592,000,000 without overflowing int.
        return days * 24L * 60 * 60 * 1000;
    }
}
