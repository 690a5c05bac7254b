/*
 * Manages a full-screen overlay window drawn during an accessibility freeze run. show adds centred
 * text and a cancel button over other apps, setProgress updates the text, and hide removes the
 * window. The view field records whether the window was actually added, so show does nothing while
 * one is up and hide removes only a window that exists. The permission flag is set from outside,
 * and FreezeScanner also reads it to choose the accessibility path.
 */
package com.albeno.security.pro.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeno.global.utils.OverlayPermissionUtils;
import com.albeno.security.pro.R;

/**
 * A full-screen cover over the Settings screens while the accessibility service stops the apps:
 * it shows which app is being stopped and lets the user cancel. Shown only when the run uses
 * accessibility and the app may draw over other apps.
 */
public class FreezeView {
    private boolean hasAccessibilityPermission;
    private View view;
    private TextView textView;

    public void setHasAccessibilityPermission(boolean hasPermission) {
        hasAccessibilityPermission = hasPermission;
    }

    boolean hasAccessibilityPermission() {
        return hasAccessibilityPermission;
    }

    void show(Context context, final Runnable onCancel) {
        // Skipped without the permission flag, when an overlay is already shown, or when drawing
        // over other apps is not allowed; the run goes on either way.
        if (!hasAccessibilityPermission || view != null || !OverlayPermissionUtils.canDrawOverlays(context)) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.color.security_main_blue);
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        layout.addView(textView);
        Button cancel = new Button(context);
        cancel.setText(R.string.wa_clean_dialog_cancel_text);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel.run();
            }
        });
        layout.addView(cancel);
        // TYPE_APPLICATION_OVERLAY is required from API 26, and TYPE_PHONE serves older releases.
        // FLAG_NOT_FOCUSABLE sends key events to the windows behind, while touches on the
        // full-screen window still reach it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.OPAQUE);
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(layout, params);
            // Set only after addView succeeded, so a refused overlay leaves view null and hide
            // skips it.
            view = layout;
        } catch (Exception e) {
            // the overlay was refused: the run goes on without it
        }
    }

    /**
     * Does nothing before the first show; FreezeScanner calls it on the main thread.
     */
    void setProgress(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    void hide(Context context) {
        if (view != null) {
            try {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            } catch (Exception e) {
                // already gone
            }
            // Cleared even when removeView failed, so a later show can add a new window.
            view = null;
        }
    }
}
