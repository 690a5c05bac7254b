/*
 * Reads the sticky battery-changed broadcast without keeping a receiver and scales its level to a
 * percentage.
 */
package com.albeno.global.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery's charge, from the system's last battery broadcast.
 */
public final class BatteryInfoUtil {

    private BatteryInfoUtil() {
    }

    public static class BatteryInfo {
        /** Charge in percent, 0-100. */
        public int level;
    }

    /** Null when the system has not told the battery state. */
    public static BatteryInfo getBatteryInfo(Context context) {
        // A null receiver returns only the last sticky intent, and nothing stays registered.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return null;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The -1 defaults mark a missing extra, and a scale of 0 would divide by zero.
        if (level < 0 || scale <= 0) {
            return null;
        }
        BatteryInfo info = new BatteryInfo();
        // Integer division truncates, so level 2 on scale 3 gives 66, and level 45 on scale 100
        // gives 45.
        info.level = level * 100 / scale;
        return info;
    }
}
