/*
 * Integer counters kept in PrefUtil under the caller's key; a counter that was never set reads as
 * 0.
 */
package com.albeno.global.utils;

import android.content.Context;

/**
 * Counters kept in the preferences, such as how often the home screen was entered.
 */
public final class CountPrefs {

    private CountPrefs() {
    }

    public static int getCount(Context context, String key) {
        return PrefUtil.getInt(context, key, 0);
    }

    public static void increment(Context context, String key) {
        // apply updates the in-memory preferences at once, so a getCount right after sees the new
        // count.
        PrefUtil.putInt(context, key, getCount(context, key) + 1);
    }
}
