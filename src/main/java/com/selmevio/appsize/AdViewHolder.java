/*
 * Shows a native ad as a group header. The constructor finds the card's views and builds a
 * NativeViewBinder that maps the title, text, icon, main image, call-to-action and ad-choice ids
 * for the ad library. bindGroup takes the AdGroup's ad, clears the previously bound ad, attaches a
 * shared event listener that forwards clicks to the group's adClickListener, copies the text
 * fields into the views and prepares the ad on the binder. On the first bind of a holder, the card
 * is hidden and then, after its first layout, scaled up from its bottom edge over 400 ms.
 */
package com.selmevio.appsize;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.android.commonlib.image.ImageLoader;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selritec.cache.R;

import org.saturn.stark.openapi.AdIconView;
import org.saturn.stark.openapi.NativeAd;
import org.saturn.stark.openapi.NativeEventListener;
import org.saturn.stark.openapi.NativeMediaView;
import org.saturn.stark.openapi.NativeViewBinder;

public final class AdViewHolder extends GroupViewHolder {
	private NativeMediaView mediaView;
	private TextView actionView;
	private AdIconView iconView;
	private TextView titleView;
	private TextView summaryView;
	View rootView;
	private NativeViewBinder adView;
	private NativeAd adData;
	private AdGroup adGroup;
	/**
	 * Created once on the first bind with an ad and reused after that. It reads adGroup when a
	 * click happens, not when it was created.
	 */
	private NativeEventListener adListener = null;
	private Context context = null;
	private String primaryText = "";
	private String titleText = "";
	private String summaryText = "";
	private String iconUrl = "";
	private String actionText = "";
	/**
	 * The root's measured height after its first layout. It is the animation's end value and the
	 * divisor for the scale.
	 */
	int bannerHeight = 0;
	private boolean listenerAttached = false;
	private ImageLoader imageLoader;
	ValueAnimator heightAnimator;
	/**
	 * Maps the animated value from 0 to bannerHeight onto a vertical scale from 0 to 1. Example:
	 * with a height of 300, a value of 150 gives a scale of 0.5. The pivot is set at the bottom so
	 * the card grows upward, and VISIBLE undoes the INVISIBLE set in bindGroup.
	 */
	ValueAnimator.AnimatorUpdateListener heightListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int animatedValue = (Integer) animation.getAnimatedValue();
			// This is float division, so a zero height gives NaN instead of throwing.
			float scale = (float) animatedValue / AdViewHolder.this.bannerHeight;
			if (rootView != null) {
				rootView.setPivotY(rootView.getHeight());
				rootView.setScaleY(scale * 1.0f);
				rootView.setVisibility(View.VISIBLE);
			}
		}
	};

	public AdViewHolder(Context context, View itemView) {
		super(context, itemView);
		// The context is taken from itemView, not from the constructor argument.
		this.context = itemView.getContext();
		mediaView = itemView.findViewById(R.id.banner);
		actionView = itemView.findViewById(R.id.action);
		iconView = itemView.findViewById(R.id.logo);
		titleView = itemView.findViewById(R.id.title);
		summaryView = itemView.findViewById(R.id.summary);
		rootView = itemView.findViewById(R.id.root);
		// All of the ids below must exist under ad_root for the ad library to bind them.
		NativeViewBinder.Builder builder = new NativeViewBinder.Builder(itemView.findViewById(R.id.ad_root));
		builder.titleId = R.id.title;
		builder.textId = R.id.summary;
		builder.iconImageId = R.id.logo;
		builder.mainImageId = R.id.banner;
		builder.callToActionId = R.id.action;
		builder.adChoiceId = R.id.ad_choice;
		adView = builder.build();
		imageLoader = ImageLoader.getInstance(this.context);
	}

	@Override
	public final void bindGroup(ExpandableGroup group, int groupIndex) {
		if (group == null) {
			return;
		}
		// The group must be an AdGroup. Any other type throws ClassCastException. The listener
		// below reads this field, so clicks reach the group bound last.
		adGroup = (AdGroup) group;
		NativeAd adData = adGroup.adData;
		// A group without an ad returns here, leaving the previously bound ad in the views.
		if (adData == null) {
			return;
		}
		// Detaches the old ad from the binder's main view before a new ad is prepared on the same
		// views.
		if (this.adData != null) {
			this.adData.clear(adView.mainView);
		}
		this.adData = adGroup.adData;
		if (adListener == null) {
			adListener = new NativeEventListener() {

				@Override
				public void onAdClicked() {
					if (adGroup.adClickListener != null) {
						adGroup.adClickListener.onAdClick();
					}
				}

				@Override
				public void onAdImpressed() {
				}
			};
		}
		// Set on every bind, so the current ad always reports to the shared listener.
		this.adData.setEventListener(adListener);
		primaryText = this.adData.content.primaryText;
		titleText = this.adData.content.title;
		summaryText = this.adData.content.text;
		iconUrl = this.adData.content.iconUrl;
		actionText = this.adData.content.callToAction;
		iconView.setVisibility(View.VISIBLE);
		actionView.setText(actionText);
		titleView.setText(titleText);
		summaryView.setText(summaryText);
		// Runs after the text fields are filled, against the binder built in the constructor.
		this.adData.prepare(adView);
		// Guards the reveal animation so it is set up once per holder; later rebinds do not replay
		// it.
		if (!listenerAttached) {
			listenerAttached = true;
			if (rootView != null) {
				rootView.setVisibility(View.INVISIBLE);
				// Once laid out, grow the ad card from zero to its measured height.
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
							// The listener removes itself on its first call so the animation
							// starts only once. The older method name is used for API 16 and
							// below.
							rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						AdViewHolder.this.bannerHeight = rootView.getHeight();
						// The animator is built once. If it already exists, it is restarted as
						// long as it is not running.
						if (heightAnimator == null) {
							heightAnimator = ValueAnimator.ofInt(0, bannerHeight);
							heightAnimator.setInterpolator(new DecelerateInterpolator());
							heightAnimator.addUpdateListener(heightListener);
							heightAnimator.setDuration(400L);
							heightAnimator.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationStart(Animator animation) {
									super.onAnimationStart(animation);
								}
							});
						}
						heightAnimator.setStartDelay(0);
						if (!heightAnimator.isRunning()) {
							heightAnimator.start();
						}
					}
				});
			}
		}
	}

	public interface AdClickListener {
		void onAdClick();
	}
}
