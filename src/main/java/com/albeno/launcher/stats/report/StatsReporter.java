/*
 * Every event goes through send, which fetches the default tracker and reports a Bundle under one
 * of two ids: EVENT_OPERATION for logEvent and EVENT_RESULT for reportResult. The shorter logEvent
 * overloads pass null for the values they lack, and putText skips those.
 */
package com.albeno.launcher.stats.report;

import android.os.Bundle;

import org.alex.analytics.biz.track.api.AnalyticsTracker;

/**
 * Reports the app's named events (a category, an action, a label and up to two values) to the
 * analytics tracker. Absent texts are left out of the event.
 */
public final class StatsReporter {

    /**
     * Operation events and result events are told apart only by these ids.
     */
    private static final int EVENT_OPERATION = 1001;
    private static final int EVENT_RESULT = 1002;

    private StatsReporter() {
    }

    public static void logEvent(String category, String action, String label) {
        logEvent(category, action, label, null, null);
    }

    public static void logEvent(String category, String action, String label, String value) {
        logEvent(category, action, label, value, null);
    }

    public static void logEvent(String category, String action, String label, String value1, String value2) {
        Bundle params = new Bundle();
        putText(params, "category_s", category);
        putText(params, "action_s", action);
        putText(params, "label_s", label);
        putText(params, "value_s", value1);
        putText(params, "value2_s", value2);
        // A call with only category and action gives a Bundle holding just category_s and
        // action_s.
        send(EVENT_OPERATION, params);
    }

    /**
     * One finished or cancelled run of a feature: which permissions it ran with and how long it
     * took.
     */
    public static void reportResult(String result, boolean usageAndAccessibility, boolean accessibilityEnabled,
                                    long durationMs, String type) {
        Bundle params = new Bundle();
        putText(params, "result_s", result);
        // Booleans and the duration are always put, so false and 0 are reported, unlike texts that
        // are null.
        params.putBoolean("usage_and_accessibility_b", usageAndAccessibility);
        params.putBoolean("accessibility_b", accessibilityEnabled);
        params.putLong("duration_l", durationMs);
        putText(params, "type_s", type);
        send(EVENT_RESULT, params);
    }

    private static void putText(Bundle params, String key, String value) {
        // A null value leaves the key out instead of storing null, but an empty string is still
        // put.
        if (value != null) {
            params.putString(key, value);
        }
    }

    private static void send(int eventId, Bundle params) {
        AnalyticsTracker.getTracker("default", null, false).report(eventId, params);
    }
}
