/*
 * Runs one freeze task on the queue's worker thread. It reports the start, shows the cancelable
 * overlay when accessibility is usable, then stops each package in list order, reporting progress
 * and each item done. At the end it stores the minutes gained and reports finish, or reports
 * cancel instead. Every callback and overlay step goes through onMain, which posts the step to the
 * main thread and blocks the worker until it has run, so callbacks arrive in order and each
 * completes before the next package is touched. A new FreezeExecutor per run carries the cancel
 * flag, the overlay and the minutes map.
 */
package com.albeno.security.pro.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.apus.accessibility.monitor.AccessibilityUtils;
import com.apus.accessibility.monitor.FreezeAccessibilityService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Stops ("freezes") apps one by one. With the accessibility service on, it opens each app's page
 * in Settings and the service presses Force stop, under a cover the user can cancel from;
 * otherwise it asks the system to kill the app's background processes. The callback hears of
 * each step on the main thread.
 */
public class FreezeScanner {

    /**
     * Queue whose worker calls run for each task; it keeps a reference to this scanner.
     */
    public ScanQueue queue = new ScanQueue(this);

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FreezeScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Hears of a freeze run. Subclasses call super in each method. */
    public abstract static class Callback {
        protected FreezeExecutor executor;

        public Callback(Context context) {
        }

        public void onStart(ScanQueue.Task task, List<String> packages) {
        }

        public void onFinish() {
        }

        public void onCancel(String lastApp, int processed, int remaining, List<String> failedList, boolean quit) {
        }

        /** scanned counts from 1. */
        public void onProgress(String pkg, int scanned, int total, List<String> infos) {
        }

        public void onItemDone(String pkg) {
        }

        public void onReset() {
        }
    }

    /** Runs one task on the queue's worker thread. */
    void run(final ScanQueue.Task task) {
        final Callback callback = task.callback;
        final FreezeExecutor executor = new FreezeExecutor();
        // Handed to the callback before onStart, so the callback can fill executor.minutesMap
        // there; the map is read only after onStart has returned.
        callback.executor = executor;
        final List<String> packages = task.packages;
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(task, packages);
            }
        });
        // Accessibility is used only when the overlay was told it has the permission and the
        // service is enabled. Otherwise apps are killed in the background, and no package can be
        // counted as failed.
        final boolean useAccessibility = executor.freezeView.hasAccessibilityPermission()
                && AccessibilityUtils.isAccessibilityEnabled(context);
        if (useAccessibility) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    executor.freezeView.show(context, new Runnable() {
                        @Override
                        public void run() {
                            executor.cancelled = true;
                        }
                    });
                }
            });
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<String> failed = new ArrayList<>();
        int gained = 0;
        for (int i = 0; i < packages.size(); i++) {
            final String pkg = packages.get(i);
            final int scanned = i + 1;
            // Checked before each package, so a cancel lands between packages. With 5 packages and
            // cancel pressed while the third is handled, the check at i = 3 gives processed 3,
            // lastApp the third package and remaining 2. A cancelled run skips setFreezeGain.
            if (executor.cancelled) {
                final int processed = i;
                final String lastApp = i > 0 ? packages.get(i - 1) : null;
                finish(executor, new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel(lastApp, processed, packages.size() - processed, failed, true);
                    }
                });
                return;
            }
            onMain(new Runnable() {
                @Override
                public void run() {
                    executor.freezeView.setProgress(pkg + " " + scanned + "/" + packages.size());
                    // The whole package list is passed as infos, the same on every call.
                    callback.onProgress(pkg, scanned, packages.size(), packages);
                }
            });
            if (useAccessibility) {
                // A package counts as failed when its Settings page did not report Force stop
                // within the timeout or opening it threw.
                if (!forceStop(pkg)) {
                    failed.add(pkg);
                }
            } else {
                am.killBackgroundProcesses(pkg);
            }
            // Packages missing from the map add nothing: with a:3 and b:5 mapped and packages a,
            // b, c, gained ends at 8.
            if (executor.minutesMap != null && executor.minutesMap.get(pkg) != null) {
                gained += executor.minutesMap.get(pkg);
            }
            onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onItemDone(pkg);
                }
            });
        }
        // Reached only when every package was handled; overwrites the previous run's gain.
        ServiceHelper.setFreezeGain(context, gained);
        finish(executor, new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    /**
     * Hides the overlay and then runs the final callback, both on the main thread; hide does
     * nothing when no overlay was shown.
     */
    private void finish(final FreezeExecutor executor, final Runnable end) {
        onMain(new Runnable() {
            @Override
            public void run() {
                executor.freezeView.hide(context);
                end.run();
            }
        });
    }

    /** Opens the app's Settings page for the accessibility service to press Force stop. */
    private boolean forceStop(String pkg) {
        // The latch is taken before the Settings page opens; await returns true if the latch
        // reaches zero within 8 seconds, and false on timeout.
        CountDownLatch done = FreezeAccessibilityService.expect(pkg);
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
            // NEW_TASK is required because the context is the application context, not an
            // activity; NO_HISTORY keeps the details page out of the back stack once it is left.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
            return done.await(8, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            return false;
        } finally {
            // Called on every path, including success, timeout and exception.
            FreezeAccessibilityService.expect(null);
        }
    }

    /** Runs the step on the main thread and waits for it. */
    private void onMain(final Runnable step) {
        // Already on the main thread, so the step runs inline: posting it and then waiting would
        // block the very looper that must run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            step.run();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    step.run();
                } finally {
                    // Counted down in finally, so the worker is released even if the step throws.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early while the posted step may still run later; the
            // interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
