/*
 * Builds a long-duration Toast and a RootTipsView on one context; nothing here joins them, so the
 * caller sets the view and text.
 */
package com.valdeza.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that tells the user a step needs root; the caller sets its text and shows it.
 */
public class RootTipsHelper {
    public Toast toast;
    public RootTipsView tipsView;

    public RootTipsHelper(Context context) {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        tipsView = new RootTipsView(context);
    }
}
