/*
 * Stand-in for an outside SDK's app-hit registry (com.hitapp). It only keeps, for this process,
 * the packages whose notifications the notification cleaner removed; nothing reads them here.
 */
package com.hitapp;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class HitAppManager {

    private static HitAppManager instance;

    public final Set<String> cleanedPackages = Collections.synchronizedSet(new HashSet<String>());

    private HitAppManager() {
    }

    public static synchronized HitAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new HitAppManager();
        }
        return instance;
    }
}
