/*
 * Binds one results card for a group of files: up to five file rows, a "more" row, the group's
 * total size, and a delete animation with a "+size" label when the total has shrunk since the
 * previous bind. The constructor looks up the views and wires the Lottie overlay's listeners.
 * bind() fills the rows, plays the overlay, and then moves the per-item baseline (lastSize,
 * lastFileCount) while adding any drop to SelmeVioActivity's static totals. Several pieces of
 * state are shared beyond one card: the static savedSize feeds every card's saved-size label, and
 * CommonBaseActivity.needRefresh is raised after a cleanup. onClick() reports a stats event and
 * hands the item to the listener taken from the bound data.
 */
package com.selmevio.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideUtils;
import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selmevio.activity.SelmeVioActivity;
import com.selmevio.model.SelmeVioItemData;
import com.selmevio.utils.BigFilesHelper;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.FileIconResolver;
import com.selmevio.utils.RoundedCornerTransform;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.file.util.CategoryMapper;

import java.util.Locale;

/**
 * One holder drives one card, and it keeps the last bound SelmeVioItemData so that clicks and
 * later binds can compare against it.
 */
public final class SelmeVioItemHolder2 extends CleanCardHolder implements View.OnClickListener {
    /**
     * Element i of iconIds, questionIds, cleanerIds, sizeIds and dateIds all belong to row i, so
     * all five arrays must stay the same length as the row loop's bound of 5.
     */
    private int[] iconIds;
    private int[] questionIds;
    /**
     * Static, so the value is shared by every instance; when it is positive, the saved-size label
     * shows it after bind, after an animation cancel and after the shrink animation ends.
     */
    public static long savedSize;
    private LinearLayout parentLayout;
    private Context context;
    private SelmeVioItemData itemData;
    private View itemView;
    private int[] cleanerIds;
    private int[] sizeIds;
    private int[] dateIds;
    private TextView titleView;
    private View loadingView;
    private View moreView;
    private TextView moreTitleView;

    /**
     * Holds the number and the unit from SizeFormatter.formatSizeParts, which are joined as [0] +
     * [1] for display.
     */
    private String[] reducedSizeParts;
    /**
     * Gates the Log.d calls only.
     */
    private boolean debugLog = false;

    public SelmeVioItemHolder2(Context context, View itemView) {
        super(context, itemView);
        iconIds = new int[]{R.id.id_deeply_clean_item_content_icon1, R.id.id_deeply_clean_item_content_icon2, R.id.id_deeply_clean_item_content_icon3, R.id.id_deeply_clean_item_content_icon4, R.id.id_deeply_clean_item_content_icon5};
        questionIds = new int[]{R.id.id_deeply_clean_item_question1, R.id.id_deeply_clean_item_question2, R.id.id_deeply_clean_item_question3, R.id.id_deeply_clean_item_question4, R.id.id_deeply_clean_item_question5};
        cleanerIds = new int[]{R.id.id_deeply_clean_item_cleaner1, R.id.id_deeply_clean_item_cleaner2, R.id.id_deeply_clean_item_cleaner3, R.id.id_deeply_clean_item_cleaner4, R.id.id_deeply_clean_item_cleaner5};
        sizeIds = new int[]{R.id.id_deeply_clean_item_size1, R.id.id_deeply_clean_item_size2, R.id.id_deeply_clean_item_size3, R.id.id_deeply_clean_item_size4, R.id.id_deeply_clean_item_size5};
        dateIds = new int[]{R.id.id_deeply_clean_item_date1, R.id.id_deeply_clean_item_date2, R.id.id_deeply_clean_item_date3, R.id.id_deeply_clean_item_date4, R.id.id_deeply_clean_item_date5};

        this.context = context;
        this.itemView = itemView;
        titleView = itemView.findViewById(R.id.id_deeply_clean_item_title);
        loadingView = itemView.findViewById(R.id.dc_item_loading_progressbar);
        moreView = itemView.findViewById(R.id.id_deeply_clean_item_more);
        moreTitleView = itemView.findViewById(R.id.id_deeply_clean_item_more_title);
        // animationView, sizeView and savedSizeView are assigned here but not declared in this
        // class, so they are inherited from CleanCardHolder.
        animationView = itemView.findViewById(R.id.animation_view);
        sizeView = itemView.findViewById(R.id.reduce_size_tv);

        parentLayout = itemView.findViewById(R.id.id_deeply_clean_item_parent);
        parentLayout.setOnClickListener(this);
        titleView.setText(R.string.bdr);

        // Lottie reads its images from this assets folder and its animation from the JSON file;
        // repeat count 0 plays it once, and it stays hidden until bind() starts it.
        animationView.setImageAssetsFolder("rubbish_del_download");
        animationView.setAnimation("rubbish_item_del_anim.json");
        animationView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        animationView.setRepeatCount(0);
        savedSizeView = itemView.findViewById(R.id.left_tv);

        // A start hides the saved-size label, a cancel drops straight to the final state, and an
        // end first plays a shrink before the label reappears.
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                savedSizeView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (animationView != null) {
                    animationView.setVisibility(View.GONE);
                }
                if (sizeView != null) {
                    sizeView.setVisibility(View.GONE);
                }
                // The label is shown only for a positive savedSize; at zero it keeps whatever
                // visibility it already had.
                if (SelmeVioItemHolder2.savedSize > 0) {
                    savedSizeView.setVisibility(View.VISIBLE);
                    String[] size = SizeFormatter.formatSizeParts(savedSize);
                    String format = String.format(Locale.US, SelmeVioItemHolder2.this.context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), size[0] + size[1]);
                    savedSizeView.setText(format);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (debugLog) {
                    Log.d("DownloadDCItemHolder", "refreshUI: onAnimationEnd");
                }
                if (animationView != null) {
                    sizeView.setVisibility(View.GONE);
                    // A height of 0 means the card has not been laid out yet, so a fixed fallback
                    // is used to place the pivot.
                    int height = parentLayout.getHeight();
                    if (height <= 0) {
                        height = 463;
                    }
                    ObjectAnimator anim1 = ObjectAnimator.ofFloat(animationView, "scaleX", 1f, 0.4f);
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(animationView, "scaleY", 1f, 0.08f);
                    // With the pivot at the bottom-left corner, the overlay shrinks toward that
                    // corner; with height 463, scaleY 0.08 leaves about 37 px.
                    animationView.setPivotX(0);
                    animationView.setPivotY(height);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(anim1, anim2);
                    set.setDuration(400);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The scale is reset to 1 so that the next playAnimation() starts at
                            // full size, and the overlay is hidden right after.
                            animationView.animate()
                                    .scaleX(1f)
                                    .start();
                            animationView.animate()
                                    .scaleY(1f)
                                    .start();
                            animationView.setVisibility(View.GONE);
                            if (SelmeVioItemHolder2.savedSize > 0) {
                                savedSizeView.setVisibility(View.VISIBLE);
                                String[] size = SizeFormatter.formatSizeParts(savedSize);
                                String format = String.format(Locale.US, SelmeVioItemHolder2.this.context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), size[0] + size[1]);
                                savedSizeView.setText(format);
                            }

                        }
                    });
                    set.start();

                }
            }
        });

        // Runs once: it removes itself on the first layout pass and then sets the overlay's height
        // to the card's measured height. The SDK check picks between the two removal methods the
        // platform offers.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT > 16) {
                    parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int height = parentLayout.getHeight();
                ViewGroup.LayoutParams params = animationView.getLayoutParams();
                params.height = height;
                animationView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void bind(Object model) {
        super.bind(model);
        if (model == null) {
            return;
        }
        if (model instanceof SelmeVioItemData) {
            itemData = (SelmeVioItemData) model;
            listener = itemData.clickListener;
        } else {
            return;
        }
        if ((itemData.result != null && itemData.result.items != null) && itemData.result.items.size() > 0) {

            // 加载完成刷新一下数据
            loadingView.setVisibility(View.GONE);
            if (itemData != null && itemData.result != null) {
                if (itemData.result.items != null) {
                    // The items are sorted in place before the loop, so the first five shown
                    // follow BigFilesHelper's order.
                    BigFilesHelper.sort(itemData.result.items);
                }
            }
            parentLayout.setVisibility(View.VISIBLE);

            animationView.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);

            // The static savedSize is checked on every bind, so a card that is rebound shows the
            // same saved label as its siblings.
            if (savedSize > 0) {
                String[] size = SizeFormatter.formatSizeParts(savedSize);
                savedSizeView.setVisibility(View.VISIBLE);
                String format = String.format(Locale.US, context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), size[0] + size[1]);
                savedSizeView.setText(format);
            } else {
                savedSizeView.setVisibility(View.GONE);
            }

            if (itemData.lastSize > 0) {
                // Example: lastSize 50 MB and a new total of 30 MB give reducedSize 20 MB, so the
                // label reads "+" followed by the formatted 20 MB. No label appears on the first
                // bind (lastSize 0) or when the total grew.
                long reducedSize = itemData.lastSize - itemData.result.totalSize;
                if (reducedSize > 0) {
                    // A delete animation still playing is cancelled first, because its cancel
                    // callback hides the overlay and the label shown below.
                    if (animationView.isAnimating()) {
                        animationView.cancelAnimation();
                    }
                    animationView.setVisibility(View.VISIBLE);
                    sizeView.setVisibility(View.VISIBLE);
                    reducedSizeParts = SizeFormatter.formatSizeParts(reducedSize);
                    sizeView.setText("+" + reducedSizeParts[0] + reducedSizeParts[1]);

                    // The same fallback idea as in the end callback, with its own constant, so the
                    // overlay gets a usable height before layout.
                    int height = parentLayout.getHeight();
                    if (height <= 0) {
                        height = 403;
                    }
                    ViewGroup.LayoutParams params = animationView.getLayoutParams();
                    params.height = height;
                    animationView.setLayoutParams(params);
                    animationView.playAnimation();
                    // This only animates alpha to 1, so a label that is already opaque stays as it
                    // is.
                    if (sizeView.getVisibility() == View.VISIBLE) {
                        sizeView.animate().alpha(1f).setDuration(1000).start();
                    }

                }
            }

            // Rows past the end of the list keep their space, since the icon is INVISIBLE rather
            // than GONE, and their texts are blanked so a recycled view shows no stale file.
            for (int i = 0; i < 5; i++) {
                ImageView iconView = itemView.findViewById(iconIds[i]);
                ImageView questionView = itemView.findViewById(questionIds[i]);
                TextView cleanerView = itemView.findViewById(cleanerIds[i]);
                // This local sizeView hides the inherited field of the same name for the rest of
                // the loop body.
                TextView sizeView = itemView.findViewById(sizeIds[i]);
                TextView dateView = itemView.findViewById(dateIds[i]);
                questionView.setVisibility(View.GONE);

                if (itemData.result.items.size() > i) {
                    iconView.setVisibility(View.VISIBLE);
                    FileItem fileItem = itemData.result.items.get(i);
                    // The icon source depends on the file type. APK files go through GlideModel
                    // with disk caching off, and only when GlideUtils.canLoad allows it; media
                    // files load the file itself, center-cropped with 4 dp corners; all other
                    // files use a static icon picked by suffix.
                    String eSuffix = CategoryMapper.getFileType(fileItem.path);
                    if (!TextUtils.isEmpty(eSuffix) && eSuffix.equals(".apk") && context != null && iconView != null) {
                        if (debugLog) {
                            Log.d("DownloadDCItemHolder", "eSuffix.equals(\".apk\": ");
                        }
                        if (((context != null) && GlideUtils.canLoad(context)) && (iconView != null)) {
                            if (!TextUtils.isEmpty(fileItem.path) && !TextUtils.isEmpty(fileItem.path)) {
                                Glide.with(context)
                                        .from(GlideModel.class)
                                        .load(new GlideModel(fileItem.path, false, fileItem.path))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(iconView);
                            }

                        }
                    } else if (CategoryMapper.isMediaSuffix(eSuffix) && context != null && iconView != null) {
                        // init() is called on the transform before it is handed to Glide.
                        RoundedCornerTransform transform = new RoundedCornerTransform(context, DensityUtils.dp2px(context, 4f));
                        transform.init();
                        Glide.with(context)
                                .load(fileItem.path)
                                .centerCrop()
                                .transform(transform)
                                .into(iconView);
                    } else {
                        int fileIcon = FileIconResolver.getIconRes(eSuffix);
                        Glide.with(context)
                                .load(fileIcon)
                                .into(iconView);
                    }
                    cleanerView.setText(fileItem.name);
                    // The size is passed with false as its second argument, so row sizes use
                    // SizeFormatter.formatSize's other output form than the one used for totals.
                    sizeView.setText(SizeFormatter.formatSize(fileItem.size, false));
                    dateView.setText(DateFormatter.formatDate(fileItem.modifiedTime));

                } else {
                    iconView.setVisibility(View.INVISIBLE);
                    questionView.setVisibility(View.GONE);
                    cleanerView.setText("");
                    dateView.setText("");
                    sizeView.setText("");
                }
                cleanerView.setBackground(null);
            }
            if (moreView != null) {
                // The "more" row appears only when there are more files than the five rows can
                // show.
                if (itemData.result.items.size() > 5) {
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.GONE);
                }
            }

            if (moreTitleView != null) {

                // Shows the group's current total size, not the amount cleaned.
                String[] downSizeArray = SizeFormatter.formatSizeParts(itemData.result.totalSize);
                moreTitleView.setText(String.format(Locale.US, context.getResources().getString(R.string.free_space), downSizeArray[0] + downSizeArray[1]));
            }
            // Only a shrink counts as cleaned. The drop since the last bind goes into
            // SelmeVioActivity's totals, then lastSize and lastFileCount move to the current
            // values so binding the same data again adds nothing twice.
            if (itemData.lastSize > 0) {
                // Example: lastSize 100 MB with a total of 60 MB adds 40 MB to cleanedSize;
                // lastFileCount 8 with 5 items adds 3 to cleanedCount.
                long cleanedSize = itemData.lastSize - itemData.result.totalSize;
                if (cleanedSize > 0) {
                    // record cleaned size
                    SelmeVioActivity.cleanedSize += cleanedSize;
                    String[] cleanedSizeArray = SizeFormatter.formatSizeParts(cleanedSize);
                    String.format(Locale.US, context.getResources().getString(R.string.junk_cleaned2), cleanedSizeArray[0] + cleanedSizeArray[1]);

                    // The file count is moved only when an earlier count exists, so a zero count
                    // never produces a difference.
                    if (itemData.lastFileCount > 0 && itemData.result.items != null) {
                        int cleanedNumber = itemData.lastFileCount - itemData.result.items.size();
                        String.format(Locale.US, context.getResources().getString(R.string.string_n_file_delete), String.valueOf(cleanedNumber));
                        SelmeVioActivity.cleanedCount += cleanedNumber;
                        itemData.lastFileCount = itemData.result.items.size();
                    }

                    String.format(Locale.US, context.getResources().getString(R.string.junk_cleaned2), cleanedSizeArray[0] + cleanedSizeArray[1]);
                    itemData.lastSize = itemData.result.totalSize;
                    // Set only when something was actually cleaned, so equal sizes leave the flag
                    // and the baseline untouched.
                    CommonBaseActivity.needRefresh = true;
                } else if (cleanedSize < 0) {
                    // Growth moves the baseline up, so a later drop counts from it.
                    itemData.lastSize = itemData.result.totalSize;
                    if (itemData.result.items != null) {
                        itemData.lastFileCount = itemData.result.items.size();
                    }
                }
                // Returning here keeps the first-bind baseline code below from running once a
                // baseline exists.
                return;
            }
            // First bind, with lastSize at 0: it only records the starting size and count, with no
            // animation and no totals.
            itemData.lastSize = itemData.result.totalSize;
            if (itemData.result.items != null) {
                itemData.lastFileCount = itemData.result.items.size();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (context == null) {
            return;
        }
        if (itemData != null) {
            if (!itemData.clickable) {
                return;
            }
        }
        if (listener != null) {
            // The event carries the group's total size as a string; a card still scanning has no
            // result yet, and its tap is passed on without the event.
            if (itemData.result != null) {
                // The event is logged before the listener runs, so it is recorded even if the
                // listener changes the data.
                StatsReporter.logEvent("Clean More", "Downloaded Flies", "" + itemData.result.totalSize, null, null);
            }
            listener.onCardClick(itemData);
        }
    }
}
