/*
 * Renders a card that lists APK files from a scan: up to five rows of icon, name, size and date,
 * plus a more footer with the total size. When the total shrinks between binds, the card plays a
 * delete animation. Each bind compares the new result with the lastSize and lastFileCount stored
 * on the ApkItem. On a drop it plays a Lottie clip followed by a shrinking scale animation, adds
 * the difference to the cleaned totals in SelmeVioActivity, and then records the new baseline. The
 * static savedSize is shared by all instances and drives the saved label. Taps go to the inherited
 * listener unless the item is marked not clickable.
 */
package com.selmevio.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideTextHelper;
import com.android.commonlib.glidemodel.GlideUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.selmevio.activity.SelmeVioActivity;
import com.selmevio.utils.BigFilesHelper;
import com.selmevio.utils.DateFormatter;
import com.selmevio.model.ApkItem;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;

import java.util.Locale;

public final class SelmeVioItemHolder extends CleanCardHolder implements View.OnClickListener {

    private        View            view;
    private TextView title;
    private Context context;
    private View loadingView;

    private ApkItem data;
    private View moreView;
    private TextView moreTitle;

    private boolean debug = false;
    private LinearLayout parent;

    public SelmeVioItemHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
        this.view = itemView;
        title = itemView.findViewById(R.id.id_deeply_clean_item_title);
        loadingView = itemView.findViewById(R.id.dc_item_loading_progressbar);
        moreView = itemView.findViewById(R.id.id_deeply_clean_item_more);
        moreTitle = itemView.findViewById(R.id.id_deeply_clean_item_more_title);
        itemView.findViewById(R.id.id_deeply_clean_item_parent).setOnClickListener(this);
        title.setText(R.string.junk_apk);

        sizeView = itemView.findViewById(R.id.reduce_size_tv);
        parent = itemView.findViewById(R.id.id_deeply_clean_item_parent);
        parent.setOnClickListener(this);
        animationView = itemView.findViewById(R.id.animation_view);
        savedSizeView = itemView.findViewById(R.id.left_tv);
        // The overlay and the plus-size label start hidden. bind shows them only when the total
        // has dropped since the previous bind.
        animationView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);

        // Frames come from the asset folder named here. A repeat count of 0 plays the clip once,
        // so onAnimationEnd fires after a single run.
        animationView.setImageAssetsFolder("rubbish_uninstall_apk");
        animationView.setAnimation("rubbish_item_del_anim.json");
        animationView.setRepeatCount(0);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Hides the saved label while the clip plays. Either end path below shows it
                // again.
                savedSizeView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel skips the shrink step. It hides the overlay and the size label at once,
                // then shows the running saved total if savedSize is positive.
                super.onAnimationCancel(animation);
                if (animationView != null) {
                    animationView.setVisibility(View.GONE);
                }
                if (sizeView != null) {
                    sizeView.setVisibility(View.GONE);
                }
                if (savedSize > 0) {

                    savedSizeView.setVisibility(View.VISIBLE);
                    String[] sizeStrArr = SizeFormatter.formatSizeParts(savedSize);
                    String savedSizeStr = String.format(Locale.US, context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), sizeStrArr[0] + sizeStrArr[1]);
                    savedSizeView.setText(savedSizeStr);

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (debug)
                    Log.d("VoicesDCItemHolder", "refreshUI: onAnimationEnd");
                if (animationView != null) {
                    sizeView.setVisibility(View.GONE);
                    // After the clip ends, the overlay shrinks over 400 ms to 40% of its width and
                    // 8% of its height. The pivot sits at the left edge and at the parent's
                    // height, so the overlay collapses toward the bottom-left corner. A parent
                    // that has not been laid out yet falls back to a height of 403.
                    int measuredHeight = parent.getHeight();
                    if (measuredHeight <= 0) {
                        measuredHeight = 403;
                    }
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animationView, "scaleX", 1, 0.4f);
                    ObjectAnimator scalyYAnimator = ObjectAnimator.ofFloat(animationView, "scaleY", 1, 0.08f);
                    animationView.setPivotX(0);
                    animationView.setPivotY(measuredHeight);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleXAnimator, scalyYAnimator);
                    animatorSet.setDuration(400);
                    animatorSet.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Resets the scale to 1 so the next play starts at full size, then
                            // hides the overlay and shows the saved total formatted from
                            // savedSize.
                            animationView.animate().scaleX(1).start();
                            animationView.animate().scaleY(1).start();
                            animationView.setVisibility(View.GONE);
                            if (savedSize > 0) {
                                savedSizeView.setVisibility(View.VISIBLE);
                                String[] sizeStrArr = SizeFormatter.formatSizeParts(savedSize);
                                String savedSizeStr = String.format(Locale.US, context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), sizeStrArr[0] + sizeStrArr[1]);
                                savedSizeView.setText(savedSizeStr);
                            }
                        }
                    });
                    animatorSet.start();
                }


            }

        });

        // Sizes the overlay to the parent's height once the first layout pass gives a real value.
        // The listener removes itself so it runs once, using the newer removal method above API
        // level 16.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT > 16) {
                            parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        int measuredHeight = parent.getHeight();
                        ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
                        layoutParams.height = measuredHeight;

                        animationView.setLayoutParams(layoutParams);
                    }
                }
        );
    }

    /**
     * Five view ids in each column array, one per visible row. Index i in every array addresses
     * the same row, and bind loops over exactly these five.
     */
    private int[] iconIds   =
            new int[]{R.id.id_deeply_clean_item_content_icon1, R.id.id_deeply_clean_item_content_icon2,
                    R.id.id_deeply_clean_item_content_icon3, R.id.id_deeply_clean_item_content_icon4,
                    R.id.id_deeply_clean_item_content_icon5};

    private int[] questionIds =
            new int[]{R.id.id_deeply_clean_item_question1, R.id.id_deeply_clean_item_question2,
                    R.id.id_deeply_clean_item_question3, R.id.id_deeply_clean_item_question4,
                    R.id.id_deeply_clean_item_question5};

    private int[] cleanerIds =
            new int[]{R.id.id_deeply_clean_item_cleaner1, R.id.id_deeply_clean_item_cleaner2,
                    R.id.id_deeply_clean_item_cleaner3, R.id.id_deeply_clean_item_cleaner4,
                    R.id.id_deeply_clean_item_cleaner5};

    private int[] sizeIds   =
            new int[]{R.id.id_deeply_clean_item_size1, R.id.id_deeply_clean_item_size2,
                    R.id.id_deeply_clean_item_size3, R.id.id_deeply_clean_item_size4,
                    R.id.id_deeply_clean_item_size5};


    private int[] dateIds   =
            new int[]{R.id.id_deeply_clean_item_date1, R.id.id_deeply_clean_item_date2,
                    R.id.id_deeply_clean_item_date3, R.id.id_deeply_clean_item_date4,
                    R.id.id_deeply_clean_item_date5};


    /**
     * Formatted parts of the size drop, used for the plus text on sizeView.
     */
    private String[] savedSizeParts;
    /**
     * Static, so every holder reads the same value. bind and both animation end paths show it as
     * the saved text only when it is positive.
     */
    public static long savedSize;


    @Override
    public final void bind(Object object) {
        super.bind(object);
        if (object == null || !(object instanceof ApkItem)) {
            return;
        }
        this.data = (ApkItem) object;
        // With no result or an empty list, the card stays in its loading state, because the
        // loading view is hidden only after this check.
        if (data.result == null || data.result.items == null || data.result.items.size() <= 0) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        if (data != null && data.result != null && data.result.items != null) {
            // Items are sorted in place before the first five are shown, so the order
            // BigFilesHelper sets decides which files appear.
            BigFilesHelper.sort(data.result.items);
        }

        if (savedSize > 0 ) {
            String[] sizeStrArr = SizeFormatter.formatSizeParts(savedSize);
            savedSizeView.setVisibility(View.VISIBLE);
            String savedSizeStr = String.format(Locale.US, context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), sizeStrArr[0] + sizeStrArr[1]);
            savedSizeView.setText(savedSizeStr);
        }else{
            savedSizeView.setVisibility(View.GONE);
        }

        // A lower total means files were deleted since the last bind. For example, lastSize 1000
        // and totalSize 600 show a plus sign with 400 formatted by SizeFormatter and play the
        // clip. An equal or larger total plays nothing.
        if(data.lastSize > 0 &&(data.lastSize - data.result.totalSize)>0){
            //有清理动画
            // A delete animation still playing is cancelled first, because its cancel callback
            // hides the overlay and the label shown below.
            if(animationView.isAnimating()){
                animationView.cancelAnimation();
            }
            animationView.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);
            savedSizeParts = SizeFormatter.formatSizeParts(data.lastSize - data.result.totalSize);
            sizeView.setText("+" + savedSizeParts[0] + savedSizeParts[1]);
            // Same height fallback as the shrink step, for a parent that has not been measured
            // yet.
            int measuredHeight = parent.getHeight();
            if(measuredHeight <=0){
                measuredHeight = 403;
            }
            ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
            layoutParams.height = measuredHeight;
            animationView.setLayoutParams(layoutParams);
            animationView.playAnimation();
            if(sizeView.getVisibility() == View.VISIBLE){
                sizeView.animate().alpha(1f).setDuration(1000).start();
            }
        }



        // Always fills five rows. Rows past the item count are blanked, and items past the fifth
        // appear only through the more footer.
        int count = 5;//5屏展示，总数==5 或少 >5 或多
        for (int i = 0; i < count; i++) {

            ImageView icon = view.findViewById(iconIds[i]);
            ImageView question = view.findViewById(questionIds[i]);
            TextView cleaner = view.findViewById(cleanerIds[i]);
            TextView size = view.findViewById(sizeIds[i]);
            TextView date = view.findViewById(dateIds[i]);

            // The question icon is hidden in every row, whether the row is filled or empty.
            question.setVisibility(View.GONE);

            if (data.result.items.size() > i) {
                icon.setVisibility(View.VISIBLE);
                // A default icon is set first, so the row does not keep a previous file's icon
                // while the real one loads.
                icon.setImageResource(R.drawable.default_apk_icon);

                FileItem fileItem = data.result.items.get(i);
                String mainText = fileItem.packageName;
                String subText = fileItem.displayName;
                String filePath = fileItem.path;
                // A drawable already held by the FileItem wins. Otherwise a default is shown and
                // Glide replaces it: from the file path for type 101 entries that are not
                // installed, or from the package name for all others.
                Drawable apkDrawable = fileItem.getIcon();
                if (apkDrawable != null) {
                    icon.setImageDrawable(apkDrawable);
                } else {
                    icon.setImageResource(com.selritec.cache.R.drawable.default_apk_icon);

                    if (fileItem.type == 101 && !fileItem.installed) {
                        if (fileItem.getIcon() != null) {
                            icon.setImageDrawable(fileItem.getIcon());
                        } else {
                            if (context != null && GlideUtils.canLoad(context)
                                    && icon != null
                                    && !TextUtils.isEmpty(fileItem.packageName)
                                    && !TextUtils.isEmpty(fileItem.path)) {

                                Glide.with(context)
                                        .from(GlideModel.class)
                                        .load(new GlideModel(fileItem.packageName, false, fileItem.path))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(icon);
                            }
                        }
                    } else {


                        // This load also needs the inherited dataModel to be non-null. The target
                        // sets the drawable directly on the icon.
                        if (dataModel != null && context != null && GlideUtils.canLoad(context)
                                && icon != null
                                && !TextUtils.isEmpty(fileItem.packageName)) {
                            Glide.with(context)
                                    .from(GlideModel.class)
                                    .load(new GlideModel(fileItem.packageName))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new ImageViewTarget<GlideDrawable>(icon) {
                                        @Override
                                        protected final void setResource(GlideDrawable drawable) {
                                            icon.setImageDrawable(drawable);
                                        }
                                    });
                        }

                    }
                }

                // Same label order as the app rows: displayName, then the package label from
                // GlideTextHelper, then the package name. The label is skipped when dataModel is
                // null.
                if (dataModel != null && cleaner != null) {
                    if (TextUtils.isEmpty(subText)
                            && TextUtils.isEmpty(GlideTextHelper.getLabel(mainText))) {
                        cleaner.setText(mainText);
                    } else if (TextUtils.isEmpty(subText)) {
                        cleaner.setText(GlideTextHelper.getLabel(mainText));
                    } else {
                        cleaner.setText(subText);
                    }
                }

                // Size is formatted with false as the second argument, and the date comes from the
                // file's modifiedTime.
                size.setText(SizeFormatter.formatSize(data.result.items.get(i).size, false));
                date.setText(DateFormatter.formatDate(data.result.items.get(i).modifiedTime));
            } else {
                // Unused rows keep their space through an INVISIBLE icon but lose all text, so
                // fewer than five files leave blank rows.
                icon.setVisibility(View.INVISIBLE);
                question.setVisibility(View.GONE);
                cleaner.setText("");
                date.setText("");
                size.setText("");
            }
            // Clears the name background on every row, filled or empty.
            cleaner.setBackground(null);
        }

        if (moreView != null) {
            // The footer appears only when there are more files than the five rows can show.
            if (data.result.items.size() > 5) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
        }

        if (moreTitle != null) {
            // The footer text shows the full totalSize, which includes files beyond the first
            // five.
            String[] sizeStrArr = SizeFormatter.formatSizeParts(data.result.totalSize);
            moreTitle.setText(String.format(Locale.US, context.getResources().getString(R.string.free_space), sizeStrArr[0] + sizeStrArr[1]));
        }

        // A positive lastSize means a baseline was recorded by an earlier bind; the first bind
        // only records it below. A rebind without a drop returns early; growth moves the baseline
        // up, so a later drop counts from it.
        if (data.lastSize > 0) {
            // A drop adds the difference to the activity's cleanedSize, and may add to its file
            // count, before both baselines move down to the new result.
            if ((data.lastSize - data.result.totalSize) > 0) {
                //清理动画，
                SelmeVioActivity.cleanedSize += data.lastSize - data.result.totalSize;

                //下面这个不知道用来干嘛的
                String[] parts = SizeFormatter.formatSizeParts(data.lastSize - data.result.totalSize);
                String format = String.format(Locale.US, context.getResources().getString(R.string.junk_cleaned2), parts[0] + parts[1]);

                // The file count changes only when a count baseline exists. A zero lastFileCount
                // leaves cleanedCount unchanged for this drop.
                if(data.lastFileCount>0){
                    if(data.result.items != null){
                        // Files removed since the last bind. For example, lastFileCount 8 with 5 files
                        // now gives 3, which is added to the activity total.
                        int deleteCount = data.lastFileCount - data.result.items.size();
                        SelmeVioActivity.cleanedCount += deleteCount;
                        format = String.format(Locale.US, context.getResources().getString(R.string.string_n_file_delete), String.valueOf(deleteCount));
                        data.lastFileCount = data.result.items.size();
                    }
                }
                format = String.format(Locale.US, context.getResources().getString(R.string.junk_cleaned2), parts[0] + parts[1]);
                data.lastSize = data.result.totalSize;
                // Raises the shared needRefresh flag on CommonBaseActivity after every drop.
                CommonBaseActivity.needRefresh = true;
            } else if ((data.lastSize - data.result.totalSize) < 0) {
                data.lastSize = data.result.totalSize;
                if(data.result.items != null)
                    data.lastFileCount = data.result.items.size();
            }
            // Also taken when the totals are equal, which leaves both baselines and the activity
            // totals unchanged.
            return;
        }
        // Reached only while lastSize is not positive. A totalSize of 0 stored here leaves
        // lastSize at 0, so the next bind also lands here and cannot animate.
        data.lastSize = data.result.totalSize;
        if(data.result.items != null)
            data.lastFileCount = data.result.items.size();

    }



    @Override
    public final void onClick(View view) {
        // Taps do nothing while the item's clickable flag is false.
        if(data!= null && !data.clickable){
            return;
        }
        if (this.listener != null) {
            // A card still scanning has no result yet; its tap is passed on without the event.
            if (data.result != null) {
                // Logs the current total size as the event label before handing the item to the
                // listener.
                StatsReporter.logEvent("Clean More", "APK Clean","" + data.result.totalSize, null, null);
            }
            listener.onCardClick(this.data);
        }
    }

}
