/*
 * isDeviceFiltered always returns false, so every device passes whatever check calls it.
 */
package com.albeno.global.utils;

import android.content.Context;

/**
 * Device checks. No device is on a block-list here, so none is filtered.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isDeviceFiltered(Context context) {
        return false;
    }
}
