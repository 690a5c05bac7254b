/*
 * One-shot layout listener that starts an ad card's grow-in once the root has a height. It
 * unregisters itself, stores that height as targetHeight and builds heightAnimator on first use: 0
 * to the height, 400 ms, decelerating, with the card's update listener. It then starts the
 * animator unless it is already running.
 */
package com.selmevio.holder;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

final class AdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AdCardHolder holder;

    AdLayoutListener(AdCardHolder adCardHolder) {
        this.holder = adCardHolder;
    }

    @Override
    public void onGlobalLayout() {
        // Above API 16 the current removal method is used, below it the older name; removing first
        // makes each registration fire only once.
        if (Build.VERSION.SDK_INT > 16) {
            holder.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            holder.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        //建立动画
        holder.targetHeight = holder.rootView.getHeight();
        if (null == holder.heightAnimator) {
            holder.heightAnimator = ValueAnimator.ofInt(0, holder.targetHeight);
            holder.heightAnimator.setInterpolator(new DecelerateInterpolator());
            holder.heightAnimator.addUpdateListener(holder.heightUpdateListener);
            holder.heightAnimator.setDuration(400);
            holder.heightAnimator.addListener(new AdAnimatorListener(holder));
        }
        // The end value follows the root's current height, which a recycled card may have changed.
        holder.heightAnimator.setIntValues(0, holder.targetHeight);
        holder.heightAnimator.setStartDelay(0);
        if (!holder.heightAnimator.isRunning()) {
            holder.heightAnimator.start();
        }
    }
}
