/*
 * Sends an event id with an empty parameter bundle to the default tracker and keeps no state.
 */
package com.selritec.cache.stats;

import android.os.Bundle;

import org.alex.analytics.biz.track.api.AnalyticsTracker;

/**
 * Logs a numbered event to the analytics tracker.
 */
public final class StatsLogger {

    private StatsLogger() {
    }

    public static void log(int id) {
        AnalyticsTracker.getTracker("default", null, false).report(id, new Bundle());
    }
}
