/*
 * A single preference flag stored through PrefUtil: isFirstDelete is true until setFirstDeleteDone
 * writes true under the key, and false from then on.
 */
package com.selritec.cache;

import android.content.Context;

import com.albeno.global.utils.PrefUtil;

/**
 * Whether the first delete is still to come: its confirm dialog shows a one-time tip.
 */
public final class CacheSettings {

    private static final String KEY_FIRST_DELETE_DONE = "cache_first_delete_done";

    private CacheSettings() {
    }

    public static boolean isFirstDelete(Context context) {
        return !PrefUtil.getBoolean(context, KEY_FIRST_DELETE_DONE, false);
    }

    public static void setFirstDeleteDone(Context context) {
        PrefUtil.putBoolean(context, KEY_FIRST_DELETE_DONE, true);
    }
}
