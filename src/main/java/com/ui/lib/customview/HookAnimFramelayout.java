/*
 * Draws a tick over its background, with a visible length that follows an animated fraction. When
 * setIsCanAnim has allowed it, startAnim runs the fraction from 0 to 1 over 500 ms and redraws on
 * each step. onDraw rebuilds the tick from the current size and draws only the leading part the
 * fraction covers.
 */
package com.ui.lib.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws a tick that grows from its first stroke to its end, once startAnim is called on a view
 * allowed to animate.
 */
public class HookAnimFramelayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean canAnim;
    /**
     * Starts at 0, so nothing is drawn before the first animation step.
     */
    private float progress;

    public HookAnimFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        // 4 dp, turned into pixels with the screen density.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setIsCanAnim(boolean canAnim) {
        this.canAnim = canAnim;
    }

    public void startAnim() {
        if (!canAnim) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children are drawn after onDraw, so they cover the tick.
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        Path tick = new Path();
        tick.moveTo(w * 0.25f, h * 0.5f);
        tick.lineTo(w * 0.45f, h * 0.7f);
        tick.lineTo(w * 0.75f, h * 0.3f);
        PathMeasure measure = new PathMeasure(tick, false);
        Path drawn = new Path();
        // Example for a 100 by 100 view: the strokes run from (25,50) to (45,70), about 28.3 long,
        // and from (45,70) to (75,30), 50 long, 78.3 in all. At progress 0.5 about 39.1 is drawn:
        // the whole first stroke and 10.9 of the second.
        measure.getSegment(0, measure.getLength() * progress, drawn, true);
        canvas.drawPath(drawn, paint);
    }
}
