/*
 * Holds one shared timestamp: the wall-clock time of the latest onEnter call.
 */
package com.selritec.cache.scanner.base;

/**
 * Remembers when the junk scanner was last opened.
 */
public final class ScanEntryTracker {

    /**
     * Volatile, so a write on one thread is seen by readers on other threads. It is 0 until
     * onEnter first runs.
     */
    public static volatile long lastEnterTime;

    private ScanEntryTracker() {
    }

    public static void onEnter() {
        lastEnterTime = System.currentTimeMillis();
    }
}
