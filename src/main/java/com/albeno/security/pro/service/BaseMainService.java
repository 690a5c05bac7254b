/*
 * Lets features send an action to a started service, which takes the command and stops at once
 * without acting on it. Failures to start are logged and swallowed.
 */
package com.albeno.security.pro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The app's main background service. Features tell it when they are entered (actions
 * com.albeno.security.pro.enter.rubbish, ...enter.memoryboost); it has no work of its own for
 * them and stops once the command is taken.
 */
public class BaseMainService extends Service {

    private static final String TAG = "BaseMainService";

    public static void startMainService(Context context, String action) {
        try {
            // Builds an explicit intent to this service carrying the action; any exception from
            // startService is caught, so callers never see it.
            context.startService(new Intent(context, BaseMainService.class).setAction(action));
        } catch (Exception e) {
            // Background start limits (API 26+) or a missing service: the command is dropped.
            Log.w(TAG, "start failed: " + action, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops only if no newer command has arrived since, so overlapping
        // starts end with the last one; START_NOT_STICKY keeps the system from restarting the
        // service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
