/*
 * Gives its subclasses a progress-driven hook for sliding their row view: the constructor reads
 * the display size into screenWidth and screenHeight, then creates an AnimationProgressController
 * whose listener turns each integer percent into a fraction and passes the item view to
 * applySlideTranslation. Subclasses supply the translation; onComplete does nothing.
 */
package com.selmevio.holder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.selritec.cache.anim.AnimationProgressController;

public abstract class AnimatedItemHolder extends BaseViewHolder {
    protected AnimationProgressController progressController;
    protected int screenWidth;
    protected int screenHeight;

    public AnimatedItemHolder(Context context, View view) {
        super(view);
        if (screenWidth == 0 || screenHeight == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }

        progressController = new AnimationProgressController();
        progressController.listener = new AnimationProgressController.ProgressListener() {
            @Override
            public final void onProgress(int percent) {
                // Percent is scaled to the 0..1 range before reaching subclasses, e.g. 50 becomes
                // 0.5f and 100 becomes 1.0f.
                float fraction = ((float) percent) / 100.0f;
                if (itemView != null) {
                    applySlideTranslation(itemView, fraction);
                }
            }

            @Override
            public final void onComplete() {
            }
        };
    }

    /**
     * Package-private and abstract, so any concrete subclass must sit in this package to implement
     * it.
     */
    abstract void applySlideTranslation(View view, float fraction);
}
