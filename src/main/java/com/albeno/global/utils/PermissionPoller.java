/*
 * Runs a check that posts itself again on a HandlerThread of its own: the first check runs right
 * after start, then one every 500 ms, until the callback says yes or the deadline passes. Either
 * way the thread's looper then quits.
 */
package com.albeno.global.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Asks its callback every half second, on a thread of its own, whether a permission has been
 * granted; on the first yes it calls onGranted once and stops. It gives up after two minutes.
 */
public class PermissionPoller {
    private static final long INTERVAL = 500;
    private static final long TIMEOUT = 2 * 60 * 1000;

    public Handler handler;
    public HandlerThread handlerThread;
    private final Callback callback;
    /**
     * An absolute wall-clock time set by start; polling goes on while the current time is before
     * it.
     */
    private long deadline;

    public interface Callback {
        boolean isGranted();

        void onGranted();
    }

    public PermissionPoller(Context context, Callback callback) {
        this.callback = callback;
    }

    public void start() {
        // A second call is ignored while a thread exists, so checks never double up; the field is
        // not cleared after the thread quits.
        if (handlerThread != null) {
            return;
        }
        handlerThread = new HandlerThread("PermissionPoller");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        deadline = System.currentTimeMillis() + TIMEOUT;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // isGranted and onGranted run on the poller thread, not the main thread, so UI
                // work in onGranted has to be posted elsewhere.
                if (callback.isGranted()) {
                    callback.onGranted();
                    handlerThread.quit();
                } else if (System.currentTimeMillis() < deadline) {
                    // Posting the same Runnable again keeps only one check pending at a time.
                    handler.postDelayed(this, INTERVAL);
                } else {
                    handlerThread.quit();
                }
            }
        });
    }
}
