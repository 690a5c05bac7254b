/*
 * Does the removing for NotificationCleanManager. Every candidate passes through clean, which asks
 * the manager's shouldClean, cancels the notification by key and reports it. onNotificationPosted
 * handles new notifications one at a time, while onListenerConnected sweeps those already shown
 * and then reports the total.
 */
package com.lib.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * The notification cleaner's listener: it removes the notifications of other apps and tells the
 * manager's callback about each one. On connecting it clears those already shown, marks the
 * cleaner used and reports their count (intercepted notifications, result 308).
 */
public class NotificationCleanService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        NotificationCleanManager manager = NotificationCleanManager.getInstance(this);
        // Only removed notifications are counted: with three shown, one of them this app's own and
        // one ongoing, the count is 1.
        int count = 0;
        StatusBarNotification[] shown = getActiveNotifications();
        if (shown != null) {
            for (StatusBarNotification sbn : shown) {
                if (clean(manager, sbn)) {
                    count++;
                }
            }
        }
        // The callback is looked up after the sweep, and onCleanerUsed runs before the result;
        // both run even when the count is 0.
        NotificationCleanManager.Callback callback = manager.getCallback();
        if (callback != null) {
            callback.onCleanerUsed();
            // textEndY is passed as 0.
            callback.onCleanResult(getApplicationContext(), count,
                    NotificationCleanManager.RESULT_INTERCEPTED, 0);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        clean(NotificationCleanManager.getInstance(this), sbn);
    }

    private boolean clean(NotificationCleanManager manager, StatusBarNotification sbn) {
        if (!manager.shouldClean(sbn)) {
            return false;
        }
        // The callback is read on each call, so one set later still hears about later
        // notifications. Without a callback the notification is removed silently.
        cancelNotification(sbn.getKey());
        NotificationCleanManager.Callback callback = manager.getCallback();
        if (callback != null) {
            callback.onNotificationCleaned(sbn);
        }
        return true;
    }
}
