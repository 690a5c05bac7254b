/*
 * start waits 400 ms on the main looper, then launches this activity from the application context
 * with the Bundle as extras. onCreate puts the Guide panel at the bottom of a plain FrameLayout.
 * No overlay permission is needed, because the panel lives in the activity's own window.
 */
package com.albeno.security.pro.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The guide panel as a translucent screen, for when the app may not draw over other apps. It
 * starts a moment after the call, so it lands above the settings screen opened around it. A tap
 * closes it.
 */
public class SecurityGuideActivity extends Activity {
    private static final long START_DELAY = 400;

    public static void start(final Context context, final Bundle bundle) {
        // The application context outlives the caller, so the delayed start still works if the
        // calling activity finishes during the delay.
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(app, SecurityGuideActivity.class);
                // The extras are copied only when the delay ends, so changes made to the Bundle
                // during those 400 ms are included.
                intent.putExtras(bundle);
                // NEW_TASK is required because the application context, not an activity, starts
                // this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        }, START_DELAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The extras must carry the Guide keys; when the intent has no extras at all, getExtras
        // returns null.
        root.addView(Guide.createView(this, getIntent().getExtras()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A tap on the root's empty area above the panel finishes the activity.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
    }
}
