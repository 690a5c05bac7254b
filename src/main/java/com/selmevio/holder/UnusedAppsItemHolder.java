/*
 * Binds an unused-apps card in a list: each bind draws app slots from the model's app list, loads
 * their icons and labels through Glide, and shows either a count summary or a permission prompt
 * depending on usage-stats access. The model's totalSize and fileCount act as a baseline. When a
 * later bind finds the apps' summed size below it, the difference plays a Lottie delete animation,
 * is added to SelmeVioActivity's static cleanedSize and cleanedCount, and becomes the new
 * baseline. The constructor wires the animation listener once, and clicks reach the model's
 * listener only after a bind has run to its end.
 */
package com.selmevio.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideTextHelper;
import com.android.commonlib.glidemodel.GlideUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.selmevio.activity.SelmeVioActivity;
import com.selmevio.appsize.AppSizeItem;
import com.selmevio.model.UnusedAppsItem;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.ui.lib.support.PermissionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Card for unused apps. It shows up to five app slots and the size freed since the last bind, and
 * it plays a delete animation when that size grows. It also adds the freed bytes and files to the
 * totals kept on SelmeVioActivity.
 */
public final class UnusedAppsItemHolder extends CleanCardHolder implements View.OnClickListener {
    private final int maxItems = 10;
    private View itemView;
    private Context context;
    private TextView titleText;
    private TextView descText;
    private String summaryText;
    private View moreButton;
    private View permissionRequest;
    private TextView moreTitleText;
    private LinearLayout parentLayout;
    private String[] sizeParts;
    private TextView reduceSizeText;
    private View loadingBar;
    /**
     * Re-read on every bind from the usage-stats check; it picks slot labels or question marks,
     * the summary or the permission prompt, and the mode logged on click.
     */
    private boolean hasPermission = false;
    /**
     * Index i of each of these five id arrays names the views of slot i, so all of them must keep
     * the same length and order.
     */
    private int[] iconViewIds;
    private int[] questionViewIds;
    private int[] cleanerViewIds;
    private int[] sizeViewIds;
    private int[] dateViewIds;
    /**
     * After bind this points at the model's own apps list; the list is not copied.
     */
    private List<AppSizeItem> junkItems = new ArrayList<>();
    private boolean isAnimating = false;
    /**
     * Cleared when bind starts rewriting the card and set once it finishes; onClick ignores taps
     * while it is false.
     */
    private boolean dataReady = false;
    /**
     * Static, so every instance shares one value; here it is only read, to show the saved-size
     * label when above zero.
     */
    public static long savedSize = 0;
    private final int defaultMode = 1;
    /**
     * Last bound model; bind writes loaded, totalSize and fileCount back into it, so the baseline
     * survives rebinds of the same item.
     */
    private UnusedAppsItem model;

    public UnusedAppsItemHolder(Context context, View itemView) {
        super(context, itemView);
        iconViewIds = new int[]{R.id.id_deeply_clean_item_content_icon1, R.id.id_deeply_clean_item_content_icon2,
                R.id.id_deeply_clean_item_content_icon3, R.id.id_deeply_clean_item_content_icon4, R.id.id_deeply_clean_item_content_icon5};
        questionViewIds = new int[]{R.id.id_deeply_clean_item_question1, R.id.id_deeply_clean_item_question2,
                R.id.id_deeply_clean_item_question3, R.id.id_deeply_clean_item_question4, R.id.id_deeply_clean_item_question5};
        cleanerViewIds = new int[]{R.id.id_deeply_clean_item_cleaner1, R.id.id_deeply_clean_item_cleaner2,
                R.id.id_deeply_clean_item_cleaner3, R.id.id_deeply_clean_item_cleaner4, R.id.id_deeply_clean_item_cleaner5};
        sizeViewIds = new int[]{R.id.id_deeply_clean_item_size1, R.id.id_deeply_clean_item_size2, R.id.id_deeply_clean_item_size3,
                R.id.id_deeply_clean_item_size4, R.id.id_deeply_clean_item_size5};
        dateViewIds = new int[]{R.id.id_deeply_clean_item_date1, R.id.id_deeply_clean_item_date2, R.id.id_deeply_clean_item_date3,
                R.id.id_deeply_clean_item_date4, R.id.id_deeply_clean_item_date5};
        this.context = context;
        this.itemView = itemView;
        // Placeholder title until bind replaces it with the unused-apps string.
        summaryText = context.getResources().getString(R.string.string_uninstall);
        moreButton = itemView.findViewById(R.id.id_deeply_clean_item_more);
        titleText = itemView.findViewById(R.id.id_deeply_clean_item_title);
        descText = itemView.findViewById(R.id.id_deeply_clean_item_desc);
        loadingBar = itemView.findViewById(R.id.dc_item_loading_progressbar);
        moreTitleText = itemView.findViewById(R.id.id_deeply_clean_item_more_title);
        permissionRequest = itemView.findViewById(R.id.id_deeply_clean_item_permission_request);
        titleText.setText(summaryText);
        // The more-title view and the parent layout both route to onClick, so a tap on either
        // opens the card.
        itemView.findViewById(R.id.id_deeply_clean_item_more_title).setOnClickListener(this);
        reduceSizeText = itemView.findViewById(R.id.reduce_size_tv);
        // sizeView, animationView and savedSizeView are superclass fields, not declared here; they
        // are filled from this card's layout.
        sizeView = reduceSizeText;
        parentLayout = itemView.findViewById(R.id.id_deeply_clean_item_parent);
        parentLayout.setOnClickListener(this);
        animationView = itemView.findViewById(R.id.animation_view);
        savedSizeView = itemView.findViewById(R.id.left_tv);

        // Overlay and gain label start hidden; bind shows them only when it finds a drop in size.
        animationView.setVisibility(View.GONE);
        reduceSizeText.setVisibility(View.GONE);

        animationView.setImageAssetsFolder("rubbish_uninstall_apk");
        animationView.setAnimation("rubbish_item_del_anim.json");
        // A repeat count of 0 plays the clip once, so onAnimationEnd follows each playAnimation.
        animationView.setRepeatCount(0);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                              @Override public void onAnimationStart(Animator animation) {
                                  super.onAnimationStart(animation);
                                  // Hides the saved-size label so it does not sit under the
                                  // overlay during playback.
                                  savedSizeView.setVisibility(View.GONE);
                              }

                              // Bind cancels a running clip before replaying it; this callback
                              // puts the card back to its resting state, with the saved-size label
                              // only when savedSize is above zero.
                              @Override public void onAnimationCancel(Animator animation) {
                                  super.onAnimationCancel(animation);
                                  if (animationView != null) {
                                      animationView.setVisibility(View.GONE);
                                  }
                                  if (reduceSizeText != null) {
                                      reduceSizeText.setVisibility(View.GONE);
                                  }
                                  if (savedSize > 0) {
                                      savedSizeView.setVisibility(View.VISIBLE);
                                      String[] formatStr = SizeFormatter.formatSizeParts(savedSize);
                                      String sizeStr = String.format(Locale.US,
                                              UnusedAppsItemHolder.this.context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size),
                                              formatStr[0] + formatStr[1]);
                                      savedSizeView.setText(sizeStr);
                                  }
                              }

                              @Override public void onAnimationEnd(Animator animation) {
                                  super.onAnimationEnd(animation);
                                  if (animationView != null) {
                                      reduceSizeText.setVisibility(View.GONE);
                                      // The overlay is stretched to the card's height; 403 is used
                                      // when the layout is not yet measured and reports 0 or less.
                                      int height = parentLayout.getHeight();
                                      if (height <= 0) {
                                          height = 403;
                                      }
                                      ViewGroup.LayoutParams viewParams = animationView.getLayoutParams();
                                      viewParams.height = height;
                                      animationView.setLayoutParams(viewParams);
                                      // Shrinks the overlay toward its bottom-left corner: pivot
                                      // (0, height) keeps that corner fixed while width goes to
                                      // 40% and height to 8% over 400 ms.
                                      ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(animationView, "scaleX", 1f, 0.4f);
                                      ObjectAnimator scaleBAnimation = ObjectAnimator.ofFloat(animationView, "scaleY", 1f, 0.08f);
                                      animationView.setPivotX(0);
                                      animationView.setPivotY(height);
                                      final AnimatorSet set = new AnimatorSet();
                                      set.playTogether(scaleAnimation, scaleBAnimation);
                                      set.setDuration(400);
                                      set.addListener(new AnimatorListenerAdapter() {
                                          @Override public void onAnimationEnd(Animator animation) {
                                              super.onAnimationEnd(animation);
                                              // Restores full scale before hiding, so the next
                                              // playback starts at full size.
                                              animationView.animate().scaleX(1f).start();
                                              animationView.animate().scaleY(1f).start();
                                              animationView.setVisibility(View.GONE);
                                              if (savedSize > 0) {
                                                  savedSizeView.setVisibility(View.VISIBLE);
                                                  String[] formatStr = SizeFormatter.formatSizeParts(savedSize);
                                                  String sizeStr = String.format(Locale.US,
                                                          UnusedAppsItemHolder.this.context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size),
                                                          formatStr[0] + formatStr[1]);
                                                  savedSizeView.setText(sizeStr);
                                              }
                                          }
                                      });
                                      set.start();
                                  }
                              }

                          }
        );
    }

    @Override public void bind(Object dataModel) {
        super.bind(dataModel);
        // A null model only reaches super.bind; the views keep their previous content.
        if (dataModel == null) {
            return;
        }
        if (dataModel instanceof UnusedAppsItem) {
            model = (UnusedAppsItem) dataModel;

            listener = model.clickListener;
            if (titleText != null) {
                titleText.setText(R.string.string_unused_apps);
            }
            // Checked on each bind, so access granted in settings shows up on the next bind.
            if (PermissionChecker.hasUsageStatsPermission(context)) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
            // An empty list skips the whole block, leaving the views, baseline and dataReady as
            // they were.
            if (model.apps.size() > 0) {
                junkItems = model.apps;
                // Marked loaded here, which lets onClick pass its first check.
                dataReady = false;
                model.loaded = true;

                if (junkItems == null || junkItems.size() == 0) {
                    return;
                }
                parentLayout.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);
                reduceSizeText.setVisibility(View.GONE);
                // Current total of the listed apps; for example apps of 120 MB, 80 MB and 50 MB
                // give 250 MB.
                long calcSizes = 0;
                for (AppSizeItem appSizeItem : junkItems) {
                    calcSizes += appSizeItem.totalSize;
                }
                if (savedSize > 0) {
                    String[] formatStr = SizeFormatter.formatSizeParts(savedSize);
                    savedSizeView.setVisibility(View.VISIBLE);
                    String sizeStr = String.format(Locale.US,
                            context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), formatStr[0] + formatStr[1]);
                    savedSizeView.setText(sizeStr);
                } else {
                    savedSizeView.setVisibility(View.GONE);
                }
                // A zero totalSize means no baseline yet, so the first bind never animates.
                // Example: a baseline of 400 MB and apps now summing 250 MB give saveSizes of 150
                // MB, shown as "+" followed by SizeFormatter's number and unit.
                if (model.totalSize > 0) {
                    long saveSizes = model.totalSize - calcSizes;
                    if (saveSizes > 0) {
                        // A delete animation still playing is cancelled first, because its cancel
                        // callback hides the overlay and the label shown below.
                        if (animationView.isAnimating()) {
                            animationView.cancelAnimation();
                        }
                        animationView.setVisibility(View.VISIBLE);
                        reduceSizeText.setVisibility(View.VISIBLE);
                        sizeParts = SizeFormatter.formatSizeParts(saveSizes);
                        reduceSizeText.setText("+" + sizeParts[0] + sizeParts[1]);
                        // Same height rule as in onAnimationEnd, so the overlay covers the whole
                        // card while it plays.
                        int height = parentLayout.getHeight();
                        if (height <= 0) {
                            height = 403;
                        }
                        ViewGroup.LayoutParams viewParams = animationView.getLayoutParams();
                        viewParams.height = height;
                        animationView.setLayoutParams(viewParams);
                        animationView.playAnimation();
                        if (reduceSizeText.getVisibility() == View.VISIBLE) {
                            // Brings the gain label to full opacity over one second.
                            reduceSizeText.animate().alpha(1).setDuration(1000).start();
                        }
                    }
                }
                // Fills five fixed slots; apps past the fifth get no slot, though junkItems.size()
                // still counts them in the summary.
                for (int i = 0; i < 5; i++) {
                    final ImageView icon = itemView.findViewById(iconViewIds[i]);
                    ImageView questionImage = itemView.findViewById(questionViewIds[i]);
                    final TextView cleanerText = itemView.findViewById(cleanerViewIds[i]);
                    TextView sizeText = itemView.findViewById(sizeViewIds[i]);
                    TextView dateText = itemView.findViewById(dateViewIds[i]);
                    // Per-app size and date are hidden on every bind.
                    sizeText.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                    if (junkItems.size() > i) {
                        icon.setVisibility(View.VISIBLE);
                        // The default icon is set first so a reused view does not keep another
                        // app's icon while Glide loads.
                        icon.setImageResource(R.drawable.default_apk_icon);
                        final String packageName = junkItems.get(i).packageName;
                        // Load the app icon and label asynchronously
                        if (itemView != null && context != null && GlideUtils.canLoad(context)
                                && icon != null && !TextUtils.isEmpty(packageName)) {
                            // The disk cache is skipped, so each bind fetches the icon again; the
                            // app label is set in setResource, only once the drawable arrives.
                            Glide.with(context).from(GlideModel.class)
                                    .load(new GlideModel(packageName)).placeholder(R.drawable.default_apk_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new ImageViewTarget<GlideDrawable>(icon) {
                                        @Override
                                        protected void setResource(GlideDrawable resource) {
                                            icon.setImageDrawable(resource);
                                            cleanerText.setText(GlideTextHelper.getLabel(packageName));
                                        }
                                    });
                        }
                        // With usage access the slot shows the app label; without it a question
                        // mark takes its place.
                        if (hasPermission) {
                            questionImage.setVisibility(View.GONE);
                            cleanerText.setVisibility(View.VISIBLE);
                        } else {
                            questionImage.setVisibility(View.VISIBLE);
                            cleanerText.setVisibility(View.GONE);
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the empty slot's space, so filled slots
                        // stay where they are.
                        icon.setVisibility(View.INVISIBLE);
                        questionImage.setVisibility(View.GONE);
                        cleanerText.setText("");
                        dateText.setText("");
                        sizeText.setText("");
                    }
                    cleanerText.setBackground(null);
                }
                // With access the prompt is hidden and the summary is formatted from the number of
                // apps and a fixed second argument.
                if (hasPermission) {
                    //带权限
                    permissionRequest.setVisibility(View.GONE);
                    summaryText = String.format(Locale.US, context.getResources().getString(R.string.string_unused_text), "" + junkItems.size(), "4");
                    if (descText != null) {
                        descText.setText(summaryText);
                        descText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without access the prompt replaces the summary.
                    permissionRequest.setVisibility(View.VISIBLE);
                    if (descText != null) {
                        descText.setVisibility(View.GONE);
                    }
                }
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (moreTitleText != null) {
                    // The free-space label shows the current total; when it is zero an empty
                    // string is passed to the format.
                    if (calcSizes > 0) {
                        String[] sizeStr = SizeFormatter.formatSizeParts(calcSizes);
                        moreTitleText.setText(String.format(Locale.US, context.getResources().getString(R.string.free_space), "" + sizeStr[0] + sizeStr[1]));
                    } else {
                        moreTitleText.setText(String.format(Locale.US, context.getResources().getString(R.string.free_space), "" + ""));
                    }
                    // Same difference as for the animation above, computed again here to update
                    // the totals and the baseline.
                    if (model.totalSize > 0) {
                        long saveSizes = model.totalSize - calcSizes;
                        if (saveSizes > 0) {
                            // Added to a static total on SelmeVioActivity; a rebind with no
                            // further drop adds nothing because the baseline is reset below.
                            SelmeVioActivity.cleanedSize += saveSizes;

                            String[] sizeParts = SizeFormatter.formatSizeParts(saveSizes);
                            String saveSizeStr = String.format(Locale.US, context.getResources().getString(R.string.junk_cleaned2), sizeParts[0] + sizeParts[1]);
                            if (model.fileCount > 0 && model.apps != null) {
                                // Files gone since the baseline: fileCount 8 with 5 apps now gives
                                // 3, added to cleanedCount, and fileCount becomes 5.
                                int cleanedCount = model.fileCount - model.apps.size();

                                String fileSavedStr = String.format(Locale.US, context.getResources().getString(R.string.string_n_file_delete), String.valueOf(cleanedCount));

                                model.fileCount = model.apps.size();

                                SelmeVioActivity.cleanedCount += cleanedCount;
                            }
                            saveSizeStr = String.format(Locale.US, context.getResources().getString(R.string.junk_cleaned2), sizeParts[0] + sizeParts[1]);
                            // Resets the baseline so the same drop is not counted on the next
                            // bind.
                            model.totalSize = calcSizes;

                            // Raised each time a drop is counted.
                            CommonBaseActivity.needRefresh = true;
                        } else if (saveSizes < 0) {
                            // Growth moves the baseline up, so a later drop counts from it.
                            model.totalSize = calcSizes;
                            if (model.apps != null) {
                                model.fileCount = model.apps.size();
                            }
                        }
                    } else {
                        // First bind with apps: the current sum and app count become the baseline.
                        model.totalSize = calcSizes;
                        if (model.apps != null) {
                            model.fileCount = model.apps.size();
                        }
                    }
                }
                dataReady = true;
            }
        }
    }

    @Override public void onClick(View v) {
        // Ignores taps before a bind has marked the model loaded; a null model passes this check
        // and is held back by the listener and dataReady checks.
        if (model != null && !model.loaded) {
            return;
        }
        if (listener != null && dataReady) {
            // Mode 1 with usage access and 0 without, logged together with the model's baseline
            // size and file count before the listener is called.
            int cardMode = hasPermission ? 1 : 0;
            StatsReporter.logEvent("Clean More", "Unused Apps", model.totalSize + "", String.valueOf(cardMode), model.fileCount + "");
            listener.onCardClick(model);
        }

    }
}
