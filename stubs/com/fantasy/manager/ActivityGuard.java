/*
 * Stand-in for the activity-gate SDK's guard (com.fantasy.manager). The real SDK is not
 * served; here the guard allows every activity, which each caller reads as "run".
 */
package com.fantasy.manager;

import android.content.Context;

public final class ActivityGuard {

    private ActivityGuard() {
    }

    public static boolean isEnabled(Context context) {
        return true;
    }

    public static boolean canCreate(boolean enabled, String className) {
        return true;
    }

    public static boolean canShow(boolean enabled, String className) {
        return true;
    }
}
