/*
 * Reports three kinds of event to the default analytics tracker. attach stores a session's start
 * time under its token and reports the start with the device string. reportSessionEnd removes that
 * entry and reports how long the session ran. reportCleanResult reports one clean's figures with
 * no link to a session.
 */
package com.selritec.common.manager;

import android.os.Bundle;
import android.os.SystemClock;

import org.alex.analytics.biz.track.api.AnalyticsTracker;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Junk-clean statistics for the analytics tracker: the scan sessions (opened with attach, closed
 * with reportSessionEnd under the same token, with their length) and the clean results.
 */
public final class RubbishStats {

    private static final int EVENT_SESSION_START = 2001;
    private static final int EVENT_SESSION_END = 2002;
    private static final int EVENT_CLEAN_RESULT = 2003;

    /**
     * Weak keys: a token no longer referenced elsewhere loses its entry, and a later end then
     * carries no duration. Every access synchronizes on the map itself.
     */
    private static final Map<Object, Long> sessions = new WeakHashMap<>();

    private RubbishStats() {
    }

    public static void attach(String device, Object sessionToken) {
        synchronized (sessions) {
            // elapsedRealtime is not moved by wall-clock changes. A second attach with the same
            // token restarts its timer.
            sessions.put(sessionToken, SystemClock.elapsedRealtime());
        }
        Bundle params = new Bundle();
        params.putString("device_s", device);
        send(EVENT_SESSION_START, params);
    }

    public static void reportCleanResult(String result, long size, boolean flag, String kind, long count) {
        Bundle params = new Bundle();
        params.putString("result_s", result);
        params.putLong("size_l", size);
        params.putBoolean("flag_b", flag);
        params.putString("kind_s", kind);
        params.putLong("count_l", count);
        send(EVENT_CLEAN_RESULT, params);
    }

    /** Ends the session of this token; without a prior attach, the event has no duration. */
    public static void reportSessionEnd(Object sessionToken) {
        Long start;
        synchronized (sessions) {
            // Removed rather than read, so only the first end for a token carries a duration. A
            // null token skips the map. Example: attach at 10000 and end at 12500 give duration_l
            // 2500.
            start = sessionToken == null ? null : sessions.remove(sessionToken);
        }
        Bundle params = new Bundle();
        if (start != null) {
            params.putLong("duration_l", SystemClock.elapsedRealtime() - start);
        }
        send(EVENT_SESSION_END, params);
    }

    private static void send(int eventId, Bundle params) {
        AnalyticsTracker.getTracker("default", null, false).report(eventId, params);
    }
}
