/*
 * Shows one scan area as an icon over a label, built in code. After init sets the icons and label,
 * startAnim pulses the icon's alpha until markFinished or stopAnim. markFinished swaps in the
 * finished icon, pops it from 60% to full size and records when that pop ends. getRemainingTime
 * reports that end, so callers can wait for it. Once finished, the view never pulses again.
 */
package com.ui.lib.customview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One scan area: an icon with its label. The icon pulses while the area is scanned; once marked
 * finished it shows the finished icon with a short pop.
 */
public class RubbishRotationView extends FrameLayout {

    private static final long FINISH_MS = 400;

    private final ImageView iconView;
    private final TextView labelView;
    private ObjectAnimator loopAnimator;
    private int finishedIconRes;
    private boolean finished;
    private long finishEndTime;

    public RubbishRotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setTextColor(0xFFFFFFFF);
        labelView.setGravity(Gravity.CENTER);
        content.addView(iconView);
        content.addView(labelView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Must run before markFinished; until then finishedIconRes is still 0.
     */
    public void init(int finishedIconRes, int iconRes, String label) {
        this.finishedIconRes = finishedIconRes;
        iconView.setImageResource(iconRes);
        labelView.setText(label);
    }

    public void startAnim() {
        // Does nothing once the view is finished or while a pulse already runs, so repeated calls
        // do not stack animators.
        if (finished || loopAnimator != null) {
            return;
        }
        // Fades between full and 30% alpha, 600 ms each way, reversing without end.
        loopAnimator = ObjectAnimator.ofFloat(iconView, ALPHA, 1f, 0.3f);
        loopAnimator.setDuration(600);
        loopAnimator.setRepeatMode(ValueAnimator.REVERSE);
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.start();
    }

    public void markFinished() {
        if (finished) {
            return;
        }
        finished = true;
        stopAnim();
        // Cancelling the pulse leaves the alpha where it stopped, so it is set back to full.
        iconView.setAlpha(1f);
        iconView.setImageResource(finishedIconRes);
        iconView.setScaleX(0.6f);
        iconView.setScaleY(0.6f);
        iconView.animate().scaleX(1f).scaleY(1f).setDuration(FINISH_MS).start();
        // Example: marked at uptime 10000 ms, the end is 10400; asked at 10150, getRemainingTime
        // gives 250.
        finishEndTime = SystemClock.uptimeMillis() + FINISH_MS;
    }

    public void stopAnim() {
        if (loopAnimator != null) {
            loopAnimator.cancel();
            // Cleared so that a later startAnim can build a new pulse, unless the view is
            // finished.
            loopAnimator = null;
        }
    }

    /** The ms until the finish animation has ended; 0 when it is over or has not begun. */
    public long getRemainingTime() {
        // Before markFinished the end is 0, so the difference is negative and is clamped to 0.
        return Math.max(0, finishEndTime - SystemClock.uptimeMillis());
    }
}
