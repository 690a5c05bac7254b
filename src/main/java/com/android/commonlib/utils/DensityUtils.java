/*
 * Static helpers that turn density-independent sizes into pixels and gate features on the running
 * SDK level; no state is kept.
 */
package com.android.commonlib.utils;

import android.content.Context;
import android.os.Build;

/**
 * Screen sizes, and the SDK checks of the guide and permission helpers.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 11 dp at
        // density 1.5 gives 16.5 + 0.5 = 17.0, returned as 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, and then 24 dp converted to
        // pixels is used instead.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dp2px(context, 24);
    }

    /** Whether the permission guides can be shown (Lollipop and later). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Usage access exists from Lollipop on; before it nothing needs checking. */
    public static boolean needsUsageStatsCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The overlay settings page is always opened with its guide. */
    public static boolean shouldShowPermissionGuide() {
        return true;
    }
}
