/*
 * A compound view showing a large number with its unit in a bottom-aligned row, and a title below
 * them. setTotalSize splits a byte count with SizeFormatter, shows the unit and stores the number
 * as targetValue. The two public animators are left for the owner to create and start. The nested
 * listener classes write each animated value into the number and, when an animator ends, forward
 * the event to the registered SizeChangeListener.
 */
package com.selmevio.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.commonlib.utils.SizeFormatter;

import java.util.Locale;

/**
 * A size as a big number with its unit, and a title under them. The owner counts the number up
 * to targetValue (increaseAnimator) and down to zero (decreaseAnimator) with the listeners below.
 */
public class CleanIncreaseLinearlayout extends LinearLayout {

    /**
     * The end value of the count-up; only setTotalSize writes it here.
     */
    public float targetValue;
    public ValueAnimator increaseAnimator;
    public ValueAnimator decreaseAnimator;

    private final TextView numberView;
    private final TextView unitView;
    private final TextView titleView;
    private SizeChangeListener sizeChangeListener;

    public CleanIncreaseLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout sizeRow = new LinearLayout(context);
        // Aligns the smaller unit text with the bottom of the large number rather than its top.
        sizeRow.setGravity(Gravity.BOTTOM);
        numberView = new TextView(context);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        unitView = new TextView(context);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView = new TextView(context);
        sizeRow.addView(numberView);
        sizeRow.addView(unitView);
        addView(sizeRow);
        addView(titleView);
    }

    public interface SizeChangeListener {
        void onIncreaseEnd();

        void onDecreaseEnd();
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUnit(String unit) {
        unitView.setText(unit);
    }

    /** Shows the size's unit and makes its number the target of the count-up. */
    public void setTotalSize(long bytes) {
        String[] parts = SizeFormatter.formatSizeParts(bytes);
        // The number part must be a plain float string; Float.parseFloat throws
        // NumberFormatException otherwise.
        targetValue = Float.parseFloat(parts[0]);
        setUnit(parts[1]);
    }

    private void showValue(ValueAnimator animator) {
        // The animator must animate floats, since getAnimatedValue is cast to float and an int
        // animator throws ClassCastException. Locale.US keeps the dot as the decimal separator, so
        // 12.34f shows as 12.3.
        numberView.setText(String.format(Locale.US, "%.1f", (float) animator.getAnimatedValue()));
    }

    public static class IncreaseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final CleanIncreaseLinearlayout layout;

        public IncreaseUpdateListener(CleanIncreaseLinearlayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            layout.showValue(animator);
        }
    }

    /**
     * Behaves exactly like IncreaseUpdateListener; it only gives the decrease animator a listener
     * type of its own.
     */
    public static class DecreaseUpdateListener extends IncreaseUpdateListener {
        public DecreaseUpdateListener(CleanIncreaseLinearlayout layout) {
            super(layout);
        }
    }

    public static class IncreaseEndListener extends AnimatorListenerAdapter {
        final CleanIncreaseLinearlayout layout;

        public IncreaseEndListener(CleanIncreaseLinearlayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The static nested class may read the outer private field. With no listener set, the
            // end of the animation is silent.
            if (layout.sizeChangeListener != null) {
                layout.sizeChangeListener.onIncreaseEnd();
            }
        }
    }

    public static class DecreaseEndListener extends IncreaseEndListener {
        public DecreaseEndListener(CleanIncreaseLinearlayout layout) {
            super(layout);
        }

        /**
         * Replaces the parent's end handling so that it reports onDecreaseEnd instead of
         * onIncreaseEnd.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (layout.sizeChangeListener != null) {
                layout.sizeChangeListener.onDecreaseEnd();
            }
        }
    }
}
