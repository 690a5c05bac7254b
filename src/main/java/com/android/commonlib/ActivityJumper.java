/*
 * Starts an activity only from an activity that is neither null nor finishing. If startActivity
 * throws, for example because no activity matches the intent, it logs a warning instead of
 * crashing the caller.
 */
package com.android.commonlib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the next screen from an activity that is still showing.
 */
public final class ActivityJumper {

    private ActivityJumper() {
    }

    public static void jump(Activity activity, Intent intent) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.w("ActivityJumper", "cannot start " + intent, e);
        }
    }
}
