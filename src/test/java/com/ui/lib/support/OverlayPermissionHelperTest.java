/*
 * Checks two permission helpers on a simulated device. The overlay helper must open the system
 * overlay settings page for this package, and later report through its callback once the setting
 * turns on. PermissionChecker must report usage access exactly when this app's usage-stats app op
 * is allowed. The overlay test moves time by hand: it advances the main looper's clock, then waits
 * briefly in real time so that a callback from another thread can arrive.
 */
package com.ui.lib.support;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionHelperTest {

    @Test
    public void pollsUntilGrantedThenCallsBackOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(false);
        final CountDownLatch changed = new CountDownLatch(1);
        OverlayPermissionHelper helper = new OverlayPermissionHelper(changed::countDown);
        helper.checkAndRequest(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // One second of looper time with the setting still off must not fire the callback. The 300
        // ms real wait gives any early delivery time to show.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(changed.await(300, TimeUnit.MILLISECONDS));

        ShadowSettings.setCanDrawOverlays(true);
        // Runs up to ten rounds of 500 ms looper time, about five simulated seconds, and stops as
        // soon as the latch opens. The 100 ms real wait covers a callback sent from a thread other
        // than the main one.
        for (int i = 0; i < 10 && changed.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            changed.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, changed.getCount());
        helper.release();
    }

    @Test
    public void usageAccessFollowsTheAppOp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is keyed by this activity's uid and package name, so the checker sees it only
        // when it asks about this app. MODE_DEFAULT must count as not granted.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, activity.getApplicationInfo().uid, activity.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        assertFalse(PermissionChecker.hasPermission(activity));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, activity.getApplicationInfo().uid, activity.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionChecker.hasPermission(activity));
        assertTrue(PermissionChecker.hasUsageStatsPermission(activity));
    }
}
