/*
 * Null-tolerant wrappers around Dialog show and dismiss. They skip the call when it would change
 * nothing or when the hosting Activity is finishing, and they swallow any exception the window
 * raises.
 */
package com.android.commonlib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Shows and dismisses dialogs without failing on a closing screen.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** Shows the dialog unless it is showing already or its activity is finishing. */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        // Unwraps ContextWrapper layers until an Activity is reached; a chain that ends in a
        // non-Activity context skips the finishing check.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Any exception from show is dropped, so callers never learn that the dialog did not
        // appear.
        try {
            dialog.show();
        } catch (Exception e) {
            // the window is gone
        }
    }

    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // the window is gone
        }
    }
}
