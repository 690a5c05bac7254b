/*
 * Stand-in for the update/promotion SDK's notification handler (nox.ui). No update is offered,
 * so no notification is shown and an action on one changes nothing.
 */
package nox.ui;

import android.content.Context;
import android.content.Intent;

import com.nox.data.NoxInfo;

public class NotificationHandler {

    /** State of the SDK's notifications, as reported in its stats; 0 = none shown. */
    public static int notifyState;

    public NotificationHandler() {
    }

    public static void handleAction(Context context, Intent intent, String domain, String type, int result,
                                    NoxInfo info) {
    }
}
