/*
 * Automates the force-stop of one app at a time from the Settings app-info page. A caller names
 * the package with expect and waits on the returned latch. Each accessibility event then moves a
 * two-step flow forward: first the clickable Force stop control is pressed, then the dialog's
 * positive button, after which the service goes back and opens the latch. On connecting, the
 * service sends a broadcast limited to its own package so the app learns the service is on.
 */
package com.apus.accessibility.monitor;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The app's accessibility service. When it is turned on it tells the battery page
 * (BROADCAST_ACCESSIBILITY_ENABLED). While FreezeScanner stops an app, it presses Force stop on
 * the app's Settings page and confirms the dialog, then tells the scanner it is done.
 */
public class FreezeAccessibilityService extends AccessibilityService {

    private static final String SETTINGS = "com.android.settings";

    /**
     * These fields are shared between the thread that calls expect and the service's event
     * callbacks; volatile makes each write visible to the other side.
     */
    private static volatile String target;
    private static volatile CountDownLatch done;
    private static volatile boolean stopPressed;

    /** The package to stop next (null: none); the latch opens once it is stopped. */
    public static CountDownLatch expect(String pkg) {
        // The target, the pressed flag and the latch are all reset for each new package, so the
        // previous stop's progress does not carry over.
        target = pkg;
        stopPressed = false;
        done = new CountDownLatch(1);
        return done;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY_ENABLED").setPackage(getPackageName()));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // With a null target nothing is pending, and with no active window there are no nodes to
        // search.
        if (target == null || root == null) {
            return;
        }
        if (!stopPressed) {
            AccessibilityNodeInfo button = find(root, settingsText("force_stop"));
            if (button == null) {
                return;
            }
            // A disabled Force stop button means the app is already stopped, so the latch opens
            // without any click.
            if (!button.isEnabled()) {
                done.countDown();
                return;
            }
            // Only a click the system accepted moves on to the dialog step. A refused click leaves
            // stopPressed false, so the next event tries again.
            stopPressed = button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        } else {
            // android:id/button1 is the framework id of a dialog's positive button, which here
            // confirms the force-stop dialog.
            List<AccessibilityNodeInfo> ok = root.findAccessibilityNodeInfosByViewId("android:id/button1");
            if (!ok.isEmpty() && ok.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                // Back leaves the app-info page, then the latch opens for the waiting caller.
                performGlobalAction(GLOBAL_ACTION_BACK);
                done.countDown();
            }
        }
    }

    /** A Settings text in the device's language, e.g. the "Force stop" label. */
    private String settingsText(String name) {
        try {
            // The label is read from Settings' own resources at run time so it matches the
            // device's language. A missing name makes getIdentifier return 0 and getString throw;
            // any such failure falls back to the English label.
            Resources res = getPackageManager().getResourcesForApplication(SETTINGS);
            return res.getString(res.getIdentifier(name, "string", SETTINGS));
        } catch (Exception e) {
            return "Force stop";
        }
    }

    /**
     * Returns the first clickable node whose text matches, or null when there is none, in which
     * case the event handler waits for a later event.
     */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo root, String text) {
        for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(text)) {
            if (node.isClickable()) {
                return node;
            }
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }
}
