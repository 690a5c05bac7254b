/*
 * Sends six notification actions as broadcasts within the app's own package. For each one it
 * prints the newest NoxStat entry that Robolectric's log shadow gained. Every intent carries a
 * source and a long show id. All but the last also carry a NoxInfo, and the last repeats the first
 * action, so those two lines compare the same action with and without it.
 */
package examples;

import android.app.Application;
import android.content.Intent;

import com.nox.data.NoxInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** mvn -q test -Dtest=TortevanReceiverExample: the update SDK's notification actions, broadcast to the declared com.tortevan receiver. */
@RunWith(RobolectricTestRunner.class)
public class TortevanReceiverExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        NoxInfo info = new NoxInfo();
        info.action = "update";
        info.version_code = 42;
        String[] actions = {"action_receiver_gp_in_nox", "action_receiver_deep_link_handle", "action_receiver_official_in_nox",
                "action_receiver_in_nox", "action_receiver_remove_notification", "action_receiver_gp_in_nox"};
        for (int i = 0; i < actions.length; i++) {
            // This is true for indexes 0 to 4, so only the sixth intent, index 5, goes without the
            // NoxInfo.
            boolean withInfo = i < actions.length - 1;
            Intent intent = new Intent(actions[i]).setPackage(app.getPackageName())
                    .putExtra("extra_source", "notify_bar").putExtra("extra_show_id", 9L);
            if (withInfo) {
                intent.putExtra("extra_info", info);
            }
            // Counting first lets a new entry be told apart from those logged for earlier actions.
            // If several are added, only the newest one is printed.
            int before = ShadowLog.getLogsForTag("NoxStat").size();
            app.sendBroadcast(intent);
            // Delivery runs through the main looper, so the looper must be idled before the log is
            // read.
            ShadowLooper.idleMainLooper();
            List<ShadowLog.LogItem> stats = ShadowLog.getLogsForTag("NoxStat");
            System.out.println(actions[i] + (withInfo ? "" : " (no NoxInfo)") + ": "
                    + (stats.size() > before ? stats.get(stats.size() - 1).msg : "no stat logged"));
        }
    }
}
