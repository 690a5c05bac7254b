/*
 * Drives the junk card from scanning to cleaned. While scanning, dotsAnimator cycles dot suffixes
 * on the size layout. The first bind with junk stops the dots and counts the size up from zero.
 * When the count-up ends, the layout's listener posts message 201, and the handler shows the clean
 * button and sets canClean. A tap while canClean is set logs, stores the clean time, calls
 * CacheCleaner.clean, starts the count-down and notifies the listener; the count-down's end posts
 * 202, which shows the cleaned state. When scanning is not available, bind goes straight to the
 * cleaned state.
 */
package com.selmevio.holder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.utils.SizeFormatter;
import com.selmevio.model.JunkItem;
import com.selmevio.view.CleanIncreaseLinearlayout;
import com.albeno.global.utils.PrefUtil;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.selritec.cache.scanner.base.CacheCleaner;
import com.selritec.cache.scanner.base.ScanSupport;
import com.selritec.common.manager.AdManager;
import com.ui.lib.customview.HookAnimFramelayout;

import java.util.Locale;

/**
 * Holder for junk scan card.
 */
public final class JunkScanCardHolder extends CleanCardHolder implements View.OnClickListener {

    private CleanIncreaseLinearlayout sizeLayout;
    private HookAnimFramelayout checkAnimView;
    private ValueAnimator dotsAnimator;
    private Context context;
    private ImageView iconView;
    private TextView descView;
    private TextView actionButton;
    private JunkItem model;
    private boolean isLoaded = false;
    private View emptyView;
    /**
     * Set only when the count-up ends and cleared by a tap or the cleaned state, so a second tap
     * cannot start a second clean.
     */
    private boolean canClean = false;
    private ProgressBar loadingBar;
    /**
     * Junk size taken at the count-up; reported in the stats event and shown in the freed-space
     * text.
     */
    private long totalSize;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * holder; the size layout's end callbacks reach the views through it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    if (actionButton != null) {
                        actionButton.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        // The placeholder in this string is filled with an empty string.
                        String garbageDesc = String.format(Locale.US, context.getResources().getString(R.string.string_cached_garbage_ads_can_be_cleaned_up), "");
                        descView.setText(garbageDesc);
                        canClean = true;
                    }
                    return;
                case 202:
                    showCleanedState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set when the count-up starts; it stops a later bind from counting up again and a reattach
     * from restarting the dots.
     */
    private boolean hasAnimated = false;
    private String[] dotSuffixes = new String[]{"", ".", "..", "..."};

    public JunkScanCardHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
        sizeLayout = itemView.findViewById(R.id.id_deeply_clean_item_content);
        checkAnimView = itemView.findViewById(R.id.layout_check_cav);

        loadingBar = itemView.findViewById(R.id.dc_item_loading_progressbar);
        iconView = itemView.findViewById(R.id.id_deeply_clean_item_content_icon);
        descView = itemView.findViewById(R.id.id_deeply_clean_item_desc);
        actionButton = itemView.findViewById(R.id.id_deeply_clean_item_btn);
        emptyView = itemView.findViewById(R.id.empty_view);
        itemView.findViewById(R.id.id_deeply_clean_item_parent).setOnClickListener(this);

        sizeLayout.setSizeChangeListener(new CleanIncreaseLinearlayout.SizeChangeListener() {
            @Override
            public void onIncreaseEnd() {
                if (null != messageHandler) {
                    messageHandler.obtainMessage(201).sendToTarget();
                }
            }

            @Override
            public void onDecreaseEnd() {
                if (null != messageHandler) {
                    messageHandler.obtainMessage(202).sendToTarget();
                }
            }
        });

        if (null != sizeLayout && null != this.context) {
            sizeLayout.setTitle(this.context.getString(R.string.string_scanning));
        }

        if (dotsAnimator == null) {
            dotsAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000);
            dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Values run from 0 to 4, and the modulo maps them onto the four suffixes: 2
                    // gives ".." and the final 4 wraps to "".
                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                    if (sizeLayout != null) {
                        sizeLayout.setUnit(dotSuffixes[animatedValue % dotSuffixes.length]);
                    }
                }
            });
        }
        // Started here, before the view is attached, so the dots run as soon as the holder exists.
        dotsAnimator.start();
        // The dots repeat without end, so they stop when the card leaves the screen (a removed
        // card included) and start again on its return while the scan is still shown.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (!hasAnimated && !dotsAnimator.isStarted() && ScanSupport.isScanAvailable(context)) {
                    dotsAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                cancelScanAnimation();
            }
        });
    }

    // 显示“已清理”
    private void showCleanedState() {
        // Switches the card to its cleaned look: hides the button, shows the empty view and green
        // icon, clears the unit and plays the check animation. The freed text uses totalSize,
        // which is 0 if no count-up ran.
        if (actionButton == null || context == null) {
            return;
        }
        // Reported each time the cleaned state is shown, including binds made while scanning is
        // not available.
        AdManager.getInstance().onCleaned(context);
        actionButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        canClean = false;
        sizeLayout.setTitle(context.getResources().getString(R.string.string_cleaned));
        sizeLayout.setUnit("");
        String[] parts = SizeFormatter.formatSizeParts(totalSize);
        String optRatio = String.format(Locale.US, context.getResources().getString(R.string.string_n_storage_space_has_been_freed_up), parts[0] + parts[1]);
        descView.setText(optRatio);
        iconView.setImageResource(R.drawable.dc_icon_green_bg);
        checkAnimView.setIsCanAnim(true);
        loadingBar.setVisibility(View.GONE);
        checkAnimView.startAnim();
        checkAnimView.setVisibility(View.VISIBLE);
    }

    private void cancelScanAnimation() {
        if (dotsAnimator != null) {
            // Cancelling ends the endless repeat; the dots start again only through the attach
            // listener.
            dotsAnimator.cancel();
        }
    }

    @Override
    public void bind(Object obj) {
        super.bind(obj);

        if (null != obj && obj instanceof JunkItem) {
            model = (JunkItem) obj;
        } else {
            return;
        }
        // With scanning not available, the dots stop and the cleaned state is shown at once,
        // skipping the count-up and the clean.
        if (!ScanSupport.isScanAvailable(context)) {
            cancelScanAnimation();
            showCleanedState();
            return;
        }
        boolean hasJunk = model.junkSize > 0;
        // Both operands of & are evaluated, which has no side effect here; found junk and no
        // earlier count-up are both needed.
        if (hasJunk & !hasAnimated) {
            cancelScanAnimation();
            if (sizeLayout != null) {
                hasAnimated = true;
                sizeLayout.setTotalSize(model.junkSize);

                // member fields
                totalSize = model.junkSize;

                // count the size up from zero
                CleanIncreaseLinearlayout layout = sizeLayout;
                // The animator is built once with the target value read now; later starts reuse
                // those values.
                float target = layout.targetValue;
                if (layout.increaseAnimator == null) {
                    layout.increaseAnimator = ValueAnimator.ofFloat(0.0f, target);
                    layout.increaseAnimator.setDuration(1000);
                    layout.increaseAnimator.addUpdateListener(new CleanIncreaseLinearlayout.IncreaseUpdateListener(layout));
                    layout.increaseAnimator.addListener(new CleanIncreaseLinearlayout.IncreaseEndListener(layout));
                }
                layout.increaseAnimator.start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (null == model || null == context) {
            return;
        }
        int id = view.getId();
        // The button and the card body act alike; canClean is cleared first so another tap during
        // the count-down is ignored.
        if ((id == R.id.id_deeply_clean_item_btn || id == R.id.id_deeply_clean_item_parent) && canClean) {
            canClean = false;
            CommonBaseActivity.needRefresh = true;
            if (sizeLayout != null) {

                // statistics
                StatsReporter.logEvent("Clean More", "Junk Clean", "" + totalSize, null, null);
                // Time of this clean in milliseconds since the epoch.
                PrefUtil.putLong(context, "rubbish_last_clean_more_clean_time", System.currentTimeMillis());

                // clean
                CacheCleaner.clean(context);

                // count the size down to zero
                CleanIncreaseLinearlayout layout = sizeLayout;
                // Counts from the layout's target value down to zero; built once, like the
                // count-up animator.
                float start = layout.targetValue;
                if (layout.decreaseAnimator == null) {
                    layout.decreaseAnimator = ValueAnimator.ofFloat(start, 0.0f);
                    layout.decreaseAnimator.setDuration(1000);
                    layout.decreaseAnimator.addUpdateListener(new CleanIncreaseLinearlayout.DecreaseUpdateListener(layout));
                    layout.decreaseAnimator.addListener(new CleanIncreaseLinearlayout.DecreaseEndListener(layout));
                }
                layout.decreaseAnimator.start();

                // refresh UI
                if (listener != null) {
                    // The listener is told after the clean call and after the count-down starts.
                    listener.onCardClick(model);
                }
            }
        }
    }
}
