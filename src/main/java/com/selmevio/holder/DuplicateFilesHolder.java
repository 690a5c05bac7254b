/*
 * Fills a card with up to five file groups from a CleanItemModel and plays a delete animation when
 * the result's total size has fallen since the last bind. The constructor finds the views, loads
 * the Lottie asset, attaches the animation listener and, once, sizes the animation view to the
 * card's height. Each bind sorts the groups, fills the five row slots, shows the shared static
 * savedSize, and writes lastSize and lastFileCount back into the model as the baseline for the
 * next bind. A click passes the model to the card listener and logs a stats event.
 */
package com.selmevio.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.bumptech.glide.Glide;
import com.selmevio.utils.BigFilesHelper;
import com.selmevio.utils.FileIconResolver;
import com.selmevio.utils.RoundedCornerTransform;
import com.selmevio.model.CleanItemModel;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.file.util.CategoryMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DuplicateFilesHolder extends CleanCardHolder implements View.OnClickListener {
    /**
     * Holds the size and unit parts of the last drop in size, shown with a leading "+" on
     * sizeView.
     */
    private String[] sizeParts;
    /**
     * The seven id arrays run in parallel: index i in each names one view of row slot i, and bind
     * walks them all by iconIds.length, so they must keep the same length.
     */
    private int[] iconIds = {R.id.id_deeply_clean_item_content_icon1, R.id.id_deeply_clean_item_content_icon2, R
            .id.id_deeply_clean_item_content_icon3, R.id.id_deeply_clean_item_content_icon4, R.id
            .id_deeply_clean_item_content_icon5};
    private int[] questionIds = {R.id.id_deeply_clean_item_question1, R.id.id_deeply_clean_item_question2, R.id
            .id_deeply_clean_item_question3, R.id.id_deeply_clean_item_question4, R.id
            .id_deeply_clean_item_question5};
    private int[] cleanerIds = {R.id.id_deeply_clean_item_cleaner1, R.id
            .id_deeply_clean_item_cleaner2, R.id.id_deeply_clean_item_cleaner3, R.id
            .id_deeply_clean_item_cleaner4, R.id.id_deeply_clean_item_cleaner5};
    private int[] sizeIds = {R.id.id_deeply_clean_item_size1, R.id.id_deeply_clean_item_size2, R.id
            .id_deeply_clean_item_size3, R.id.id_deeply_clean_item_size4, R.id.id_deeply_clean_item_size5};
    private int[] dateIds = {R.id.id_deeply_clean_item_date1, R.id.id_deeply_clean_item_date2, R.id
            .id_deeply_clean_item_date3, R.id.id_deeply_clean_item_date4, R.id.id_deeply_clean_item_date5};
    private int[] countIds = {R.id.id_deeply_clean_item_count1, R.id.id_deeply_clean_item_count2, R.id
            .id_deeply_clean_item_count3, R.id.id_deeply_clean_item_count4, R.id.id_deeply_clean_item_count5};
    private int[] fileIds = {R.id.id_deeply_clean_item_file1, R.id.id_deeply_clean_item_file2, R.id
            .id_deeply_clean_item_file3, R.id.id_deeply_clean_item_file4, R.id.id_deeply_clean_item_file5};
    private LinearLayout parentLayout;
    private TextView titleText;
    private View loadingProgressBar;
    private View moreView;
    private TextView moreTitleText;
    private Context context;
    private CleanItemModel item;
    private List<FileItem> children = new ArrayList<>();
    private View rootView;
    private boolean debugEnabled = false;
    /**
     * Static, so every instance shares one value; when it is above zero, bind and the end and
     * cancel handlers of the delete animation format it into savedSizeView.
     */
    public static long savedSize;

    public DuplicateFilesHolder(Context context, View rootView) {
        super(context, rootView);
        this.context = context;
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.id_deeply_clean_item_title);
        loadingProgressBar = rootView.findViewById(R.id.dc_item_loading_progressbar);
        moreView = rootView.findViewById(R.id.id_deeply_clean_item_more);
        moreTitleText = rootView.findViewById(R.id.id_deeply_clean_item_more_title);
        parentLayout = rootView.findViewById(R.id.id_deeply_clean_item_parent);
        parentLayout.setOnClickListener(this);
        titleText.setText(R.string.string_low_resolution_images);
        animationView = rootView.findViewById(R.id.animation_view);
        sizeView = rootView.findViewById(R.id.reduce_size_tv);

        // The delete animation plays once (repeat count 0) and starts hidden along with sizeView;
        // bind reveals both only after it sees a size drop.
        animationView.setImageAssetsFolder("rubbish_del_img");
        animationView.setAnimation("rubbish_item_del_anim.json");
        animationView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        animationView.setRepeatCount(0);
        savedSizeView = rootView.findViewById(R.id.left_tv);

        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The saved-size text is hidden while the animation runs; the end and cancel
                // handlers show it again when savedSize is positive.
                savedSizeView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel skips the shrink step below and goes straight to the final state:
                // overlay and size text hidden, saved size shown if any.
                super.onAnimationCancel(animation);
                if (animationView != null) {
                    animationView.setVisibility(View.GONE);
                }
                if (sizeView != null) {
                    sizeView.setVisibility(View.GONE);
                }
                if (savedSize > 0) {
                    savedSizeView.setVisibility(View.VISIBLE);
                    // The number and unit parts are joined with no space and passed into the
                    // saved-size format string.
                    String[] saveSize = SizeFormatter.formatSizeParts(savedSize);
                    String savedSizeText = String.format(Locale.US, DuplicateFilesHolder.this.context.getString(com
                            .selritec.cache.R.string.dp_rubbish_saved_size), saveSize[0] + saveSize[1]);
                    savedSizeView.setText(savedSizeText);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (debugEnabled) {
                    Log.d("LriDCItemHolder", "refreshUI: onAnimationEnd");
                }
                if (animationView != null) {
                    sizeView.setVisibility(View.GONE);
                    // An unmeasured parent reports 0, so 463 px stands in for the height; with the
                    // pivot at (0, height), scaling X to 0.4 and Y to 0.08 over 400 ms collapses
                    // the overlay toward its bottom-left corner.
                    int height = parentLayout.getHeight();
                    if (height <= 0) {
                        height = 463;
                    }

                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(animationView, "scaleX", 1f,
                            0.4f);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(animationView, "scaleY", 1f,
                            0.08f);
                    animationView.setPivotX(0);
                    animationView.setPivotY(height);
                    AnimatorSet s = new AnimatorSet();
                    s.playTogether(animator1, animator2);
                    s.setDuration(400);
                    s.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Scale goes back to 1 before the view is hidden, so the next
                            // playAnimation starts at full size.
                            animationView.animate().scaleX(1f).start();
                            animationView.animate().scaleY(1f).start();

                            animationView.setVisibility(View.GONE);
                            if (savedSize > 0) {
                                savedSizeView.setVisibility(View.VISIBLE);
                                String[] saveSize = SizeFormatter.formatSizeParts(savedSize);
                                String savedSizeText = String.format(Locale.US, DuplicateFilesHolder
                                        .this.context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size),
                                        saveSize[0] + saveSize[1]);
                                savedSizeView.setText(savedSizeText);
                            }
                        }
                    });
                    s.start();
                }
            }

        });

        // A one-shot listener that removes itself on the first layout pass and then makes the
        // animation overlay as tall as the card. removeOnGlobalLayoutListener only exists from API
        // 16, so the older removal method is used on API 16 and below.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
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
    public final void bind(Object data) {
        super.bind(data);
        // Null data or any other type leaves every view unchanged.
        if (data == null || !(data instanceof CleanItemModel)) {
            return;
        }
        item = (CleanItemModel) data;
        // The listener is taken before the empty-result check, so a card with no groups still
        // forwards clicks while its loading bar stays as it was.
        listener = item.clickListener;
        if (item.result == null || item.result.items.size() <= 0) {
            return;
        }
        loadingProgressBar.setVisibility(View.GONE);
        if (null != item && null != item.result && item.result.items != null) {
            // The groups are sorted before the slots are filled, so row i shows the i-th group in
            // BigFilesHelper's order.
            BigFilesHelper.sort(item.result.items);
        }
        parentLayout.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);

        if (savedSize > 0) {
            String[] saveSize = SizeFormatter.formatSizeParts(savedSize);
            savedSizeView.setVisibility(View.VISIBLE);
            String savedSizeText = String.format(Locale.US, context.getString(com.selritec.cache.R.string
                    .dp_rubbish_saved_size), saveSize[0] + saveSize[1]);
            savedSizeView.setText(savedSizeText);
        } else {
            savedSizeView.setVisibility(View.GONE);
        }
        // lastSize is the total from the previous bind. For example, lastSize 50 MB against a
        // current total of 30 MB gives diff 20 MB: sizeView shows "+" plus the formatted 20 MB and
        // the overlay plays, sized to the card.
        if (item.lastSize > 0) {
            long diff = item.lastSize - item.result.totalSize;
            if (diff > 0) {
                animationView.setVisibility(View.VISIBLE);
                sizeView.setVisibility(View.VISIBLE);
                sizeParts = SizeFormatter.formatSizeParts(diff);
                sizeView.setText("+" + sizeParts[0] + sizeParts[1]);
                if (animationView.isAnimating()) {
                    animationView.cancelAnimation();
                }
                // Falls back to 403 px when the card has not been measured yet.
                int height = parentLayout.getHeight();
                if (height <= 0) {
                    height = 403;
                }
                ViewGroup.LayoutParams params = animationView.getLayoutParams();
                params.height = height;
                animationView.setLayoutParams(params);
                animationView.playAnimation();
                if (sizeView.getVisibility() == View.VISIBLE) {
                    sizeView.animate().alpha(1.0f).setDuration(1000).start();
                }
            }
        }
        // Fills the five fixed slots. With 3 groups, slots 0 to 2 are shown and slots 3 and 4
        // become INVISIBLE, which keeps their space in the layout.
        int count = iconIds.length;
        for (int i = 0; i < count; i++) {
            ImageView iconView = rootView.findViewById(iconIds[i]);
            View fileView = rootView.findViewById(fileIds[i]);
            ImageView questionView = rootView.findViewById(questionIds[i]);
            TextView pathView = rootView.findViewById(cleanerIds[i]);
            TextView sizeView = rootView.findViewById(sizeIds[i]);
            TextView dateView = rootView.findViewById(dateIds[i]);
            rootView.findViewById(countIds[i]);
            questionView.setVisibility(View.GONE);
            if (item.result.items.size() > i) {
                fileView.setVisibility(View.VISIBLE);
                iconView.setBackgroundColor(context.getResources().getColor(R.color.applock_search_hint));
                // The icon comes from the first child of each group, so every shown group must
                // have at least one child.
                FileItem file = item.result.items.get(i).children.get(0);
                String type = CategoryMapper.getFileType(file.path);
                // Image files load their own picture with 4 dp rounded corners and a photo
                // placeholder; any other type gets the icon resource FileIconResolver maps to its
                // type.
                if (CategoryMapper.isImage(type) && context != null && iconView != null) {
                    RoundedCornerTransform cornerTransform = new RoundedCornerTransform(context, DensityUtils
                            .dp2px(context, 4));
                    cornerTransform.init();
                    Glide.with(context).load(file.path).centerCrop().placeholder(R.drawable
                            .ic_dc_file_photo).transform(cornerTransform).into(iconView);

                } else {
                    int resourceId = FileIconResolver.getIconRes(type);
                    Glide.with(context).load(Integer.valueOf(resourceId)).into(iconView);

                }
                pathView.setText("/" + item.result.items.get(i).name + "/");

                List<FileItem> itemList = item.result.items.get(i).children;
                if (itemList != null) {
                    // sizeView holds the group's child count and dateView the summed size of its
                    // children, e.g. children of 2 MB and 3 MB show a count of 2 and a formatted 5
                    // MB.
                    sizeView.setText(String.format(Locale.US, "%1$s %2$s", itemList.size(),
                            context.getResources().getString(R.string.rubbish_clean_advice_no_picture_content)));
                    long totalSize = 0;
                    // Inside this loop the variable shadows the item field.
                    for (FileItem item : itemList) {
                        totalSize += item.size;
                    }
                    String size = SizeFormatter.formatSize(totalSize, false);
                    dateView.setText(size);
                }


            } else {
                fileView.setVisibility(View.INVISIBLE);
            }

            pathView.setBackground(null);
        }
        if (moreView != null) {
            // The "more" row appears only when there are more groups than the five slots.
            if (item.result.items.size() > 5) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);

            }
        }
        if (moreTitleText != null) {
            // Shows the current total of all groups in the free_space string.
            String[] sizes = SizeFormatter.formatSizeParts(item.result.totalSize);
            String recoverSizeText = String.format(Locale.US, context.getResources().getString(R.string
                    .free_space), sizes[0] + sizes[1]);
            moreTitleText.setText(recoverSizeText);
        }
        // Runs after the rows are filled and, when a drop is seen, moves the baseline to the
        // current state: lastFileCount becomes the file count summed over all groups, e.g. 12
        // before and 9 now gives 9.
        if (item.lastSize > 0) {
            long diff = item.lastSize - item.result.totalSize;
            if (diff > 0) {
                String[] sizes = SizeFormatter.formatSizeParts(diff);
                String title = String.format(Locale.US, context.getResources().getString(R.string.junk_cleaned2),
                        sizes[0] + sizes[1]);
                if (item.lastFileCount > 0 && item.result.items != null) {
                    int fileCount = 0;
                    for (FileItem f : item.result.items) {
                        if (f.children != null) {
                            fileCount += f.children.size();
                        }
                    }

                    int deleteCount = item.lastFileCount - fileCount;
                    String text = String.format(Locale.US, context.getResources().getString(R.string
                            .string_n_file_delete), String.valueOf(deleteCount));

                    item.lastFileCount = fileCount;
                }
                String.format(Locale.US, context.getResources()
                        .getString(R.string.junk_cleaned2), sizes[0] + sizes[1]);
                // With the baseline at the current total, a later bind of the same result sees
                // diff 0 and does not animate again; needRefresh is also set.
                item.lastSize = item.result.totalSize;
                CommonBaseActivity.needRefresh = true;
            } else if (diff < 0) {
                // A group total that grew moves the size baseline up, so a later shrink counts
                // from it.
                item.lastSize = item.result.totalSize;
            }
            // Once a baseline exists, lastFileCount is only updated when the total has dropped.
            return;
        }
        // First bind (lastSize 0): records the total and the file count as the baseline without
        // animating, e.g. groups of 3 and 4 children give lastFileCount 7.
        item.lastSize = item.result.totalSize;
        if (item.result.items != null) {
            int fileCount = 0;
            for (FileItem f : item.result.items) {
                if (f.children != null) {
                    fileCount += f.children.size();
                }
            }
            item.lastFileCount = fileCount;
        }

    }


    @Override
    public final void onClick(View view) {
        if (context == null) {
            return;
        }
        // A model marked not clickable swallows the click; with no model stored, the check is
        // skipped.
        if (item != null && !item.clickable) {
            return;
        }
        if (listener != null) {
            listener.onCardClick(item);
            if (null != item.result) {
                // Logs the total size, as a string, under the Duplicate Files label, and only when
                // a result is present.
                StatsReporter.logEvent("Clean More", "Duplicate Files", item.result.totalSize +
                        "", null, null);
            }
        }
    }

}
