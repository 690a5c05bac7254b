/*
 * Binds a DuplicateFilesItem to a cleaning card with up to five rows, filled from the model's
 * groups after BigFilesHelper sorts them. Each bind compares the result's total size with the
 * baseline stored on the model. When the size has dropped, a Lottie delete animation plays over
 * the rows with the freed amount, then collapses toward the card's lower-left corner and gives way
 * to a label for the static savedSize. The same drop is added to SelmeVioActivity's static cleaned
 * totals, and the baseline is moved. The comparison therefore depends on the same model object
 * being bound again. A click passes the model to the card listener and logs a stats event.
 */
package com.selmevio.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.bumptech.glide.Glide;
import com.selmevio.activity.SelmeVioActivity;
import com.selmevio.model.DuplicateFilesItem;
import com.selmevio.utils.BigFilesHelper;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.FileIconResolver;
import com.selmevio.utils.RoundedCornerTransform;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.file.util.CategoryMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DuplicateFilesViewHolder extends CleanCardHolder implements View.OnClickListener {
    /**
     * Shared by every instance and by the animation callbacks. When it is positive, bind and the
     * cancel and end callbacks show it on savedSizeView; the shown code only reads it.
     */
    public static long savedSize = 0;
    private Context context;
    private LinearLayout contentLayout;
    private DuplicateFilesItem model;
    /**
     * The five row slots are indexed in step across iconIds, questionIds, cleanerIds, sizeIds,
     * dateIds and countIds, so slot i of every array belongs to row i, which bind fills from the
     * i-th sorted group.
     */
    private int[] iconIds;
    private View itemView;
    private List<FileItem> items = new ArrayList();
    private View loadingBar;
    private boolean loaded = false;
    private TextView moreTitleView;
    private View moreView;
    private int[] questionIds;

    /**
     * Number and unit parts from SizeFormatter for the freed amount that sizeView shows during the
     * delete animation.
     */
    private String[] sizeParts;

    private int[] cleanerIds;
    private int[] sizeIds;
    private int[] dateIds;
    private int[] countIds;

    private TextView titleView;

    /**
     * Looks up the fixed views and hides the overlay and its size label until a bind detects a
     * drop. It also registers two listeners: one sizes the overlay once layout has run, and the
     * other drives the collapse when the Lottie animation finishes.
     */
    public DuplicateFilesViewHolder(Context context, View itemView) {
        super(context, itemView);
        iconIds = new int[]{R.id.id_deeply_clean_item_content_icon1, R.id.id_deeply_clean_item_content_icon2, R.id.id_deeply_clean_item_content_icon3, R.id.id_deeply_clean_item_content_icon4, R.id.id_deeply_clean_item_content_icon5};
        questionIds = new int[]{R.id.id_deeply_clean_item_question1, R.id.id_deeply_clean_item_question2, R.id.id_deeply_clean_item_question3, R.id.id_deeply_clean_item_question4, R.id.id_deeply_clean_item_question5};
        cleanerIds = new int[]{R.id.id_deeply_clean_item_cleaner1, R.id.id_deeply_clean_item_cleaner2, R.id.id_deeply_clean_item_cleaner3, R.id.id_deeply_clean_item_cleaner4, R.id.id_deeply_clean_item_cleaner5};
        sizeIds = new int[]{R.id.id_deeply_clean_item_size1, R.id.id_deeply_clean_item_size2, R.id.id_deeply_clean_item_size3, R.id.id_deeply_clean_item_size4, R.id.id_deeply_clean_item_size5};
        dateIds = new int[]{R.id.id_deeply_clean_item_date1, R.id.id_deeply_clean_item_date2, R.id.id_deeply_clean_item_date3, R.id.id_deeply_clean_item_date4, R.id.id_deeply_clean_item_date5};
        countIds = new int[]{R.id.id_deeply_clean_item_count1, R.id.id_deeply_clean_item_count2, R.id.id_deeply_clean_item_count3, R.id.id_deeply_clean_item_count4, R.id.id_deeply_clean_item_count5};
        this.context = context;
        this.itemView = itemView;
        this.titleView = itemView.findViewById(R.id.id_deeply_clean_item_title);
        this.loadingBar = itemView.findViewById(R.id.dc_item_loading_progressbar);
        this.moreView = itemView.findViewById(R.id.id_deeply_clean_item_more);
        this.moreTitleView = itemView.findViewById(R.id.id_deeply_clean_item_more_title);
        itemView.findViewById(R.id.id_deeply_clean_item_parent).setOnClickListener(this);
        this.titleView.setText(R.string.string_duplicate_files);
        this.sizeView = itemView.findViewById(R.id.reduce_size_tv);
        this.contentLayout = itemView.findViewById(R.id.id_deeply_clean_item_parent);
        this.contentLayout.setOnClickListener(this);
        this.animationView = (com.airbnb.lottie.LottieAnimationView) itemView.findViewById(R.id.animation_view);
        this.savedSizeView = itemView.findViewById(R.id.left_tv);
        this.animationView.setVisibility(View.GONE);
        this.sizeView.setVisibility(View.GONE);
        // A start hides the saved label. A cancel restores the resting state at once. An end first
        // runs a shrink animation and restores the resting state when that finishes.
        this.animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            public final void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                DuplicateFilesViewHolder.this.savedSizeView.setVisibility(View.GONE);
            }

            public final void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                if (DuplicateFilesViewHolder.this.animationView != null) {
                    DuplicateFilesViewHolder.this.animationView.setVisibility(View.GONE);
                }
                if (DuplicateFilesViewHolder.this.sizeView != null) {
                    DuplicateFilesViewHolder.this.sizeView.setVisibility(View.GONE);
                }
                // Cancel skips the shrink and shows the saved label straight away, joining the
                // first two formatSizeParts pieces into the dp_rubbish_saved_size template.
                if (DuplicateFilesViewHolder.savedSize > 0) {
                    DuplicateFilesViewHolder.this.savedSizeView.setVisibility(View.VISIBLE);
                    String[] cleanedSizeStrArr = SizeFormatter.formatSizeParts(DuplicateFilesViewHolder.savedSize);
                    DuplicateFilesViewHolder.this.savedSizeView.setText(String.format(Locale.US, DuplicateFilesViewHolder.this.context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), new Object[]{cleanedSizeStrArr[0] + cleanedSizeStrArr[1]}));
                }
            }

            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (DuplicateFilesViewHolder.this.animationView != null) {
                    DuplicateFilesViewHolder.this.sizeView.setVisibility(View.GONE);
                    // The content height becomes the vertical pivot, so the overlay shrinks toward
                    // its bottom edge. Before layout the height is 0, so a fixed fallback is used
                    // instead.
                    int contentHeight = DuplicateFilesViewHolder.this.contentLayout.getHeight();
                    if (contentHeight <= 0) {
                        contentHeight = 463;
                    }
                    // Width goes to 40% and height to 8% together over 400 ms. With the pivot at
                    // the left edge and the bottom, the overlay collapses into a thin strip at the
                    // lower-left corner.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(DuplicateFilesViewHolder.this.animationView, "scaleX", new float[]{1.0f, 0.4f});
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(DuplicateFilesViewHolder.this.animationView, "scaleY", new float[]{1.0f, 0.08f});
                    DuplicateFilesViewHolder.this.animationView.setPivotX(0.0f);
                    DuplicateFilesViewHolder.this.animationView.setPivotY((float) contentHeight);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(new Animator[]{scaleX, scaleY});
                    set.setDuration(400);
                    set.addListener(new AnimatorListenerAdapter() {
                        public final void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            // Scale is animated back to 1 while the overlay is hidden at the same
                            // time. The next playback from bind then starts at full size, and the
                            // reset itself is never seen.
                            DuplicateFilesViewHolder.this.animationView.animate().scaleX(1.0f).start();
                            DuplicateFilesViewHolder.this.animationView.animate().scaleY(1.0f).start();
                            DuplicateFilesViewHolder.this.animationView.setVisibility(View.GONE);
                            if (DuplicateFilesViewHolder.savedSize > 0) {
                                DuplicateFilesViewHolder.this.savedSizeView.setVisibility(View.VISIBLE);
                                String[] cleanedSizeStrArr = SizeFormatter.formatSizeParts(DuplicateFilesViewHolder.savedSize);
                                DuplicateFilesViewHolder.this.savedSizeView.setText(String.format(Locale.US, DuplicateFilesViewHolder.this.context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), new Object[]{cleanedSizeStrArr[0] + cleanedSizeStrArr[1]}));
                            }
                        }
                    });
                    set.start();
                }
            }
        });
        // Runs once: after the first layout pass it removes itself and gives the overlay the
        // measured content height, so the animation covers the rows.
        this.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                // Above API 16 the newer removal method is used, otherwise the deprecated one;
                // both detach this same listener.
                if (Build.VERSION.SDK_INT > 16) {
                    DuplicateFilesViewHolder.this.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    DuplicateFilesViewHolder.this.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int height = DuplicateFilesViewHolder.this.contentLayout.getHeight();
                ViewGroup.LayoutParams params = DuplicateFilesViewHolder.this.animationView.getLayoutParams();
                params.height = height;
                DuplicateFilesViewHolder.this.animationView.setLayoutParams(params);
            }
        });
    }

    /**
     * Only a DuplicateFilesItem is rendered; null or another type leaves the views as they were.
     * Until result holds at least one group, the loading bar stays as it is.
     */
    public final void bind(Object data) {
        super.bind(data);
        if (data != null && (data instanceof DuplicateFilesItem)) {
            this.model = (DuplicateFilesItem) data;
            // The listener is taken from the model on every bind, so clicks report to the handler
            // of the item bound most recently.
            this.listener = this.model.clickListener;
            if (this.model.result != null && this.model.result.items.size() > 0) {
                this.loadingBar.setVisibility(View.GONE);
                if (!(this.model == null || this.model.result == null || this.model.result.items == null)) {
                    // Sorting the model's own list in place fixes which groups land in the five
                    // visible rows.
                    BigFilesHelper.sort(this.model.result.items);
                }
                // Resting state: rows are shown, the overlay and its label are hidden, and the
                // saved label reflects the static total.
                this.contentLayout.setVisibility(View.VISIBLE);
                this.animationView.setVisibility(View.GONE);
                this.sizeView.setVisibility(View.GONE);
                if (savedSize > 0) {
                    String[] cleanedSizeStrArr = SizeFormatter.formatSizeParts(savedSize);
                    this.savedSizeView.setVisibility(View.VISIBLE);
                    this.savedSizeView.setText(String.format(Locale.US, this.context.getString(com.selritec.cache.R.string.dp_rubbish_saved_size), new Object[]{cleanedSizeStrArr[0] + cleanedSizeStrArr[1]}));
                } else {
                    this.savedSizeView.setVisibility(View.GONE);
                }
                // lastSize is 0 until a bind with data has recorded a baseline; after that it
                // holds the previous total. A positive difference means files went away in
                // between. For example, 50 MB before and 30 MB now shows "+20 MB".
                if (this.model.lastSize > 0) {
                    long reducedSize = this.model.lastSize - this.model.result.totalSize;
                    if (reducedSize > 0) {
                        // A delete animation still playing is cancelled first, because its cancel
                        // callback hides the overlay and the label shown below.
                        if (this.animationView.isAnimating()) {
                            this.animationView.cancelAnimation();
                        }
                        // The overlay and its "+size" label become visible for the length of one
                        // delete animation; the listeners registered in the constructor hide them
                        // again.
                        this.animationView.setVisibility(View.VISIBLE);
                        this.sizeView.setVisibility(View.VISIBLE);
                        this.sizeParts = SizeFormatter.formatSizeParts(reducedSize);
                        this.sizeView.setText("+" + this.sizeParts[0] + this.sizeParts[1]);
                        // The overlay height follows the content. Before layout it falls back to
                        // 463 - 60 = 403, which is smaller than the fallback the end callback uses
                        // as its pivot.
                        int contentHeight = this.contentLayout.getHeight();
                        if (contentHeight <= 0) {
                            contentHeight = 463 - 60;
                        }
                        ViewGroup.LayoutParams params = this.animationView.getLayoutParams();
                        params.height = contentHeight;
                        this.animationView.setLayoutParams(params);
                        // Scale returns to full in case an earlier collapse left the view shrunk.
                        this.animationView.animate().scaleX(1.0f).start();
                        this.animationView.animate().scaleY(1.0f).start();
                        // Lottie takes its images from this assets folder and its composition from
                        // the named JSON asset, and plays it once with no repeat.
                        this.animationView.setImageAssetsFolder("rubbish_del_dupfile");
                        this.animationView.setAnimation("rubbish_item_del_anim.json");
                        this.animationView.setRepeatCount(0);
                        this.animationView.playAnimation();
                        // The label was made visible just above, so this animates its alpha up to
                        // 1 over one second.
                        if (this.sizeView != null && this.sizeView.getVisibility() == View.VISIBLE) {
                            this.sizeView.animate().alpha(1.0f).setDuration(1000).start();
                        }
                    }
                }
                // Always walks all five slots. Slots past the end of the group list are blanked,
                // and their icon is made INVISIBLE rather than GONE so the row keeps its space.
                for (int i = 0; i < 5; i++) {
                    ImageView iconView = this.itemView.findViewById(this.iconIds[i]);
                    ImageView questionView = this.itemView.findViewById(this.questionIds[i]);
                    TextView cleanerView = this.itemView.findViewById(this.cleanerIds[i]);
                    TextView sizeTv = this.itemView.findViewById(this.sizeIds[i]);
                    TextView dateView = this.itemView.findViewById(this.dateIds[i]);
                    TextView countView = this.itemView.findViewById(this.countIds[i]);
                    // The question marker is hidden in every slot, whether it is filled or not.
                    questionView.setVisibility(View.GONE);
                    if (this.model.result.items.size() > i) {
                        iconView.setVisibility(View.VISIBLE);
                        FileItem fileItem = this.model.result.items.get(i);
                        String cat = CategoryMapper.getFileType(fileItem.path);
                        // Image groups load their own file into the icon with 4 dp rounded corners
                        // and a photo placeholder. Other categories, or a missing context or view,
                        // get a static icon chosen by FileIconResolver.
                        if (!CategoryMapper.isImage(cat) || this.context == null || iconView == null) {
                            Glide.with(this.context).load(Integer.valueOf(FileIconResolver.getIconRes(cat))).into(iconView);
                        } else {
                            RoundedCornerTransform roundedCornerTransform = new RoundedCornerTransform(this.context, DensityUtils.dp2px(this.context, 4.0f));
                            roundedCornerTransform.init();
                            Glide.with(this.context).load(fileItem.path).centerCrop().placeholder(R.drawable.ic_dc_file_photo).transform(roundedCornerTransform).into(iconView);
                        }
                        countView.setVisibility(View.VISIBLE);
                        // The badge shows the size of the group's duplicates list, 0 without one.
                        countView.setText((fileItem.children == null ? 0 : fileItem.children.size()) + "");
                        // The row shows the group's name, its size formatted by SizeFormatter, and
                        // its modified time.
                        cleanerView.setText(fileItem.name);
                        sizeTv.setText(SizeFormatter.formatSize(fileItem.size, false));
                        dateView.setText(DateFormatter.formatDate(fileItem.modifiedTime));
                    } else {
                        iconView.setVisibility(View.INVISIBLE);
                        questionView.setVisibility(View.GONE);
                        countView.setVisibility(View.GONE);
                        cleanerView.setText("");
                        dateView.setText("");
                        sizeTv.setText("");
                    }
                    // The background is cleared on every slot, so no row keeps an earlier
                    // background.
                    cleanerView.setBackground(null);
                }
                // The more view appears only when there are more groups than visible rows; for
                // example, 7 groups show it and 5 hide it.
                if (this.moreView != null) {
                    if (this.model.result.items.size() > 5) {
                        this.moreView.setVisibility(View.VISIBLE);
                    } else {
                        this.moreView.setVisibility(View.GONE);
                    }
                }
                if (this.moreTitleView != null) {
                    // The footer puts the result's total size into the free_space template.
                    String[] parts = SizeFormatter.formatSizeParts(this.model.result.totalSize);
                    this.moreTitleView.setText(String.format(Locale.US, this.context.getResources().getString(R.string.free_space), new Object[]{parts[0] + parts[1]}));
                }
                // The drop is evaluated again here for bookkeeping. Its bytes go into
                // SelmeVioActivity.cleanedSize, and the baseline then moves down so each drop
                // counts once. For example, a baseline of 50 MB and 30 MB now adds 20 MB and sets
                // lastSize to 30 MB; a rebind at 30 MB then gives 0 and adds nothing.
                if (this.model.lastSize > 0) {
                    long cleanedSize = this.model.lastSize - this.model.result.totalSize;
                    if (cleanedSize > 0) {
                        SelmeVioActivity.cleanedSize += cleanedSize;
                        String[] sizeStr = SizeFormatter.formatSizeParts(cleanedSize);
                        String.format(Locale.US, this.context.getResources().getString(R.string.junk_cleaned2), new Object[]{sizeStr[0] + sizeStr[1]});
                        // The current file count is the sum of every group's children. Its fall
                        // since the recorded count goes into SelmeVioActivity.cleanedCount; for
                        // example, 12 recorded and 9 now adds 3 and records 9.
                        if (this.model.lastFileCount > 0 && this.model.result.items != null) {
                            int fileCount = 0;
                            for (FileItem item : this.model.result.items) {
                                if (item.children != null) {
                                    fileCount += item.children.size();
                                }
                            }
                            String.format(Locale.US, this.context.getResources().getString(R.string.string_n_file_delete), new Object[]{this.model.lastFileCount - fileCount + ""});
                            SelmeVioActivity.cleanedCount += this.model.lastFileCount - fileCount;
                            this.model.lastFileCount = fileCount;
                        }
                        String.format(Locale.US, this.context.getResources().getString(R.string.junk_cleaned2), new Object[]{sizeStr[0] + sizeStr[1]});
                        this.model.lastSize = this.model.result.totalSize;
                        // needRefresh is raised only on this path, that is, only after a drop was
                        // counted.
                        CommonBaseActivity.needRefresh = true;
                    } else if (cleanedSize < 0) {
                        // Growth moves the baseline up, so a later drop counts from it.
                        this.model.lastSize = this.model.result.totalSize;
                    }
                } else {
                    // The first bind with data only records the baseline size and the file count,
                    // so no animation plays and nothing is added to the activity totals.
                    this.model.lastSize = this.model.result.totalSize;
                    if (this.model.result.items != null) {
                        int fileCount = 0;
                        for (FileItem item : this.model.result.items) {
                            if (item.children != null) {
                                fileCount += item.children.size();
                            }
                        }
                        this.model.lastFileCount = fileCount;
                    }
                }
            }
        }
    }

    /**
     * Passes the bound model to the card listener when a context exists and the model allows
     * clicks. It then logs a "Clean More" stats event carrying the result's total size as text.
     */
    public final void onClick(View v) {
        if (this.context != null && (this.model == null || this.model.clickable)) {
            if (this.listener != null) {
                this.listener.onCardClick(this.model);
                if (this.model.result != null) {
                    StatsReporter.logEvent("Clean More", "Duplicate Files", this.model.result.totalSize + "", null, null);
                }
            }
        }
    }
}
