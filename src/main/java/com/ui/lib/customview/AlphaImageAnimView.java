/*
 * Stacks two images in a frame and pulses the upper one's alpha in an endless loop. The
 * constructors inflate the layout and cache the two image views, and setImages assigns their
 * drawables. startPulse builds a single ObjectAnimator on its first call and starts it on every
 * call. stopPulse cancels that animator and does nothing if startPulse never ran.
 */
package com.ui.lib.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.commonlib.anim.AnimatorUtils;
import com.ui.lib.R;

/**
 * 两个图重叠，上层图做透明度循环动画
 */
public class AlphaImageAnimView extends FrameLayout {
    private Context context;

    private ObjectAnimator alphaAnimator;

    private FrameLayout parentView;
    private ImageView underImage;
    private ImageView topImage;

    public AlphaImageAnimView(Context context) {
        this(context, null);
    }

    public AlphaImageAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaImageAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated children directly to this frame, so the
        // findViewById calls below find them.
        View.inflate(this.context, R.layout.layout_alpha_view, this);
        parentView = findViewById(R.id.alpha_view_parent);
        underImage = findViewById(R.id.alpha_view_under);
        topImage = findViewById(R.id.alpha_view_top);

    }


    public final void setImages(int bottomImageId, int topImageId) {
        underImage.setImageResource(bottomImageId);
        topImage.setImageResource(topImageId);
    }

    public final void startPulse() {
        if (alphaAnimator == null) {
            // The keyframes 0.6, 1, 0.6 begin and end each cycle at the same alpha, so infinite
            // repeats loop without a visible jump.
            alphaAnimator = AnimatorUtils.ofFloat(topImage, "alpha", new float[]{0.6f, 1f, 0.6f});
            alphaAnimator.setDuration(1000);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        // Later calls restart the same cached animator instead of creating another one.
        alphaAnimator.start();
    }

    public final void stopPulse() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
    }

}
