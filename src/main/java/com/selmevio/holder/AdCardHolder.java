/*
 * Binds a native ad item into a reusable card view and lets the card grow in the first time an
 * item is shown. The constructor finds the child views and builds a view binder that maps the ad's
 * title, text, icon, main image, call to action and ad-choice views to their ids. bind() detaches
 * the previous ad, attaches a click listener that forwards to the card listener, fills the texts
 * and banner, logs a show event and hands the binder to the ad. On first display the root is
 * hidden. After layout, AdLayoutListener runs heightAnimator, whose updates scale the root up from
 * its bottom edge.
 */
package com.selmevio.holder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.commonlib.image.ImageLoader;
import com.selmevio.model.AdItem;
import com.albeno.launcher.stats.report.StatsReporter;
import com.selritec.cache.R;

import org.saturn.stark.openapi.AdIconView;
import org.saturn.stark.openapi.NativeAd;
import org.saturn.stark.openapi.NativeEventListener;
import org.saturn.stark.openapi.NativeMediaView;
import org.saturn.stark.openapi.NativeViewBinder;

public final class AdCardHolder extends CleanCardHolder {

    private NativeAd nativeAd;
    private AdItem adModel;
    private NativeViewBinder adViewHolder;
    /**
     * Built on the first bind that has an ad and reused after that. It reads adModel and listener
     * only when a click arrives, so it forwards to the item bound last.
     */
    private NativeEventListener adListener = null;

    private ImageLoader imageLoader;
    private Context context = null;
    private String imageUrl = "";
    private String titleText = "";
    private String summaryText = "";
    private String descriptionText = "";
    private String actionText = "";

    private NativeMediaView bannerView;
    private TextView actionView;
    private AdIconView logoView;
    private TextView titleView;
    private TextView summaryView;
    View rootView;

    ValueAnimator heightAnimator;
    /**
     * Root height captured by AdLayoutListener after layout; it is the end value of heightAnimator
     * and the divisor in the update below.
     */
    int targetHeight = 0;
    private boolean isDisplayed = false;
    ValueAnimator.AnimatorUpdateListener heightUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value divided by the target height gives the vertical scale: a value of
            // 150 out of 600 gives 0.25. With the pivot at the bottom edge the card grows upward,
            // and VISIBLE undoes the INVISIBLE set in bind.
            float fraction = (float) ((Integer) animation.getAnimatedValue()).intValue() / targetHeight;
            if (rootView != null) {
                rootView.setPivotY(rootView.getHeight());
                rootView.setScaleY(fraction * 1.0f);
                rootView.setVisibility(View.VISIBLE);
            }
        }
    };

    public AdCardHolder(Context context, View itemView) {
        super(context, itemView);

        this.context = itemView.getContext();

        bannerView = itemView.findViewById(R.id.banner);
        actionView = itemView.findViewById(R.id.action);
        logoView = itemView.findViewById(R.id.logo);
        titleView = itemView.findViewById(R.id.title);
        summaryView = itemView.findViewById(R.id.summary);//描述文字
        rootView = itemView.findViewById(R.id.root);

        NativeViewBinder.Builder builder = new NativeViewBinder.Builder(itemView.findViewById(R.id.ad_root));
        builder.titleId = R.id.title;
        builder.textId = R.id.summary;
        builder.iconImageId = R.id.logo;
        builder.mainImageId = R.id.banner;
        builder.callToActionId = R.id.action;
        builder.adChoiceId = R.id.ad_choice;
        adViewHolder = builder.build();

        imageLoader = ImageLoader.getInstance(this.context);

    }

    @Override
    public void bind(Object obj) {
        if (null == obj) {
            return;
        }
        adModel = (AdItem) obj;
        if (null == adModel.nativeAd) {
            return;
        }
        listener = adModel.clickListener;

        // release old ad stuff
        if (null != nativeAd) {
            // The holder is reused, so the old ad is cleared from the binder's main view before a
            // new ad is prepared on it.
            nativeAd.clear(adViewHolder.mainView);
        }

        nativeAd = adModel.nativeAd;
        if (null == adListener) {
            adListener = new NativeEventListener() {
                @Override
                public void onAdClicked() {
                    if (null != listener) {
                        listener.onCardClick(adModel);
                    }
                }

                @Override
                public void onAdImpressed() {
                }
            };
        }
        nativeAd.setEventListener(adListener);

        // Data
        imageUrl = nativeAd.content.imageUrl;
        titleText = nativeAd.content.title;
        summaryText = nativeAd.content.text;
        descriptionText = nativeAd.content.description;
        actionText = nativeAd.content.callToAction;

        if (!TextUtils.isEmpty(imageUrl)) {
            imageLoader.load(bannerView, imageUrl, R.drawable.ads_default_img);//加载图片
        }

        logoView.setVisibility(View.VISIBLE);

        // Logged on each bind that has an ad, not only on an item's first display.
        StatsReporter.logEvent("Whatsapp Card AD Show", "Activity", "WhatsApp");

        actionView.setText(actionText);
        titleView.setText(titleText);
        summaryView.setText(summaryText);
        nativeAd.prepare(adViewHolder);

        // The flag lives on the item, so binding the same item again, to this or another holder,
        // does not replay the grow-in. INVISIBLE keeps the root's size in layout, which the
        // listener needs to read its height.
        if (!adModel.shown) {
            adModel.shown = true;
            if (null != rootView) {
                rootView.setVisibility(View.INVISIBLE);
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new AdLayoutListener(this));
            }
        }
    }

    /**
     * Left empty so an ad card is not shifted while other cards slide in.
     */
    @Override
    final void applySlideTranslation(View view, float percent) {
        // do not do translation for ads
    }

}
