/*
 * Compares the running API level with M (23), so the result is true on 23 and above.
 */
package com.albeno.security.pro.feature;

import android.os.Build;

/**
 * Whether the features must check runtime permissions before they work: from Android 6.0 on.
 */
public final class ProFeatureCheck {

    private ProFeatureCheck() {
    }

    public static boolean shouldCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
