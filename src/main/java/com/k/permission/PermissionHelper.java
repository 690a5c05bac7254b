/*
 * Keeps one PermissionPoller per watch call. Each poller asks whether all of its permissions are
 * granted through PermissionChecker.hasPermissions and forwards its onGranted to the listener.
 * Both methods are synchronized on the helper, so watch and release never change the list at the
 * same time.
 */
package com.k.permission;

import android.content.Context;

import com.albeno.global.utils.PermissionPoller;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches runtime permissions that the user may grant outside the app (on the Settings page),
 * and tells the listener once they are all granted.
 */
public class PermissionHelper {
    private final List<PermissionPoller> pollers = new ArrayList<>();

    public static class PermissionHelperInstance {
        /**
         * Created when PermissionHelperInstance is first loaded, which the JVM does once and
         * thread-safely.
         */
        private static final PermissionHelper INSTANCE = new PermissionHelper();

        public static PermissionHelper getInstance() {
            return INSTANCE;
        }
    }

    public synchronized void watch(final Context context, final String[] permissions,
            final PermissionGrantListener listener) {
        PermissionPoller poller = new PermissionPoller(context, new PermissionPoller.Callback() {
            @Override
            public boolean isGranted() {
                return PermissionChecker.hasPermissions(context, permissions);
            }

            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.onGranted();
                }
            }
        });
        // Kept so release can later quit the poller's handler thread. Every call adds a poller,
        // even for permissions already watched.
        pollers.add(poller);
        poller.start();
    }

    /** Stops every watch. */
    public synchronized void release() {
        for (PermissionPoller poller : pollers) {
            if (poller.handlerThread != null) {
                poller.handlerThread.quit();
            }
        }
        pollers.clear();
    }
}
