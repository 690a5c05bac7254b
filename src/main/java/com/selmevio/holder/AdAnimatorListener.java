/*
 * Animator listener for an ad card's grow-in animation; it holds that card but only passes the
 * start callback to its base adapter.
 */
package com.selmevio.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AdAnimatorListener extends AnimatorListenerAdapter {
    final AdCardHolder holder;

    AdAnimatorListener(AdCardHolder adCardHolder) {
        this.holder = adCardHolder;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }
}
