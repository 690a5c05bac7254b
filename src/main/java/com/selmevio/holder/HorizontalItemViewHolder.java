/*
 * Binds an AudioFilesItem onto a card with five fixed rows, and compares each bind's total size
 * with the figures that the previous bind stored on the item. When the total drops, the delete
 * animation starts; its end listener hides the animation and the "+size" text and then shows the
 * static savedSize. The freed bytes and files are added to SelmeVioActivity's static totals, and
 * CommonBaseActivity.needRefresh is raised. A tap reaches the listener only while the item has a
 * result and is clickable.
 */
package com.selmevio.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.utils.SizeFormatter;
import com.selmevio.activity.SelmeVioActivity;
import com.selmevio.model.AudioFilesItem;
import com.selmevio.utils.BigFilesHelper;
import com.selmevio.utils.DateFormatter;

import java.util.Locale;

/**
 * Card of the audio files: up to five rows (icon, name, size, date), a "more" row and the space
 * to free. When the total drops between binds it plays the delete animation and adds what was
 * freed to the activity's totals.
 */
public class HorizontalItemViewHolder extends CleanCardHolder implements View.OnClickListener {
    /** The bytes the audio screen freed; shown on the card while above zero. */
    public static long savedSize;

    /**
     * The four id arrays are read in parallel by index, so all of them must keep five entries in
     * the same row order.
     */
    private static final int[] ICON_IDS = {R.id.id_deeply_clean_item_content_icon1, R.id.id_deeply_clean_item_content_icon2,
            R.id.id_deeply_clean_item_content_icon3, R.id.id_deeply_clean_item_content_icon4, R.id.id_deeply_clean_item_content_icon5};
    private static final int[] NAME_IDS = {R.id.id_deeply_clean_item_cleaner1, R.id.id_deeply_clean_item_cleaner2,
            R.id.id_deeply_clean_item_cleaner3, R.id.id_deeply_clean_item_cleaner4, R.id.id_deeply_clean_item_cleaner5};
    private static final int[] SIZE_IDS = {R.id.id_deeply_clean_item_size1, R.id.id_deeply_clean_item_size2,
            R.id.id_deeply_clean_item_size3, R.id.id_deeply_clean_item_size4, R.id.id_deeply_clean_item_size5};
    private static final int[] DATE_IDS = {R.id.id_deeply_clean_item_date1, R.id.id_deeply_clean_item_date2,
            R.id.id_deeply_clean_item_date3, R.id.id_deeply_clean_item_date4, R.id.id_deeply_clean_item_date5};

    private final Context context;
    private final View loadingView;
    private final View moreView;
    private final TextView moreTitleView;
    private AudioFilesItem item;

    public HorizontalItemViewHolder(Context context, View view) {
        super(context, view);
        this.context = context;
        loadingView = view.findViewById(R.id.dc_item_loading_progressbar);
        moreView = view.findViewById(R.id.id_deeply_clean_item_more);
        moreTitleView = view.findViewById(R.id.id_deeply_clean_item_more_title);
        ((TextView) view.findViewById(R.id.id_deeply_clean_item_title)).setText(R.string.string_my_audio);
        view.findViewById(R.id.id_deeply_clean_item_parent).setOnClickListener(this);
        // sizeView, savedSizeView and animationView are inherited fields, and they are assigned
        // here before the animation listener that reads them is attached.
        sizeView = view.findViewById(R.id.reduce_size_tv);
        savedSizeView = view.findViewById(R.id.left_tv);
        animationView = view.findViewById(R.id.animation_view);
        animationView.setImageAssetsFolder("rubbish_del_audio");
        animationView.setAnimation("rubbish_item_del_anim.json");
        // The animation plays once for each bind that found a drop.
        animationView.setRepeatCount(0);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setVisibility(View.GONE);
                sizeView.setVisibility(View.GONE);
                showSavedSize();
            }
        });
    }

    private void showSavedSize() {
        // The text is written even while the view is hidden at zero.
        savedSizeView.setVisibility(savedSize > 0 ? View.VISIBLE : View.GONE);
        String[] parts = SizeFormatter.formatSizeParts(savedSize);
        savedSizeView.setText(String.format(Locale.US, context.getString(R.string.dp_rubbish_saved_size), parts[0] + parts[1]));
    }

    @Override
    public void bind(Object object) {
        super.bind(object);
        if (!(object instanceof AudioFilesItem)) {
            return;
        }
        item = (AudioFilesItem) object;
        // A missing or empty result returns early, which leaves the loading view up and lastSize
        // and lastFileCount untouched; the next non-empty bind then compares against the last
        // non-empty figures.
        if (item.result == null || item.result.items == null || item.result.items.isEmpty()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Sorting largest first before the loop makes the five rows the five largest files; it
        // reorders item.result.items itself.
        BigFilesHelper.sort(item.result.items);
        showSavedSize();
        for (int i = 0; i < ICON_IDS.length; i++) {
            ImageView icon = itemView.findViewById(ICON_IDS[i]);
            TextView name = itemView.findViewById(NAME_IDS[i]);
            TextView size = itemView.findViewById(SIZE_IDS[i]);
            TextView date = itemView.findViewById(DATE_IDS[i]);
            boolean shown = i < item.result.items.size();
            FileItem file = shown ? item.result.items.get(i) : null;
            icon.setImageResource(R.drawable.ic_dc_file_audios);
            // INVISIBLE rather than GONE keeps the space of the empty rows, so the card's height
            // does not change when there are fewer than five files.
            icon.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            name.setText(shown ? file.name : "");
            size.setText(shown ? SizeFormatter.formatSize(file.size, false) : "");
            date.setText(shown ? DateFormatter.formatDate(file.modifiedTime) : "");
        }
        // The more row appears only when files are left out, that is, at six or more.
        moreView.setVisibility(item.result.items.size() > 5 ? View.VISIBLE : View.GONE);
        String[] parts = SizeFormatter.formatSizeParts(item.result.totalSize);
        moreTitleView.setText(String.format(Locale.US, context.getString(R.string.free_space), parts[0] + parts[1]));

        // Example: a lastSize of 50 MB and a new total of 30 MB give a removed of 20 MB; with a
        // lastFileCount of 12 and 9 items now, 3 files are added to cleanedCount.
        long removed = item.lastSize - item.result.totalSize;
        // A lastSize of 0 means there was no earlier bind, so the first bind, like any bind where
        // the total did not shrink, adds nothing and plays nothing.
        if (item.lastSize > 0 && removed > 0) {
            SelmeVioActivity.cleanedSize += removed;
            SelmeVioActivity.cleanedCount += item.lastFileCount - item.result.items.size();
            CommonBaseActivity.needRefresh = true;
            parts = SizeFormatter.formatSizeParts(removed);
            sizeView.setText("+" + parts[0] + parts[1]);
            sizeView.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
        }
        // These are stored after the comparison so the next bind measures from this one; storing
        // them first would make removed always 0.
        item.lastSize = item.result.totalSize;
        item.lastFileCount = item.result.items.size();
    }

    @Override
    public void onClick(View view) {
        // A card whose result is still null, or whose clickable flag is off, never opens.
        if (item != null && item.result != null && item.clickable && listener != null) {
            // The total size is sent as its decimal string.
            StatsReporter.logEvent("Clean More", "Audios Clean", item.result.totalSize + "", null, null);
            listener.onCardClick(item);
        }
    }
}
