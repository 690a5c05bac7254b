/*
 * Process-wide holder shared by the cleaner's listener service and the app's UI. It keeps the one
 * Callback the service reports to and decides which notifications the service may remove.
 * getInstance creates the single instance lazily under a lock.
 */
package com.lib.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

/**
 * The notification cleaner. While the user allows notification access, its listener service
 * ({@link NotificationCleanService}) removes the notifications other apps show and hands each one
 * to the callback; when the service connects it clears those already shown and reports how many.
 */
public final class NotificationCleanManager {

    /** Result type of cleaned (intercepted) notifications. */
    public static final int RESULT_INTERCEPTED = 308;

    public interface Callback {
        void onGoHome(Context context);

        void onCleanResult(Context context, int countCleaned, int resultType, float textEndY);

        void onCleanerUsed();

        void onNotificationCleaned(StatusBarNotification sbn);
    }

    private static NotificationCleanManager instance;

    private final Context context;
    /**
     * Only one callback is kept: setting a new one replaces the old, and null stops the reports
     * while the service still removes notifications.
     */
    private Callback callback;

    private NotificationCleanManager(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationCleanManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationCleanManager(context);
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    /** Whether the cleaner removes this notification: another app's, and one the user may clear. */
    boolean shouldClean(StatusBarNotification sbn) {
        // Ongoing or no-clear notifications fail isClearable, and notifications from this app's
        // own package are always kept.
        return sbn != null && sbn.isClearable() && !context.getPackageName().equals(sbn.getPackageName());
    }
}
