/*
 * Holds one process-wide AppGlobals, reached through Holder.I(); its appContext stays null until
 * MainApplication.onCreate assigns it.
 */
package com.albeno.av.common.app;

import android.content.Context;

/**
 * Process-wide holder of the application Context, set once when the app starts.
 */
public class AppGlobals {
    public Context appContext;

    public static final class Holder {
        private static final AppGlobals INSTANCE = new AppGlobals();

        public static AppGlobals I() {
            return INSTANCE;
        }
    }
}
