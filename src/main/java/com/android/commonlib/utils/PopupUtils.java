/*
 * Guards PopupWindow show and dismiss: null arguments and calls that would not change the showing
 * state return early, and window exceptions are swallowed.
 */
package com.android.commonlib.utils;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows and dismisses popups without failing on a closing screen.
 */
public final class PopupUtils {

    private PopupUtils() {
    }

    public static void showAsDropDown(PopupWindow popup, View anchor, int xOff, int yOff) {
        // A popup that is already showing stays where it is; the anchor and offsets apply only
        // when it is not yet showing.
        if (popup == null || anchor == null || popup.isShowing()) {
            return;
        }
        try {
            popup.showAsDropDown(anchor, xOff, yOff);
        } catch (Exception e) {
            // the window is gone
        }
    }

    public static void dismiss(PopupWindow popup) {
        if (popup == null || !popup.isShowing()) {
            return;
        }
        try {
            popup.dismiss();
        } catch (Exception e) {
            // the window is gone
        }
    }
}
