/*
 * Stand-in for the update/promotion SDK's stat logger (nox.stat). No stats service is used:
 * each event is written to the log.
 */
package nox.stat;

import android.os.Bundle;
import android.util.Log;

public final class StatLogger {

    private StatLogger() {
    }

    public static void log(int eventId, Bundle params, boolean immediate) {
        StringBuilder text = new StringBuilder("event=").append(eventId);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("NoxStat", text.toString());
    }
}
