/*
 * At process start the application stores itself as the global context, then registers a
 * notification-result listener with the notification cleaner.
 */
package com.albeno.security.pro.app;

import android.app.Application;

import com.albeno.av.common.app.AppGlobals;
import com.lib.notification.NotificationCleanManager;
import com.notification.clean.NotificationResultListener;

/**
 * The app's process start: wires the app-wide parts together.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs right after super.onCreate, so anything reading AppGlobals after app start
        // finds a context.
        AppGlobals.Holder.I().appContext = this;
        NotificationCleanManager.getInstance(this).setCallback(new NotificationResultListener(this));
    }
}
