/*
 * Spins its image with one ObjectAnimator that is made on the first start and reused. It turns a
 * full circle every 1200 ms at even speed, without end, until it is stopped or the view is
 * detached.
 */
package com.ui.lib.customview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * An image that turns round and round while a scan runs.
 */
public class RotationView extends ImageView {

    private ObjectAnimator rotationAnimator;

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotation() {
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(this, ROTATION, 0f, 360f);
            rotationAnimator.setDuration(1200);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // Calling start on a running animator would jump back to 0°, so a repeated call while
        // spinning does nothing.
        if (!rotationAnimator.isStarted()) {
            rotationAnimator.start();
        }
    }

    public void stopRotation() {
        if (rotationAnimator != null) {
            // Cancel leaves the image at the angle it reached; a later start begins again from 0°.
            rotationAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is stopped when the view leaves the window.
        stopRotation();
        super.onDetachedFromWindow();
    }
}
