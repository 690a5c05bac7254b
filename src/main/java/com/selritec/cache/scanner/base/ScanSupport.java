/*
 * Reads the last-clean time that RubbishListActivity stores and allows a scan only outside a
 * three-minute window after it.
 */
package com.selritec.cache.scanner.base;

import android.content.Context;

import com.albeno.global.utils.PrefUtil;

/**
 * Whether the junk scan is worth running: not while a clean is recent, so the screens show the
 * cleaned state instead.
 */
public final class ScanSupport {

    private static final long COOL_DOWN = 3 * 60 * 1000L;

    private ScanSupport() {
    }

    public static boolean isScanAvailable(Context context) {
        long elapsed = System.currentTimeMillis()
                - PrefUtil.getLong(context, "rubbish_last_clean_more_clean_time", 0L);
        // Example: a clean 2 minutes ago gives 120000 ms, which is below 180000, so false. A
        // negative gap, when the clock is behind the stored time, allows the scan.
        return elapsed < 0 || elapsed > COOL_DOWN;
    }

    /**
     * Applies the same cool-down as the normal scan.
     */
    public static boolean isDeepScanAvailable(Context context) {
        return isScanAvailable(context);
    }
}
