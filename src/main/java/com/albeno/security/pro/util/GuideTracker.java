/*
 * Records the wall-clock time in milliseconds of the latest guide shown under a single preference
 * key, each call replacing the last.
 */
package com.albeno.security.pro.util;

import android.content.Context;

import com.albeno.global.utils.PrefUtil;

/**
 * Remembers when the app last showed one of its guides.
 */
public final class GuideTracker {

    private GuideTracker() {
    }

    public static void onGuideShown(Context context) {
        PrefUtil.putLong(context, "sp_key_last_guide_show_time", System.currentTimeMillis());
    }
}
