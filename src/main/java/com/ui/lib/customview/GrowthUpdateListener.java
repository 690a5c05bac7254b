/*
 * Animator update listener that renders the counter while the view is not paused. It copies the
 * animated Integer into currentValue. It then shows the processor's text if a processor is set,
 * otherwise the number itself, through setValText. PausedUpdateListener does the same only while
 * the view is paused.
 */
package com.ui.lib.customview;

import android.animation.ValueAnimator;
import android.text.TextUtils;

public final class GrowthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final AutoGrowthTextView view;

    public GrowthUpdateListener(AutoGrowthTextView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (!view.paused) {
            // The cast requires an animator that produces Integer values. A float animator would
            // throw ClassCastException here.
            view.currentValue = (Integer) animation.getAnimatedValue();
            if (view.textProcessor != null) {
                AutoGrowthTextView.TextProcessor processor = view.textProcessor;
                view.getContext();
                final String text = processor.provideText();

                // Empty processor text leaves the previous text on screen.
                if (!TextUtils.isEmpty(text)) {
                    view.setValText(text);
                }
            } else {
                view.setValText(String.valueOf(view.currentValue));
            }
        }
    }
}
