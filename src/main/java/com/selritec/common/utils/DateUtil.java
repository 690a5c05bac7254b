/*
 * Converts the millisecond gap between two times into whole days.
 */
package com.selritec.common.utils;

public final class DateUtil {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private DateUtil() {
    }

    /** Whole days from one time to the other; with absolute, never negative. */
    public static int daysBetween(Long fromMs, Long toMs, boolean absolute) {
        // Integer division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1. Both
        // arguments must be non-null, since they are unboxed.
        int days = (int) ((toMs - fromMs) / DAY);
        return absolute ? Math.abs(days) : days;
    }
}
