/*
 * Reads and writes typed values in the default SharedPreferences for the context's package. Each
 * call fetches the preferences again, and each put makes and applies its own edit, so several puts
 * are never grouped into one write.
 */
package com.albeno.global.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and counters, in the default shared preferences.
 */
public final class PrefUtil {

    private PrefUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        // Every caller shares this one default file, so keys from different features must not
        // collide.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, and a failed write is
        // not reported.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        // getInt throws ClassCastException when the key holds another type, for example a value
        // written with putLong.
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        // Storing null with putString removes the key, so a later getString returns def.
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
