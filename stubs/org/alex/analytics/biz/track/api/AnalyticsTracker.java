/*
 * Stand-in for the analytics SDK's tracker (org.alex.analytics). No analytics service is used:
 * every event is written to the log, with the tracker's name, the track id it is bound to and
 * its parameters. StatsReporter, ActionCounter, RubbishStats and StatsLogger hand their events
 * here.
 */
package org.alex.analytics.biz.track.api;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    private static final String TAG = "Analytics";

    private static final Map<String, AnalyticsTracker> trackers = new HashMap<>();

    private final String name;

    private AnalyticsTracker(String name) {
        this.name = name;
    }

    /** One tracker per name; the config and the flag have no meaning without the SDK. */
    public static AnalyticsTracker getTracker(String name, Object config, boolean flag) {
        synchronized (trackers) {
            AnalyticsTracker tracker = trackers.get(name);
            if (tracker == null) {
                tracker = new AnalyticsTracker(name);
                trackers.put(name, tracker);
            }
            return tracker;
        }
    }

    public Event start() {
        return new Event(this);
    }

    public void report(int eventId, Bundle params) {
        write(null, false, eventId, params);
    }

    void write(String trackId, boolean secondary, int eventId, Bundle params) {
        StringBuilder text = new StringBuilder(String.valueOf(name));
        if (trackId != null) {
            text.append(" track=").append(trackId);
        }
        if (secondary) {
            text.append(" secondary");
        }
        text.append(" event=").append(eventId).append(" {");
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    text.append(", ");
                }
                first = false;
                text.append(key).append('=').append(params.get(key));
            }
        }
        text.append('}');
        Log.i(TAG, text.toString());
    }

    /** One event on its way to the log, optionally bound to a track id. */
    public static class Event {
        private final AnalyticsTracker tracker;
        private String trackId;
        private boolean secondary;

        Event(AnalyticsTracker tracker) {
            this.tracker = tracker;
        }

        public Event bind(String trackId) {
            this.trackId = trackId;
            return this;
        }

        public Event secondary() {
            secondary = true;
            return this;
        }

        public void report(int eventId, Bundle params) {
            tracker.write(trackId, secondary, eventId, params);
        }
    }
}
