/*
 * Handles broadcast intents by their action string. Four actions need a NoxInfo extra: install,
 * deep link, market and official. Each runs the matching action with the intent's source and
 * reports the outcome: install through NotificationHandler.handleAction, the other three through
 * StatLogger.log. A fifth action reports a notification cancel. Intents with a null action, an
 * unknown action or no NoxInfo extra are ignored.
 */
package com.tortevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nox.NoxConfig;
import com.nox.core.NoxCore;
import com.nox.data.NoxInfo;

import nox.install.InstallAction;
import nox.market.MarketAction;
import nox.official.OfficialAction;
import nox.stat.StatBuilder;
import nox.stat.StatLogger;
import nox.ui.NotificationHandler;

import org.interlaken.common.utils.ValueUtils;

public class DazUniversalReceiver extends BroadcastReceiver {

    private NotificationHandler notifier = new NotificationHandler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (ACTION_RECEIVER_IN_NOX.equals(action) ||
                        ACTION_RECEIVER_DEEP_LINK_HANDLE.equals(action) ||
                        ACTION_RECEIVER_GP_IN_NOX.equals(action) ||
                        ACTION_RECEIVER_OFFICIAL_IN_NOX.equals(action)) {
                    // proc is the same string as action, read again from the intent, so the inner
                    // branches pick the same case the outer check accepted.
                    final String proc = intent.getAction();
                    // Without the NoxInfo extra, none of the four handlers run and nothing is
                    // logged.
                    final NoxInfo info = intent.getParcelableExtra(EXTRA_INFO);
                    if (info != null) {
                        final NoxConfig nuConfig = NoxCore.getInstance().config;
                        final String source = intent.getStringExtra(EXTRA_SOURCE);
                        // showId falls back to -1 when the sender did not put the extra.
                        final long showId = intent.getLongExtra(EXTRA_SHOW_ID, -1);
                        if (ACTION_RECEIVER_IN_NOX.equals(proc)) {
                            InstallAction noxLogic = new InstallAction(info, false, source);
                            final boolean success = noxLogic.execute(context);
                            final String domain = "notify", type = "install";
                            // The install result is reported as 1 on success and 0 on failure,
                            // under domain notify and type install.
                            NotificationHandler.handleAction(context, intent, domain, type, success ? 1 : 0, info);
                        } else if (ACTION_RECEIVER_DEEP_LINK_HANDLE.equals(proc)) {
                            NoxCore.getInstance();
                            NoxCore.handleDeepLink(context, info);
                            // 统计埋点
                            String appType = info.isGWebViewLink() ? "webview" : "dp";
                            StatLogger.log(67305333, StatBuilder.build(showId, source, appType, "notify",
                                    ValueUtils.format(NotificationHandler.notifyState), 1, info.action, info.version_code,
                                    info.version_name, info.getInstallType(context)), true);
                        } else if (ACTION_RECEIVER_GP_IN_NOX.equals(proc)) {
                            //GP Logic
                            MarketAction noxLogic = new MarketAction(info, source);
                            // Uses the same event id and field order as the deep-link log, with gp
                            // as the type tag and the market result as 1 or 0.
                            int success = noxLogic.execute(context) ? 1 : 0;
                            String domain = "notify";
                            StatLogger.log(67305333, StatBuilder.build(showId, source, "gp", domain,
                                    ValueUtils.format(NotificationHandler.notifyState), success, info.action, info.version_code,
                                    info.version_name, info.getInstallType(context)), true);
                        } else if (ACTION_RECEIVER_OFFICIAL_IN_NOX.equals(proc)) {
                            NoxConfig nuconfig = NoxCore.getInstance().config;

                            // official logic
                            boolean success = new OfficialAction(info, source).execute(context);

                            String domain = "notify";
                            // This log passes null where the other two logs pass info.action.
                            String type = null;
                            StatLogger.log(67305333, StatBuilder.build(showId, source,
                                    "official", domain,
                                    ValueUtils.format(NotificationHandler.notifyState), success ? 1 : 0,
                                    type, info.version_code,
                                    info.version_name,
                                    info.getInstallType(context)), true);
                        }
                    }
                } else if (ACTION_RECEIVER_REMOVE_NOTIFICATION.equals(action)) {
                    NoxInfo info = intent.getParcelableExtra(EXTRA_INFO);
                    if (info != null) {
                        // The cancel is reported with a fixed result of 1, and only when the
                        // NoxInfo extra is present.
                        NotificationHandler.handleAction(context, intent, "notify", "cancel", 1, info);
                    }
                }
            }
        }
    }

    /**
     * Extra keys and action strings are matched with equals, so senders must use exactly these
     * values.
     */
    private static final String EXTRA_INFO = "extra_info";
    private static final String EXTRA_SOURCE = "extra_source";
    private static final String EXTRA_SHOW_ID = "extra_show_id";
    private static final String ACTION_RECEIVER_REMOVE_NOTIFICATION
            = "action_receiver_remove_notification";
    private static final String ACTION_RECEIVER_DEEP_LINK_HANDLE
            = "action_receiver_deep_link_handle";
    private static final String ACTION_RECEIVER_IN_NOX
            = "action_receiver_in_nox";
    private static final String ACTION_RECEIVER_GP_IN_NOX
            = "action_receiver_gp_in_nox";
    private static final String ACTION_RECEIVER_OFFICIAL_IN_NOX
            = "action_receiver_official_in_nox";

}
