/*
 * A single SDK-level gate that is true on API 18 and later.
 */
package com.android.commonlib.utils;

import android.os.Build;

/**
 * Whether this Android version runs the notification cleaner (NotificationListenerService, 18+).
 */
public final class OsUtils {

    private OsUtils() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
