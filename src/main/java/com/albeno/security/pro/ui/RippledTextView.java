/*
 * Draws an endlessly repeating ripple behind a TextView's text. startRipple creates a 1.5-second
 * animator from 0 to 1 whose updates store progress and invalidate the view. onDraw then paints a
 * white circle that grows and fades with progress before the text is drawn. The animator is
 * cancelled on detach and restarted on attach.
 */
package com.albeno.security.pro.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button text with a ripple that keeps spreading from its centre behind the text, to draw
 * the eye to it.
 */
public class RippledTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippledTextView(Context context) {
        this(context, null);
    }

    public RippledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void startRipple() {
        // Calling again while an animator exists does nothing, so only one ripple runs.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the ripple after a detach cancelled it; before startRipple is called nothing
        // happens.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator != null) {
            // At progress 0.5 the circle has alpha 40 and a radius of a quarter of the width; at 1
            // it is as wide as the view and fully transparent.
            paint.setAlpha((int) (80 * (1 - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, progress * getWidth() / 2f, paint);
        }
        // Drawn after the circle so the text stays on top.
        super.onDraw(canvas);
    }
}
