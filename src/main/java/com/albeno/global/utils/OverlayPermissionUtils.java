/*
 * Answers by API level: the public settings check on M and later, a reflective app-op check on
 * KitKat up to M, and yes on anything older.
 */
package com.albeno.global.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps (the floating-window permission).
 */
public final class OverlayPermissionUtils {
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private OverlayPermissionUtils() {
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before M the permission is an app op that only the hidden checkOp(int, ...) reads.
            try {
                AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Object mode = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                        .invoke(ops, OP_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
                // checkOp returns a mode, and only MODE_ALLOWED counts, so MODE_IGNORED or
                // MODE_ERRORED give false.
                return ((Integer) mode) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                // A missing method or a failed call is taken as granted.
                return true;
            }
        }
        // Before KitKat no op is checked, and the permission counts as held.
        return true;
    }
}
