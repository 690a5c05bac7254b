/*
 * Starts activities from any context with NEW_TASK, so callers need not be activities; CLEAR_TOP
 * returns to an existing instance by finishing the activities above it.
 */
package com.albeno.security.pro.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the app's pages from a result or from outside an activity.
 */
public final class PageLauncher {

    private PageLauncher() {
    }

    /** Opens the home screen; -1 is its default page, the only one it has. */
    public static void startTransition(Context context, int tab) {
        // tab is not read; every call opens HomeActivity the same way.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Opens target with the extras; a running singleTop page gets them in onNewIntent. */
    public static void startTransition(Context context, ComponentName target, Bundle extras) {
        Intent intent = new Intent();
        intent.setComponent(target);
        // Null extras leave the intent with none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
