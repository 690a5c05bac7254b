/*
 * Stand-in for the analytics SDK's session (org.alex.analytics). No analytics service is used:
 * the track id of the current session is written to the log.
 */
package org.alex.analytics.session;

import android.util.Log;

public final class AnalyticsSession {

    private AnalyticsSession() {
    }

    public static void setTrackId(String trackId) {
        Log.i("Analytics", "session track=" + trackId);
    }
}
