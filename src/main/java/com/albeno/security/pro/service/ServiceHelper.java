/*
 * Stores freeze-run markers in preferences through PrefUtil: the wall-clock time a run starts and
 * the minutes the last completed run gained.
 */
package com.albeno.security.pro.service;

import android.content.Context;

import com.albeno.global.utils.PrefUtil;

/**
 * Marks the freeze runs, whose time and gain the battery page's estimate reads.
 */
public final class ServiceHelper {

    private ServiceHelper() {
    }

    /** A freeze run starts now. */
    public static void setFreezing(Context context) {
        PrefUtil.putLong(context, "SP_ISCLICK_FREEZE_APPS_TIME", System.currentTimeMillis());
    }

    /** The last freeze run gave this many minutes of battery life. */
    static void setFreezeGain(Context context, int minutes) {
        // Overwrites the stored value each time; FreezeScanner calls this after a run that was not
        // cancelled.
        PrefUtil.putInt(context, "SP_THREE_MINUTE_BATTERY_TIME_VALUE", minutes);
    }
}
