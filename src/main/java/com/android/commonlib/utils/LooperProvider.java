/*
 * Lazily starts one shared HandlerThread and hands out its looper; the method is synchronized, so
 * concurrent first calls create only one thread.
 */
package com.android.commonlib.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The looper of one shared background thread, started on first use.
 */
public final class LooperProvider {
    private static HandlerThread thread;

    private LooperProvider() {
    }

    public static synchronized Looper getLooper() {
        if (thread == null) {
            thread = new HandlerThread("commonlib-worker");
            thread.start();
        }
        // HandlerThread.getLooper blocks until the started thread has prepared its looper.
        return thread.getLooper();
    }
}
