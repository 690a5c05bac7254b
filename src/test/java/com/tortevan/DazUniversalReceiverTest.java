/*
 * Sends broadcasts for each of the receiver's actions, aimed at the app's own package, and
 * inspects the lines logged under the NoxStat tag. Each send idles the main looper so the receiver
 * has run before the log is read.
 */
package com.tortevan;

import android.app.Application;
import android.content.Intent;

import com.nox.data.NoxInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DazUniversalReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every broadcast carries the same source and show id. The info extra is added only when one
     * is given, so the test can also cover the case where it is missing.
     */
    private void send(String action, NoxInfo info) {
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .putExtra("extra_source", "notify_bar").putExtra("extra_show_id", 9L);
        if (info != null) {
            intent.putExtra("extra_info", info);
        }
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static long statLines() {
        return ShadowLog.getLogsForTag("NoxStat").size();
    }

    @Test
    public void declaredReceiverLogsEachOfferActionAsNotDone() {
        NoxInfo info = new NoxInfo();
        info.action = "update";
        info.version_code = 42;
        send("action_receiver_gp_in_nox", info);
        String line = ShadowLog.getLogsForTag("NoxStat").get(0).msg;
        // The first line must start with the event field and carry the gp type, result 0 and the
        // version code taken from the info.
        assertTrue(line, line.startsWith("event=67305333"));
        assertTrue(line, line.contains("type_s=gp") && line.contains("result_i=0") && line.contains("version_code_i=42"));

        send("action_receiver_deep_link_handle", info);
        send("action_receiver_official_in_nox", info);
        send("action_receiver_in_nox", info);
        send("action_receiver_remove_notification", info);
        // Five actions have been sent but there are only three lines: gp, deep link and official.
        // The in_nox and remove-notification actions log nothing.
        assertEquals(3, statLines());
        String deepLink = ShadowLog.getLogsForTag("NoxStat").get(1).msg;
        // The deep-link line reports result 1, unlike the gp line's 0.
        assertTrue(deepLink, deepLink.contains("type_s=dp") && deepLink.contains("result_i=1"));
        assertTrue(ShadowLog.getLogsForTag("NoxStat").get(2).msg.contains("type_s=official"));

        send("action_receiver_gp_in_nox", null);
        // Without an info extra the gp action logs nothing, so the count stays at 3.
        assertEquals(3, statLines());
    }
}
