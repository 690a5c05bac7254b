/*
 * Opens the system page for this package's overlay permission, and offers the guide only while the
 * permission is missing.
 */
package com.albeno.global.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The floating-window (overlay) permission's request.
 */
public final class WindowPermissionUtils {

    private WindowPermissionUtils() {
    }

    public static void requestWindowPermission(Context context) {
        try {
            // The package: URI opens the page for this app directly, and NEW_TASK lets a context
            // that is not an activity start it.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no activity can handle the intent, startActivity throws and the exception is
            // swallowed, so the call does nothing.
            context.startActivity(intent);
        } catch (Exception e) {
            // no overlay settings on this device
        }
    }

    /** The guide to the permission is offered again while the permission is missing. */
    public static boolean canShowWindowGuide(Activity activity) {
        return !OverlayPermissionUtils.canDrawOverlays(activity);
    }
}
