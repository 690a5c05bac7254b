/*
 * Helpers for the device's internal storage size: reading the total bytes and rounding them up to
 * a sold size.
 */
package com.selritec.device.storage;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.storage.StorageManager;

import java.io.IOException;

/** The storage size as the device is sold with. */
public final class StorageHelper {
    private static final long GB = 1024L * 1024 * 1024;

    private StorageHelper() {
    }

    /** The smallest power-of-two number of gigabytes that holds the given bytes. */
    public static long roundSize(long bytes) {
        // Starts at 1 GiB and doubles, so anything up to 1 GiB, including 0 or a negative value,
        // gives 1 GiB. Example: 120 GiB becomes 128 GiB.
        long size = GB;
        while (size < bytes) {
            size <<= 1;
        }
        return size;
    }

    /** The size of the internal storage (API 26 and up), or 0 when it cannot be read. */
    public static long getTotalBytes(Context context) {
        try {
            // getTotalBytes may throw IOException. A null service throws NullPointerException,
            // which the RuntimeException branch also turns into 0.
            StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            return manager.getTotalBytes(StorageManager.UUID_DEFAULT);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
