/*
 * Builds the panel from the Bundle, adds it to the window manager as an overlay window across the
 * bottom of the screen, and removes it on a tap or after the timeout. SecurityGuideActivity uses
 * the same createView to show the panel inside an activity instead. dismiss clears the view
 * reference, so the tap and the timer together remove the window at most once.
 */
package com.albeno.security.pro.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.security.pro.R;

/**
 * A panel floating over the settings screen that tells what to switch on. Bundle keys: title,
 * content, type (1: switch row only, 2: click row and switch row), bottom_click_title,
 * bottom_click_desc, bottom_click_icon, bottom_switch_icon, bottom_switch_title. A tap, or 15 s,
 * closes it.
 */
public class Guide {
    private static final long TIMEOUT = 15000;

    private final WindowManager windowManager;
    private View view;

    public Guide(Activity activity, Bundle bundle) {
        // The overlay is tied to the application context, so it does not keep the activity alive
        // after that activity finishes.
        Context context = activity.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = createView(context, bundle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The panel is full width and its own height; TYPE_APPLICATION_OVERLAY exists only from O,
        // so TYPE_PHONE is used before that, and FLAG_NOT_FOCUSABLE leaves key input with the
        // settings screen below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        // addView throws when the app may not draw overlays, and the constructor does not catch
        // it.
        windowManager.addView(view, params);
        // The timer runs on the view's handler; after a tap it still fires, finds view null and
        // does nothing.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, TIMEOUT);
    }

    public void dismiss() {
        // The null check turns a second call into a no-op.
        if (view != null) {
            try {
                // removeView throws when the view is no longer attached, and that exception is
                // ignored.
                windowManager.removeView(view);
            } catch (Exception e) {
                // already gone
            }
            view = null;
        }
    }

    static View createView(Context context, Bundle bundle) {
        // Inflating with no parent drops the root's layout params, so the caller's params decide
        // its size.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_guide, null);
        ((TextView) view.findViewById(R.id.guide_title)).setText(bundle.getString("title"));
        String content = bundle.getString("content");
        // The content row keeps its layout-default visibility unless a text is given.
        if (content != null) {
            TextView contentView = view.findViewById(R.id.guide_content);
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        // Type 2 fills the click row; any other value hides it, including a missing type, which
        // reads as 0.
        if (bundle.getInt("type") == 2) {
            ((ImageView) view.findViewById(R.id.guide_click_icon)).setImageResource(bundle.getInt("bottom_click_icon"));
            ((TextView) view.findViewById(R.id.guide_click_title)).setText(bundle.getString("bottom_click_title"));
            ((TextView) view.findViewById(R.id.guide_click_desc)).setText(bundle.getString("bottom_click_desc"));
        } else {
            view.findViewById(R.id.guide_click_row).setVisibility(View.GONE);
        }
        ((ImageView) view.findViewById(R.id.guide_switch_icon)).setImageResource(bundle.getInt("bottom_switch_icon"));
        ((TextView) view.findViewById(R.id.guide_switch_title)).setText(bundle.getString("bottom_switch_title"));
        // A missing icon key reads as 0, and setImageResource(0) shows no image.
        return view;
    }
}
