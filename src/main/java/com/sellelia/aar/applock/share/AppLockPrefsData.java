/*
 * Stores the locked list as one comma-joined string under locked_apps. init parses that string
 * into memory, addLockedApp and removeLockedApp change only the memory copy, and save writes it
 * back. Every method is synchronized on the class, so these steps never interleave across threads.
 */
package com.sellelia.aar.applock.share;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The packages the user has locked: kept in memory, saved to the app lock's preferences.
 * init loads them; until then getLockedApps returns null.
 */
public final class AppLockPrefsData {

    private static final String KEY_LOCKED_APPS = "locked_apps";
    private static Context appContext;
    private static List<String> lockedApps;

    private AppLockPrefsData() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        // When the key is absent the default "" gives an empty list; a saved "a,b" gives [a, b].
        String saved = SharedPrefsUtil.getString(appContext, KEY_LOCKED_APPS, "");
        // Each init builds a fresh list, so any change not yet saved is dropped.
        lockedApps = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            lockedApps.addAll(Arrays.asList(saved.split(",")));
        }
    }

    public static synchronized List<String> getLockedApps() {
        return lockedApps;
    }

    public static synchronized void addLockedApp(String packageName) {
        // Adds a package only if it is not already there, so the list holds no duplicates; before
        // init this does nothing.
        if (lockedApps != null && !lockedApps.contains(packageName)) {
            lockedApps.add(packageName);
        }
    }

    public static synchronized void removeLockedApp(String packageName) {
        if (lockedApps != null) {
            lockedApps.remove(packageName);
        }
    }

    public static synchronized void save() {
        if (appContext != null && lockedApps != null) {
            // An empty list saves as "", which init reads back as an empty list.
            SharedPrefsUtil.putString(appContext, KEY_LOCKED_APPS, TextUtils.join(",", lockedApps));
        }
    }
}
