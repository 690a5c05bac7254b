/*
 * Tracks which permission activity classes are alive, so that each new request starts in one not
 * in use. The activities report themselves through onActivityCreated and onActivityDestroyed, and
 * all access is synchronized on the class because those calls and requests can come from different
 * threads.
 */
package org.obleren.permission;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/** Knows which of the permission activities are alive, so that a new request takes a free one. */
final class ActivityTracker {

    private static final Set<Class<?>> alive = new HashSet<Class<?>>();

    private ActivityTracker() {
    }

    /**
     * Checks in a fixed order: if PermissionActivity is alive but P2 is not, P2 is returned; if
     * all three are alive, it falls back to PermissionActivity.
     */
    static synchronized Class<? extends Activity> nextActivityClass() {
        if (!alive.contains(PermissionActivity.class)) {
            return PermissionActivity.class;
        }
        if (!alive.contains(P2.class)) {
            return P2.class;
        }
        if (!alive.contains(P3.class)) {
            return P3.class;
        }
        return PermissionActivity.class;
    }

    static synchronized void onActivityCreated(Class<?> activityClass) {
        alive.add(activityClass);
    }

    static synchronized void onActivityDestroyed(Class<?> activityClass) {
        alive.remove(activityClass);
    }
}
