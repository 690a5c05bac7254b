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
import com.android.commonlib.widget.expandable.holder.BaseGroupHolder;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.model.AudioADDCItem;
import com.albeno.launcher.stats.event.StatsReporter;
import com.selritec.cache.R;

import org.saturn.stark.openapi.AdIconView;
import org.saturn.stark.openapi.NativeMediaView;
import org.saturn.stark.openapi.o;
import org.saturn.stark.openapi.s;

public final class NativeAdHolder extends BaseGroupHolder {

    private Context context = null;

    private org.saturn.stark.openapi.k nativeAd;
    private s binder;

    private o adListener = null;
    private ImageLoader imageLoader;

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

    ValueAnimator expandAnimator;

    int targetHeight = 0;

    private boolean shownOnce = false;

    public interface AdActionListener {
        void onAdAction();
    }

    public NativeAdHolder(Context context, View view) {
        super(context, view);
        this.context = view.getContext();

        mediaView = (NativeMediaView) view.findViewById(R.id.banner);
        actionView = (TextView) view.findViewById(R.id.action);
        adIconView = (AdIconView) view.findViewById(R.id.logo);
        titleView = (TextView) view.findViewById(R.id.title);
        summaryView = (TextView) view.findViewById(R.id.summary);
        rootView = view.findViewById(R.id.root);

        s.a_2 builder = new s.a_2(view.findViewById(R.id
                .ad_root));
        builder.d = R.id.title;
        builder.d = R.id.summary;
        builder.g = R.id.logo;
        builder.j = R.id.banner;
        builder.e = R.id.action;
        builder.h = R.id.ad_choice;

        binder = builder.a();

        imageLoader = ImageLoader.getInstance(this.context);
    }

    @Override
    public void bindGroup(ExpandableGroup baseItem, int viewHolderIndex) {
        if (baseItem == null) {
            return;
        }
        final AudioADDCItem audioItem = (AudioADDCItem) baseItem;
        if(audioItem.mNativeAd == null){
            return;
        }

        if (nativeAd != null)
            nativeAd.a(binder.a);

        nativeAd = audioItem.mNativeAd;

        if (adListener == null) {
            adListener = new org.saturn.stark.openapi
                    .o() {
                @Override
                public void a() {

                }

                @Override
                public void b() {
                    if (audioItem.mCallBack != null)
                        audioItem.mCallBack.onAdAction();
                }
            };
        }
        nativeAd.a(adListener);

        imageUrl = nativeAd.c.o;
        title = nativeAd.c.r_2;
        summary = nativeAd.c.s;
        iconUrl = nativeAd.c.p;
        actionText = nativeAd.c.q;

        if (!TextUtils.isEmpty(imageUrl))
            imageLoader.displayImage(mediaView, imageUrl, R.drawable.ads_default_img);

        adIconView.setVisibility(View.VISIBLE);

        StatsReporter.logEvent(
                "Whatsapp Card AD Show",
                "Activity", "WhatsApp");

        actionView.setText(actionText);
        titleView.setText(title);
        summaryView.setText(summary);

        // Bind the view after the data has been filled in.
        nativeAd.a(binder);

        if (!shownOnce) {
            shownOnce = true;
            if (rootView != null) {
                rootView.setVisibility(View.INVISIBLE);
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new
                        ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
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
                        if (!expandAnimator.isRunning()) {
                            expandAnimator.start();
                        }
                    }
                });
            }
        }
    }

    ValueAnimator.AnimatorUpdateListener heightUpdateListener = new ValueAnimator
            .AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int curValue = (Integer) valueAnimator.getAnimatedValue();
            float fraction = curValue * 1.f / targetHeight;
            if (rootView != null) {
                rootView.setPivotY(rootView.getHeight());
                rootView.setScaleY(fraction * 1f);
                rootView.setVisibility(View.VISIBLE);
            }
        }
    };
}
