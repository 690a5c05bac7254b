/*
 * Shows one native ad card inside an expandable list. bindGroup takes the ad carried by an
 * AudioADDCItem, clears the previous ad from the shared binder, fills the title, summary,
 * call-to-action and banner, then hands the views to the ad through prepare. One event listener is
 * created per holder and reads boundItem when a click happens, so clicks reach the callback of the
 * item bound last. The first bind also hides the card and, once it has been laid out, grows it
 * from its bottom edge over 400 ms.
 */
package com.selmevio.listholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.android.commonlib.image.ImageLoader;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.model.AudioADDCItem;
import com.albeno.launcher.stats.report.StatsReporter;
import com.selritec.cache.R;

import org.saturn.stark.openapi.AdIconView;
import org.saturn.stark.openapi.NativeMediaView;
import org.saturn.stark.openapi.NativeEventListener;
import org.saturn.stark.openapi.NativeViewBinder;

public final class NativeAdHolder extends GroupViewHolder {

    private Context context = null;

    /**
     * The ad now attached to this holder's views; it is cleared before another ad takes them over.
     */
    private org.saturn.stark.openapi.NativeAd nativeAd;
    /**
     * Maps the layout's view ids to ad fields once; every ad bound to this holder reuses it.
     */
    private NativeViewBinder binder;

    private NativeEventListener adListener = null;
    /** The item bound last; the cached listener reports clicks to its callback. */
    private AudioADDCItem boundItem;
    private ImageLoader imageLoader;

    /**
     * Copies of the bound ad's content, overwritten on every bind.
     */
    private String imageUrl = "";
    private String title = "";
    private String summary = "";
    private String iconUrl = "";
    private String actionText = "";

    private TextView titleView, summaryView;
    private TextView actionView;
    private NativeMediaView mediaView;
    private AdIconView adIconView;
    View rootView;

    /**
     * Built on the first layout pass and kept; it animates from 0 to targetHeight.
     */
    ValueAnimator expandAnimator;

    /**
     * Measured height of rootView, used as the divisor in heightUpdateListener.
     */
    int targetHeight = 0;

    /**
     * Kept per holder, so the entry animation plays only on this holder's first bind with an ad,
     * even when the holder is recycled for another ad.
     */
    private boolean shownOnce = false;

    public interface AdActionListener {
        void onAdAction();
    }

    public NativeAdHolder(Context context, View view) {
        super(context, view);
        this.context = view.getContext();

        mediaView = view.findViewById(R.id.banner);
        actionView = view.findViewById(R.id.action);
        adIconView = view.findViewById(R.id.logo);
        titleView = view.findViewById(R.id.title);
        summaryView = view.findViewById(R.id.summary);
        rootView = view.findViewById(R.id.root);

        NativeViewBinder.Builder builder = new NativeViewBinder.Builder(view.findViewById(R.id
                .ad_root));
        builder.titleId = R.id.title;
        builder.textId = R.id.summary;
        builder.iconImageId = R.id.logo;
        builder.mainImageId = R.id.banner;
        builder.callToActionId = R.id.action;
        builder.adChoiceId = R.id.ad_choice;

        binder = builder.build();

        imageLoader = ImageLoader.getInstance(this.context);
    }

    @Override
    public void bindGroup(ExpandableGroup baseItem, int viewHolderIndex) {
        if (baseItem == null) {
            return;
        }
        // The group is cast without a type check, so only AudioADDCItem groups may reach this
        // holder. A group without an ad leaves the card as it was last bound.
        final AudioADDCItem audioItem = (AudioADDCItem) baseItem;
        if(audioItem.mNativeAd == null){
            return;
        }

        // Releases the previous ad's hold on binder.mainView before the new ad registers on the
        // same views.
        if (nativeAd != null)
            nativeAd.clear(binder.mainView);

        nativeAd = audioItem.mNativeAd;
        boundItem = audioItem;

        // Created once; because it reads boundItem at click time, a recycled holder needs no new
        // listener.
        if (adListener == null) {
            adListener = new org.saturn.stark.openapi
                    .NativeEventListener() {
                @Override
                public void onAdImpressed() {

                }

                @Override
                public void onAdClicked() {
                    if (boundItem.mCallBack != null)
                        boundItem.mCallBack.onAdAction();
                }
            };
        }
        nativeAd.setEventListener(adListener);

        imageUrl = nativeAd.content.imageUrl;
        title = nativeAd.content.title;
        summary = nativeAd.content.text;
        iconUrl = nativeAd.content.iconUrl;
        actionText = nativeAd.content.callToAction;

        // An empty image URL skips the banner load and leaves whatever mediaView showed before;
        // otherwise ads_default_img is passed as the placeholder.
        if (!TextUtils.isEmpty(imageUrl))
            imageLoader.load(mediaView, imageUrl, R.drawable.ads_default_img);

        adIconView.setVisibility(View.VISIBLE);

        // Logged on every bind, including when the same ad is bound again after scrolling.
        StatsReporter.logEvent(
                "Whatsapp Card AD Show",
                "Activity", "WhatsApp");

        actionView.setText(actionText);
        titleView.setText(title);
        summaryView.setText(summary);

        // Bind the view after the data has been filled in.
        nativeAd.prepare(binder);

        if (!shownOnce) {
            shownOnce = true;
            if (rootView != null) {
                // Hidden until it has a measured height, so the card does not flash at full size
                // before the animation starts.
                rootView.setVisibility(View.INVISIBLE);
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new
                        ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener removes itself on its first call, so later layout
                            // passes neither measure again nor restart anything.
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Calculate the height of the root
                        targetHeight = rootView.getHeight();

                        if (expandAnimator == null) {
                            expandAnimator = ValueAnimator.ofInt(0, targetHeight);
                            expandAnimator.setInterpolator(new DecelerateInterpolator());
                            expandAnimator.addUpdateListener(heightUpdateListener);
                            expandAnimator.setDuration(400);
                            expandAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                }
                            });
                        }

                        expandAnimator.setStartDelay(0);
                        // start is skipped while the animator is already running.
                        if (!expandAnimator.isRunning()) {
                            expandAnimator.start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Scales rootView vertically from its bottom edge as the animated value rises. For example,
     * with targetHeight 300 and an animated value of 150 the fraction is 0.5 and the card shows at
     * half height; at 300 it reaches scale 1.
     */
    ValueAnimator.AnimatorUpdateListener heightUpdateListener = new ValueAnimator
            .AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int curValue = (Integer) valueAnimator.getAnimatedValue();
            float fraction = curValue * 1.f / targetHeight;
            if (rootView != null) {
                rootView.setPivotY(rootView.getHeight());
                rootView.setScaleY(fraction * 1f);
                // Made visible on the first update, which undoes the INVISIBLE set in bindGroup.
                rootView.setVisibility(View.VISIBLE);
            }
        }
    };
}
