/*
 * Checks whether a context can still take a Glide load. Any context that is not an Activity, such
 * as the application context, passes.
 */
package com.android.commonlib.glidemodel;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/** Tells whether Glide may start a load for a context. */
public final class GlideUtils {
    private GlideUtils() {
    }

    /** False for null, and for an Activity that is finishing or destroyed. */
    public static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // Activity.isDestroyed exists from API 17 on; below that only isFinishing is checked.
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
