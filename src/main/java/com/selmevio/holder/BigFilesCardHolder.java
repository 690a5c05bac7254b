/*
 * Fills the big-files card from a BigFilesModel. Until the result has items, the loading view
 * stays. Then the list is sorted, the first five entries fill five fixed rows, a "more" view
 * appears when there are over five, and a title shows the total size. The model keeps lastSize and
 * lastFileCount between binds. When a bind sees the total drop, the card plays a Lottie deletion
 * overlay with a "+size" label, adds the drop to the activity's cleaned totals and flags a
 * refresh. The overlay's end shrinks it toward its bottom-left corner and reveals the saved-size
 * label built from the static savedSize.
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
import com.android.commonlib.utils.SizeFormatter;
import com.bumptech.glide.Glide;
import com.selmevio.activity.SelmeVioActivity;
import com.selmevio.model.BigFilesModel;
import com.selmevio.utils.BigFilesHelper;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.FileIconResolver;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.file.util.CategoryMapper;

import java.util.Locale;

/**
 * Holder for big files card.
 */
public final class BigFilesCardHolder extends CleanCardHolder implements View.OnClickListener {

    /**
     * Gates the debug log line in the overlay's end callback.
     */
    private boolean debugLog = false;
    private BigFilesModel model;
    private Context context;
    private View itemView;
    private View loadingView;
    private TextView titleView;
    private View moreView;
    private TextView moreTitleView;
    /**
     * Five parallel id arrays: index i in each picks the views of row i, so each must keep five
     * entries for the loop in bind.
     */
    private int[] iconIds = new int[]{R.id.id_deeply_clean_item_content_icon1, R.id.id_deeply_clean_item_content_icon2,
            R.id.id_deeply_clean_item_content_icon3, R.id.id_deeply_clean_item_content_icon4,
            R.id.id_deeply_clean_item_content_icon5};
    private int[] questionIds = new int[]{R.id.id_deeply_clean_item_question1, R.id.id_deeply_clean_item_question2,
            R.id.id_deeply_clean_item_question3, R.id.id_deeply_clean_item_question4,
            R.id.id_deeply_clean_item_question5};
    private int[] cleanerIds = new int[]{R.id.id_deeply_clean_item_cleaner1, R.id.id_deeply_clean_item_cleaner2,
            R.id.id_deeply_clean_item_cleaner3, R.id.id_deeply_clean_item_cleaner4,
            R.id.id_deeply_clean_item_cleaner5};
    private int[] sizeIds = new int[]{R.id.id_deeply_clean_item_size1, R.id.id_deeply_clean_item_size2,
            R.id.id_deeply_clean_item_size3, R.id.id_deeply_clean_item_size4,
            R.id.id_deeply_clean_item_size5};
    private int[] dateIds = new int[]{R.id.id_deeply_clean_item_date1, R.id.id_deeply_clean_item_date2,
            R.id.id_deeply_clean_item_date3, R.id.id_deeply_clean_item_date4,
            R.id.id_deeply_clean_item_date5};
    /**
     * Parts of the drop size; the first two are joined for the "+" label.
     */
    private String[] sizeParts;

    private LinearLayout parentLayout;
    /**
     * Static, so all instances share one value; the saved-size label is shown only while it is
     * above zero.
     */
    public static long savedSize;

    public BigFilesCardHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
        this.itemView = itemView;
        titleView = itemView.findViewById(R.id.id_deeply_clean_item_title);
        loadingView = itemView.findViewById(R.id.dc_item_loading_progressbar);
        moreView = itemView.findViewById(R.id.id_deeply_clean_item_more);
        moreTitleView = itemView.findViewById(R.id.id_deeply_clean_item_more_title);
        itemView.findViewById(R.id.id_deeply_clean_item_parent).setOnClickListener(this);
        // The title text is set once here; bind never changes it.
        titleView.setText(R.string.large_files_card_title);
        sizeView = itemView.findViewById(R.id.reduce_size_tv);

        parentLayout = itemView.findViewById(R.id.id_deeply_clean_item_parent);
        parentLayout.setOnClickListener(this);

        savedSizeView = itemView.findViewById(R.id.left_tv);
        animationView = itemView.findViewById(R.id.animation_view);
        // The overlay loads its JSON and images from assets and stays hidden until bind sees a
        // drop.
        animationView.setImageAssetsFolder("rubbish_del_big_file");
        animationView.setAnimation("rubbish_item_del_anim.json");
        animationView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        // Plays once, so the end callback below runs after each play.
        animationView.setRepeatCount(0);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Hides the saved label while the overlay plays so the two do not overlap.
                savedSizeView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled play skips the shrink and jumps to the end look: overlay and "+"
                // label hidden, saved label shown when savedSize is above zero.
                super.onAnimationCancel(animation);
                if (null != animationView) {
                    animationView.setVisibility(View.GONE);
                }

                if (null != sizeView) {
                    sizeView.setVisibility(View.GONE);
                }

                if (savedSize > 0) {
                    savedSizeView.setVisibility(View.VISIBLE);
                    String[] parts = SizeFormatter.formatSizeParts(savedSize);
                    String syzeStr = String.format(Locale.US,
                            context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), parts[0] + parts[1]);
                    savedSizeView.setText(syzeStr);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (debugLog)
                    Log.d("BigFilesDCItemHolder", "refreshUI: onAnimationEnd");
                //开始移动动画
                if (null != animationView) {
                    // Shrinks the overlay to 40% width and 8% height over 400 ms, pivoted at its
                    // bottom-left corner so it collapses toward that corner.
                    sizeView.setVisibility(View.GONE);
                    int height = parentLayout.getHeight();
                    if (height <= 0) {
                        // Used as the pivot height when the parent has not been laid out yet.
                        height = 463;
                    }
                    ObjectAnimator ad1 = ObjectAnimator.ofFloat(animationView, "scaleX", 1.0f, 0.4f);
                    ObjectAnimator ad2 = ObjectAnimator.ofFloat(animationView, "scaleY", 1.0f, 0.08f);
                    animationView.setPivotX(0);
                    animationView.setPivotY(height);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ad1, ad2);
                    set.setDuration(400);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Scale is animated back to 1 and the view hidden, so the next play
                            // starts at full size.
                            animationView.animate().scaleX(1).start();
                            animationView.animate().scaleY(1).start();
                            animationView.setVisibility(View.GONE);
                            // As in the cancel path, the saved label appears only when savedSize
                            // is above zero.
                            if (savedSize > 0) {
                                savedSizeView.setVisibility(View.VISIBLE);
                                String[] parts = SizeFormatter.formatSizeParts(savedSize);
                                String syzeStr = String.format(Locale.US,
                                        context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), parts[0] + parts[1]);
                                savedSizeView.setText(syzeStr);
                            }
                        }
                    });
                    set.start();
                }
            }
        });

        // One-shot: once the parent is first laid out, the overlay is sized to its height and the
        // listener removes itself.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT > 16) {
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
    public void bind(Object obj) {
        // The base bind stores the card model and listener when obj is a CardModel.
        super.bind(obj);

        if (null != obj && obj instanceof BigFilesModel) {
            model = (BigFilesModel) obj;
        } else {
            return;
        }

        // The model's own listener is what taps use from here on.
        listener = model.clickListener;

        //update ui
        if (model.result != null && model.result.items != null && model.result.items.size() > 0) {
            // Reached only when the result has at least one item. Otherwise the loading view and
            // any rows from an earlier bind stay, and no baseline is recorded.
            loadingView.setVisibility(View.GONE);

            if (model != null && model.result != null && model.result.items != null) {
                // Sorted in place before the rows are filled, so row order follows the helper's
                // order.
                BigFilesHelper.sort(model.result.items);
            }

            parentLayout.setVisibility(View.VISIBLE);

            // Each bind with items first resets the overlay and "+" label; only a drop below turns
            // them back on.
            animationView.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);
            // The saved label reflects the shared savedSize on each bind, whether or not this card
            // saw a drop.
            if (savedSize > 0) {
                String[] parts = SizeFormatter.formatSizeParts(savedSize);
                savedSizeView.setVisibility(View.VISIBLE);
                String syzeStr = String.format(Locale.US,
                        context.getString(R.string.dp_rubbish_saved_size), parts[0] + parts[1]);
                savedSizeView.setText(syzeStr);
            } else {
                savedSizeView.setVisibility(View.GONE);
            }
            // lastSize is the size recorded by an earlier bind. This block must run before
            // the baseline is reset further down, or the difference would be zero. E.g. 800 MB
            // before and 500 MB now shows +300 MB and starts the deletion animation.
            if (model.lastSize > 0 && (model.lastSize - model.result.totalSize > 0)) {
                // A delete animation still playing is cancelled first, because its cancel callback
                // hides the overlay and the label shown below.
                if (animationView.isAnimating()){
                    animationView.cancelAnimation();
                }
                animationView.setVisibility(View.VISIBLE);

                long res = model.lastSize - model.result.totalSize;
                sizeView.setVisibility(View.VISIBLE);
                sizeParts = SizeFormatter.formatSizeParts(res);
                sizeView.setText("+" + sizeParts[0] + sizeParts[1]);

                // The overlay is resized to the parent before playing; a height of 403 is used
                // when the parent has none yet.
                int height = parentLayout.getHeight();
                if (height <= 0) {
                    height = 403;
                }
                ViewGroup.LayoutParams params = animationView.getLayoutParams();
                params.height = height;
                animationView.setLayoutParams(params);
                // This play ends in the shrink set up in the constructor, or in its cancel path if
                // a later drop interrupts it.
                animationView.playAnimation();

                if (sizeView.getVisibility() == View.VISIBLE) {
                    // The label fades to full opacity over one second.
                    sizeView.animate().alpha(1.0f).setDuration(1000).start();
                }
            }

            // Row i shows item i. Rows past the end of the list are blanked, with the icon
            // INVISIBLE so it keeps its space. Three items, for example, fill rows 0 to 2 and
            // blank rows 3 and 4.
            for (int i = 0; i < 5; i++) {
                ImageView imageView = itemView.findViewById(iconIds[i]);
                ImageView questionView = itemView.findViewById(questionIds[i]);
                TextView cleanerTv = itemView.findViewById(cleanerIds[i]);
                TextView sizeTv = itemView.findViewById(sizeIds[i]);
                TextView dateTv = itemView.findViewById(dateIds[i]);

                questionView.setVisibility(View.GONE);
                if (model.result.items.size() > i) {
                    imageView.setVisibility(View.VISIBLE);
                    FileItem fileItem = model.result.items.get(i);
                    // The icon resource is chosen from the file type of the path and loaded as a
                    // resource id through Glide.
                    int drawable = FileIconResolver.getIconRes(CategoryMapper.getFileType(fileItem.path));
                    Glide.with(context).load(Integer.valueOf(drawable)).into(imageView);

                    cleanerTv.setText(fileItem.name);
                    sizeTv.setText(SizeFormatter.formatSize(fileItem.size, false));
                    dateTv.setText(DateFormatter.formatDate(fileItem.modifiedTime));
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    questionView.setVisibility(View.GONE);
                    cleanerTv.setText("");
                    dateTv.setText("");
                    sizeTv.setText("");
                }
                // Each row's name background is cleared on every bind with items.
                cleanerTv.setBackground(null);
            }

            if (moreView != null) {
                // Visible only when some items do not fit in the five rows, for example seven
                // items.
                if (model.result.items.size() > 5) {
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.GONE);
                }
            }

            if (moreTitleView != null) {
                // The title shows the result's total size, joined from its first two formatted
                // parts.
                String[] parts = SizeFormatter.formatSizeParts(model.result.totalSize);
                String syzeStr = String.format(Locale.US,
                        context.getResources().getString(R.string.free_space), parts[0] + parts[1]);
                moreTitleView.setText(syzeStr);
            }

            // The first bind with data records the size and count baseline. A later drop is added
            // to the activity's totals, lowers the baseline and requests a refresh. Growth moves
            // the baseline up, so a later drop counts from it; no change leaves it.
            if (model.lastSize > 0) {
                // A baseline of 800 MB and a total of 500 MB give 300 MB, which is added to
                // cleanedSize. The baseline then becomes 500 MB, so the same drop is not counted
                // twice.
                long cleaned = model.lastSize - model.result.totalSize;
                if (cleaned > 0) {
                    SelmeVioActivity.cleanedSize += cleaned;
                    String[] parts = SizeFormatter.formatSizeParts(cleaned);
                    String syzeStr = String.format(Locale.US,
                            context.getResources().getString(R.string.junk_cleaned2), parts[0] + parts[1]);

                    if (model.lastFileCount > 0 && model.result.items != null) {
                        // The count difference is added only when a count baseline exists: 12
                        // files before and 9 now add 3, and the baseline moves to 9.
                        int cleanedCount = model.lastFileCount - model.result.items.size();
                        SelmeVioActivity.cleanedCount += cleanedCount;
                        syzeStr = String.format(Locale.US,
                                context.getResources().getString(R.string.string_n_file_delete), String.valueOf(cleanedCount));

                        model.lastFileCount = model.result.items.size();
                    }

                    syzeStr = String.format(Locale.US,
                            context.getResources().getString(R.string.junk_cleaned2), parts[0] + parts[1]);

                    model.lastSize = model.result.totalSize;

                    // Tells the base activity that a refresh is needed.
                    CommonBaseActivity.needRefresh = true;
                } else if (cleaned < 0) {
                    model.lastSize = model.result.totalSize;
                    if (model.result.items != null) {
                        model.lastFileCount = model.result.items.size();
                    }
                }
                // Returning here keeps the first-bind code below from overwriting the baselines.
                return;
            }

            // Runs while lastSize is 0, so this bind only records the baseline and plays nothing.
            // A total of 0 keeps lastSize at 0, and the next bind is treated as the first again.
            model.lastSize = model.result.totalSize;
            if (model.result.items != null) {
                model.lastFileCount = model.result.items.size();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored without a context or while the model is marked not clickable.
        if (context == null) {
            return;
        }
        if (null != model) {
            if (!model.clickable) {
                return;
            }
        }

        //clean all items
        if (null != listener) {
            // A card still scanning has no result yet; its tap is passed on without the event.
            if (model.result != null) {
                StatsReporter.logEvent("Clean More", "Big Files", model.result.totalSize + "", null, null);
            }
            // The listener receives the model whether or not a result is present.
            listener.onCardClick(model);
        }
    }
}
