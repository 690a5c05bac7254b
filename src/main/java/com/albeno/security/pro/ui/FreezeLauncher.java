/*
 * Routes a save-power request: close checks whether accessibility is supported and enabled, then
 * asks the listener to start the freeze or, if autoShow is set, to show the guide.
 */
package com.albeno.security.pro.ui;

import android.content.Context;

import com.apus.accessibility.monitor.AccessibilityUtils;

/**
 * Hands the "Save power" request on: straight to the freeze when the accessibility service is
 * on, else (with autoShow) to the guide that asks for it.
 */
public class FreezeLauncher {

    public interface Listener {
        void onAccessibilityGuide();

        void onFreezeRequested();
    }

    public Listener listener;
    public boolean autoShow;

    private final Context context;

    public FreezeLauncher(Context context, String pageName) {
        this.context = context;
    }

    public boolean isFreezeEnabled() {
        // Both conditions must hold; an enabled service on an unsupported device still counts as
        // off.
        return AccessibilityUtils.isSupported() && AccessibilityUtils.isAccessibilityEnabled(context);
    }

    public void close() {
        // Nothing happens without a listener, or when freezing is off and autoShow is false.
        if (listener == null) {
            return;
        }
        if (isFreezeEnabled()) {
            listener.onFreezeRequested();
        } else if (autoShow) {
            listener.onAccessibilityGuide();
        }
    }
}
