/*
 * Mirror of GrowthUpdateListener that renders only while the view's paused flag is set. It copies
 * the animated Integer into currentValue. It then shows the processor's text when one is set and
 * nonempty, otherwise the number, through setValText.
 */
package com.ui.lib.customview;

import android.animation.ValueAnimator;
import android.text.TextUtils;

public final class PausedUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final AutoGrowthTextView view;

    public PausedUpdateListener(AutoGrowthTextView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Gated opposite to GrowthUpdateListener, so for a given flag value only one of the two
        // renders.
        if (view.paused) {
            // Requires an animator that yields Integer values, otherwise the cast throws.
            view.currentValue = (Integer) animation.getAnimatedValue();
            if (view.textProcessor != null) {
                AutoGrowthTextView.TextProcessor processor = view.textProcessor;
                view.getContext();
                final String text = processor.provideText();

                if (!TextUtils.isEmpty(text)) {
                    view.setValText(text);
                }
            } else {
                view.setValText(String.valueOf(view.currentValue));
            }
        }
    }
}
