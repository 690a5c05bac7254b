/*
 * Renders a card for a SelmeVioGroup listing up to five of its videos, each with a thumbnail,
 * name, size and date, plus a "more" marker and the group's total size. The constructor looks up
 * the views and sets up the Lottie delete overlay and its listeners once; bind can then run many
 * times on the same holder. Each bind compares the group's stored lastSize with its current
 * totalSize. A drop plays the overlay, shows the removed amount, adds it to SelmeVioActivity's
 * static totals and moves the baseline down. The static savedSize is shared by every holder, and
 * bind and the animation callbacks read it to show the saved-size label. onClick passes the bound
 * group to the listener taken from it in bind.
 */
package com.selmevio.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.glidemodel.VideoGlide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.selmevio.activity.SelmeVioActivity;
import com.selmevio.utils.BigFilesHelper;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.RoundedCornerTransform;
import com.selmevio.model.SelmeVioGroup;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;

import java.io.File;
import java.util.Locale;

/**
 * Card that lists up to five videos from a SelmeVioGroup, plays a delete animation when the
 * group's total size has dropped since the last bind, and passes clicks to the group's callback.
 */
public final class VideoItemHolder extends CleanCardHolder implements View.OnClickListener {
    /**
     * Shared by every holder; when above zero, bind and the end or cancel of the delete animation
     * show it, formatted, in savedSizeView.
     */
    public static long savedSize;
    /**
     * Number and unit of the last removed size, as split by SizeFormatter.formatSizeParts;
     * elements 0 and 1 are joined for display.
     */
    private String[] sizeParts;
    private Context context;
    private View view;
    /**
     * When true, bind logs each shown item's thumbnail path.
     */
    private boolean debug = false;
    /**
     * Row i of the card is made from element i of this array and of the four arrays below, so all
     * five must keep the same order and a length of five, which bind's loop relies on.
     */
    private int[] iconIds = new int[]{
            R.id.id_deeply_clean_item_content_icon1,
            R.id.id_deeply_clean_item_content_icon2,
            R.id.id_deeply_clean_item_content_icon3,
            R.id.id_deeply_clean_item_content_icon4,
            R.id.id_deeply_clean_item_content_icon5
    };
    private int[] questionIds = new int[]{
            R.id.id_deeply_clean_item_question1,
            R.id.id_deeply_clean_item_question2,
            R.id.id_deeply_clean_item_question3,
            R.id.id_deeply_clean_item_question4,
            R.id.id_deeply_clean_item_question5
    };
    private int[] cleanerIds = new int[]{
            R.id.id_deeply_clean_item_cleaner1,
            R.id.id_deeply_clean_item_cleaner2,
            R.id.id_deeply_clean_item_cleaner3,
            R.id.id_deeply_clean_item_cleaner4,
            R.id.id_deeply_clean_item_cleaner5
    };
    private int[] sizeIds = new int[]{
            R.id.id_deeply_clean_item_size1,
            R.id.id_deeply_clean_item_size2,
            R.id.id_deeply_clean_item_size3,
            R.id.id_deeply_clean_item_size4,
            R.id.id_deeply_clean_item_size5
    };
    private int[] dateIds = new int[]{
            R.id.id_deeply_clean_item_date1,
            R.id.id_deeply_clean_item_date2,
            R.id.id_deeply_clean_item_date3,
            R.id.id_deeply_clean_item_date4,
            R.id.id_deeply_clean_item_date5
    };
    /**
     * Group from the latest bind that got past the type check; onClick reads it, and bind writes
     * the lastSize and lastFileCount baselines back into it.
     */
    private SelmeVioGroup item;
    private View moreView;
    private TextView titleView;
    private View loadingView;
    private TextView moreTitleView;
    private LinearLayout itemParent;


    public VideoItemHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
        this.view = itemView;
        moreView = itemView.findViewById(R.id.id_deeply_clean_item_more);
        titleView = itemView.findViewById(R.id.id_deeply_clean_item_title);
        loadingView = itemView.findViewById(R.id.dc_item_loading_progressbar);
        moreTitleView = itemView.findViewById(R.id.id_deeply_clean_item_more_title);
        // sizeView, contentFrame, animationView, savedSizeView and listener are not declared in
        // this class, so they are inherited fields that are assigned or read here.
        sizeView = view.findViewById(R.id.reduce_size_tv);
        itemParent = view.findViewById(R.id.id_deeply_clean_item_parent);
        contentFrame = view.findViewById(R.id.lottie_Parent);
        itemParent.setOnClickListener(this);
        titleView.setText(R.string.string_my_video);
        animationView = view.findViewById(R.id.animation_view);
        savedSizeView = view.findViewById(R.id.left_tv);
        // The overlay and the removed-size label start hidden; bind shows them only when the
        // group's total has fallen.
        animationView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        // Lottie takes the images its JSON refers to from this assets folder, and a repeat count
        // of 0 plays once so onAnimationEnd is reached.
        animationView.setImageAssetsFolder("rubbish_del_video");
        animationView.setAnimation("rubbish_item_del_anim.json");
        animationView.setRepeatCount(0);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            // Hides the saved-size label while the overlay plays so the two do not show at once.
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                savedSizeView.setVisibility(View.GONE);
            }

            // A cancel skips the shrink step and goes straight to the final state: overlay and
            // label hidden, and the saved total shown when it is positive.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (animationView != null) {
                    animationView.setVisibility(View.GONE);
                }
                if (sizeView != null) {
                    sizeView.setVisibility(View.GONE);
                }
                if (savedSize > 0) {
                    savedSizeView.setVisibility(View.VISIBLE);
                    String[] result = SizeFormatter.formatSizeParts(savedSize);
                    String string = context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size);
                    String format = String.format(Locale.US, string, result[0] + result[1]);
                    savedSizeView.setText(format);
                }
            }

            // After playback the overlay is collapsed instead of simply hidden, then reset and
            // hidden when the collapse ends.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animationView == null) {
                    return;
                }
                sizeView.setVisibility(View.GONE);

                // When the card has not been laid out yet its height is 0, so 453 px is used for
                // the pivot instead.
                int height = itemParent.getHeight();
                if (height <= 0) {
                    height = 453;
                }
                // Over 400 ms the overlay shrinks to 40% width and 8% height around a pivot at x 0
                // and y equal to the card height, so it collapses toward its lower-left corner.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animationView, "scaleX", 1f, 0.4f);
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(animationView, "scaleY", 1f, 0.08f);
                animationView.setPivotX(0);
                animationView.setPivotY(height);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(objectAnimator, objectAnimator2);
                set.setDuration(400);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Scale is brought back to 1 before the overlay is hidden, so a later
                        // playAnimation does not start from the shrunken size.
                        animationView.animate().scaleX(1).start();
                        animationView.animate().scaleY(1).start();
                        animationView.setVisibility(View.GONE);
                        if (savedSize > 0) {
                            savedSizeView.setVisibility(View.VISIBLE);
                            String[] result = SizeFormatter.formatSizeParts(savedSize);
                            String string = context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size);
                            String format = String.format(Locale.US, string, result[0] + result[1]);
                            savedSizeView.setText(format);
                        }
                    }
                });
                set.start();
            }
        });
        // Runs on the first layout pass, removes itself so it fires only once, then sets the
        // overlay's height to the card's measured height.
        itemParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Above API 16 the newer removal method is used; otherwise the deprecated one is
                // used, since older releases only have that one.
                if (Build.VERSION.SDK_INT > 16) {
                    itemParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    itemParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int height = itemParent.getHeight();
                ViewGroup.LayoutParams params = animationView.getLayoutParams();
                params.height = height;
                animationView.setLayoutParams(params);
            }
        });
    }

    /**
     * Anything other than a SelmeVioGroup is ignored. A group with no result or no items leaves
     * the views as they were, with the loading view still up, but item and listener are already
     * taken from it.
     */
    @Override
    public void bind(Object object) {
        super.bind(object);
        if (object == null || !(object instanceof SelmeVioGroup)) {
            return;
        }
        item = (SelmeVioGroup) object;
        listener = item.clickListener;
        if (item.result == null || item.result.items == null || item.result.items.size() <= 0) {
            return;
        }

        //hide loading
        loadingView.setVisibility(View.GONE);

        if (item != null && item.result != null && item.result.items != null) {
            // Rows are filled from the list after this BigFilesHelper call, so the first five
            // entries it leaves are the ones shown.
            BigFilesHelper.sort(item.result.items);
        }

        itemParent.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        // The saved-size label is set on every bind, so a recycled holder does not keep an older
        // value.
        if (savedSize > 0) {
            String[] result = SizeFormatter.formatSizeParts(savedSize);
            savedSizeView.setVisibility(View.VISIBLE);
            String string = context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size);
            String format = String.format(Locale.US, string, result[0] + result[1]);
            savedSizeView.setText(format);
        } else {
            savedSizeView.setVisibility(View.GONE);
        }
        // A lastSize of 0 or less means no baseline has been recorded yet, so nothing plays.
        // Example: a lastSize of 500 MB and a totalSize of 380 MB give a removedSize of 120 MB,
        // and the label shows "+" followed by that number and unit.
        if (item.lastSize > 0) {
            long removedSize = item.lastSize - item.result.totalSize;
            if (removedSize > 0) {
                // A delete animation still playing is cancelled first, because its cancel callback
                // hides the overlay and the label shown below.
                if (animationView.isAnimating()) {
                    animationView.cancelAnimation();
                }
                animationView.setVisibility(View.VISIBLE);
                sizeView.setVisibility(View.VISIBLE);
                sizeParts = SizeFormatter.formatSizeParts(removedSize);
                sizeView.setText("+" + sizeParts[0] + sizeParts[1]);
                int height = itemParent.getHeight();
                // Before the first layout the height is 0, so 403 px is used to size the overlay.
                if (height <= 0) {
                    height = 403;
                }
                ViewGroup.LayoutParams params = animationView.getLayoutParams();
                params.height = height;
                animationView.setLayoutParams(params);
                animationView.playAnimation();
                // fade in
                if (sizeView.getVisibility() == View.VISIBLE) {
                    // The label was made visible just above, so this always runs; it animates
                    // alpha up to 1 over one second, which only shows as a fade if alpha was lower
                    // before.
                    sizeView.animate().alpha(1.0f).setDuration(1000).start();
                }
            }
        }
        for (int index = 0; index < 5; index++) {
            ImageView iconlImageView = view.findViewById(iconIds[index]);
            ImageView questionImageView = view.findViewById(questionIds[index]);
            TextView cleanerTextView = view.findViewById(cleanerIds[index]);
            TextView sizeTextView = view.findViewById(sizeIds[index]);
            TextView dateTextView = view.findViewById(dateIds[index]);
            //hide it by default
            questionImageView.setVisibility(View.GONE);

            // A new 4 dp rounded-corner transform is built for each row on each bind, and init()
            // runs before Glide uses it.
            RoundedCornerTransform transformation = new RoundedCornerTransform(context,
                    DensityUtils.dp2px(context, 4));
            transformation.init();

            if (item.result.items.size() > index) {
                iconlImageView.setVisibility(View.VISIBLE);
                FileItem fileItem = item.result.items.get(index);

                if (debug) {
                    Log.d("VideosDCItemHolder", ":listItemForRubbish.thumbnailPath " + fileItem.thumbnailPath);
                }
                // The stored thumbnail is used only when its path is non-empty and that file
                // exists; otherwise Glide goes through VideoGlide's loader with a fetcher for the
                // video's own path.
                if (TextUtils.isEmpty(fileItem.thumbnailPath) || !new File(fileItem.thumbnailPath).exists()) {
                    // no thumbnail file: load a frame from the video itself
                    VideoGlide.VideoModelLoader videoLoader = new VideoGlide.VideoModelLoader();
                    VideoGlide.VideoFetcher fetcher = new VideoGlide.VideoFetcher(fileItem.path);
                    Glide.with(context).using(videoLoader)
                            .load(new ThumbnailModelSource(this, fetcher))
                            .centerCrop()
                            .placeholder(R.drawable.ic_dc_file_video)
                            .transform(transformation)
                            .into(iconlImageView);
                } else {
                    Glide.with(context).load(fileItem.thumbnailPath)
                            .centerCrop()
                            .placeholder(R.drawable.ic_dc_file_video)
                            .transform(transformation)
                            .into(iconlImageView);
                }

                cleanerTextView.setText(fileItem.name);
                sizeTextView.setText(SizeFormatter.formatSize(fileItem.size, false));
                dateTextView.setText(DateFormatter.formatDate(fileItem.modifiedTime));
            } else {
                // INVISIBLE keeps the icon's layout space, so empty rows still take room. The text
                // fields are cleared so a recycled holder shows no stale names.
                iconlImageView.setVisibility(View.INVISIBLE);
                questionImageView.setVisibility(View.GONE);
                cleanerTextView.setText("");
                dateTextView.setText("");
                sizeTextView.setText("");
            }
            cleanerTextView.setBackground(null);
        }

        if (moreView != null) {
            // The marker appears only when the group holds more items than the five rows can show.
            if (item.result.items.size() > 5) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
        }

        if (moreTitleView != null) {
            // Shows the group's current total size, as number and unit, inside the free_space
            // string.
            String[] results = SizeFormatter.formatSizeParts(item.result.totalSize);
            moreTitleView.setText(String.format(Locale.US, context.getResources().getString(R.string.free_space), results[0] + results[1]));
        }

        // The same drop is checked a second time to update the activity's totals and the group's
        // baselines after the views are filled.
        if (item.lastSize > 0) {
            long removedSize = item.lastSize - item.result.totalSize;
            if (removedSize > 0) {
                // Adds to a static running total held on SelmeVioActivity, so every bind that
                // sees a drop adds to it.
                SelmeVioActivity.cleanedSize += removedSize;
                String[] result = SizeFormatter.formatSizeParts(removedSize);
                String format = String.format(Locale.US, context.getResources().getString(R.string.junk_cleaned2), result[0] + result[1]);
                // The count is added only when a file-count baseline exists. Example: a
                // lastFileCount of 12 with 9 items now adds 3 to cleanedCount and sets the
                // baseline to 9.
                if (item.lastFileCount > 0 && item.result.items != null) {
                    int number = item.lastFileCount - item.result.items.size();
                    format = String.format(Locale.US, context.getResources().getString(R.string.string_n_file_delete), String.valueOf(number));
                    item.lastFileCount = item.result.items.size();
                    SelmeVioActivity.cleanedCount += number;
                }

                format = String.format(Locale.US, context.getResources().getString(R.string.junk_cleaned2), result[0] + result[1]);
                // Moving the baseline to the current total means the next bind counts only
                // deletions made after this one.
                item.lastSize = item.result.totalSize;

                // Sets the static flag on CommonBaseActivity whenever this bind recorded a drop.
                CommonBaseActivity.needRefresh = true;
            } else if (removedSize < 0) {
                // A group that grew moves the baseline up, so later deletions count from it.
                item.lastSize = item.result.totalSize;
                // The file-count baseline moves up together with the size baseline.
                item.lastFileCount = item.result.items.size();
            }
        } else {
            // The first bind with a result records both baselines, and the animation starts only
            // on later drops from them.
            item.lastSize = item.result.totalSize;
            if (item.result.items != null) {
                item.lastFileCount = item.result.items.size();
            }
        }
    }

    /**
     * A group marked not clickable swallows the click, and no event is reported for it.
     */
    @Override
    public void onClick(View view) {
        if (item != null && !item.clickable) {
            return;
        }
        if (listener != null) {
            // Reports the group's current total size as a string before passing the click on; a
            // group still scanning has no result yet and reports nothing.
            if (item.result != null) {
                StatsReporter.logEvent("Clean More", "Videos Clean", item.result.totalSize + "", null, null);
            }
            listener.onCardClick(item);
        }
    }
}
