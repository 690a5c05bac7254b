/*
 * A singleton that groups ad calls and page launches. The ad members hold no state and return
 * empty results: no native ad, a count of 0, and a failed result from loadAd. The page members
 * build intents: the notification-listener settings action, a class name for the deep-clean
 * screen, and the transition activity with its title and subtitle extras.
 */
package com.selritec.common.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.albeno.security.pro.ui.CommonTransitionNewActivity;
import com.lib.ads.AdCallback;

import org.saturn.stark.openapi.NativeAd;

/**
 * The features' bridge to ads and to the host app's pages. The ad SDK is a stand-in that never
 * has an ad (slots: 12 clean-more card, 13 uninstall tab, 14 video, 15 audio), so every request
 * ends without one and the no-ad paths run. The page members open the notification-access
 * settings, the deep-clean screen and the result transition.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    private static AdManager instance;

    private AdManager() {
    }

    /**
     * Synchronized, so two threads using it for the first time can't create two instances.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public NativeAd getNativeAd(Context context, int slot) {
        return null;
    }

    public int getAdCount(Context context, int slot) {
        return 0;
    }

    /** The request is answered at once: no ad. */
    public void loadAd(Context context, AdCallback callback, int slot) {
        if (callback != null) {
            // Both callbacks run before loadAd returns, so the caller gets the no-ad result inside
            // the call itself.
            callback.onRequestStart();
            callback.onRequestResult(false);
        }
    }

    public void removeCallback(Context context, AdCallback callback, int slot) {
    }

    public void preloadAd() {
    }

    public void onCleaned(Context context) {
    }

    /** True when the app holds notification access, which the notification cleaner works with. */
    public boolean isNotificationCleanEnabled(Context context) {
        // Checks whether this package is in the system's list of enabled notification listener
        // packages.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** Opens the notification-access settings, where the user turns the cleaner on. */
    public void openNotificationCleaner(Activity activity) {
        try {
            // The catch only logs, so where this settings screen is missing the tap does nothing
            // visible.
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no notification access settings", e);
        }
    }

    /** Opens the deep-clean screen with the caller's extras. */
    public void openTurboClean(Activity activity, Bundle extras) {
        // Launched by class name in this app's package. If no such activity is declared,
        // startActivity throws ActivityNotFoundException, which this method doesn't catch.
        Intent intent = new Intent().setClassName(activity, "com.selmevio.activity.SelmeVioActivity");
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /** Shows the result transition of a finished feature, with its title, subtitle and extras. */
    public void showResult(Activity activity, String title, String subtitle, boolean deepClean, Bundle extras) {
        Intent intent = new Intent(activity, CommonTransitionNewActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after the caller's extras, so these two keys replace any same-named keys in extras.
        intent.putExtra("commontransition_bottomtitle_text", title);
        intent.putExtra("commontransition_bottomcontent_text", subtitle);
        activity.startActivity(intent);
    }
}
