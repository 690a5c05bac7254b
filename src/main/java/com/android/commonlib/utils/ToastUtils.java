/*
 * Keeps the last shown Toast in a static field so that each new show cancels it first.
 */
package com.android.commonlib.utils;

import android.widget.Toast;

/**
 * Shows one toast at a time: a new one replaces the one still showing.
 */
public final class ToastUtils {
    private static Toast current;

    private ToastUtils() {
    }

    public static void show(Toast toast) {
        if (toast == null) {
            return;
        }
        try {
            if (current != null) {
                current.cancel();
            }
            // Stored before show, so the next call cancels this toast even if show throws.
            current = toast;
            toast.show();
        } catch (Exception e) {
            // the window is gone
        }
    }
}
