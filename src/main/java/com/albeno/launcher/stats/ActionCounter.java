/*
 * Sends a counted action to the default analytics tracker as a Bundle holding count_i, reported
 * under the numeric id.
 */
package com.albeno.launcher.stats;

import android.content.Context;
import android.os.Bundle;

import org.alex.analytics.biz.track.api.AnalyticsTracker;

/**
 * Counts user actions by id: each record goes to the analytics tracker, which logs it.
 */
public final class ActionCounter {

    private ActionCounter() {
    }

    public static void record(Context context, int id, int count) {
        Bundle params = new Bundle();
        params.putInt("count_i", count);
        // The tracker is fetched again on every call.
        AnalyticsTracker.getTracker("default", null, false).report(id, params);
    }
}
