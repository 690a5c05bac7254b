/*
 * Shows a swipeable preview of images taken from the static previewList. Every group's children
 * are flattened into one list, so the pager can swipe across group boundaries. The Intent picks
 * the starting image by group and child index, which onCreate turns into a flat position. Each
 * page change refreshes the "n of total" counter and the current image's size. Tapping an image or
 * the back button closes the screen.
 */
package com.selmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevio.adapter.ImagePreviewPagerAdapter;
import com.selmevio.model.PreviewGroup;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.cache.scanner.base.ProcessBaseActivity;
import com.android.commonlib.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagePreviewDCActivity extends ProcessBaseActivity implements View.OnClickListener {
    /**
     * Static, so the groups are read from here rather than from the Intent; an empty list makes
     * onCreate finish at once.
     */
    public static List<PreviewGroup> previewList = new ArrayList<>();
    private TextView countView, rightTitleView;
    private int totalCount;
    private View titleLayout;
    private ImageView backButton;
    private ViewPager viewPager;
    private ImagePreviewPagerAdapter adapter;
    private final List<FileItem> items = new ArrayList<>();
    int currentPosition;
    /**
     * Group and child index of the first image to show; each defaults to 0 when the extra is
     * missing.
     */
    private int groupPosition = 0, childPosition = 0;

    private boolean skipUi;

    @Override protected void onCreate(Bundle savedInstanceState) {
        boolean enableComponent = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        boolean enableActivityComponent =
                ActivityGuard.canCreate(enableComponent, getClass().getName());
        if (!enableActivityComponent) {
            skipUi = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        boolean enableActivityStartup =
                ActivityGuard.canShow(enableComponent, getClass().getName());
        if (!enableActivityStartup) {
            skipUi = true;
            super.onCreate(savedInstanceState);
            return;
        }
        if (FantasyCore.getStatus() != 0) {
            skipUi = true;
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        setStatusBarColor(getResources().getColor(R.color.preference_title));
        final Intent intent = getIntent();
        if (intent != null) {
            groupPosition = intent.getIntExtra("group_position", 0);
            childPosition = intent.getIntExtra("child_position", 0);
        }

        backButton = findViewById(R.id.wa_image_preview_back);
        titleLayout = findViewById(R.id.wa_image_preview_title_layout);
        countView = findViewById(R.id.wa_image_preview_count);
        rightTitleView = findViewById(R.id.wa_image_preview_right_title);

        viewPager = findViewById(R.id.wa_image_preview_view_pager);

        backButton.setOnClickListener(ImagePreviewDCActivity.this);

        items.clear();
        // finish() does not return, so execution still reaches the title update below, with
        // totalCount 0 and position 0.
        if (previewList.size() == 0) {
            finish();
        } else {
            List<PreviewGroup> tempList = new ArrayList<>();
            // Iterating a copy keeps the loop unaffected if the static list changes meanwhile.
            tempList.addAll(previewList);
            for (int i = 0; i < tempList.size(); i++) {
                PreviewGroup group = tempList.get(i);
                // Groups with no item or no children add nothing, but i still counts them, so
                // groupPosition indexes the full previewList.
                if (group.fileItem != null) {
                    if (group.fileItem.children != null) {
                        items.addAll(group.fileItem.children);
                        if (i < groupPosition) {
                            currentPosition += group.fileItem.children.size();
                        }
                    }
                }
            }
            // For group sizes 3, 2 and 4, with groupPosition 2 and childPosition 1, the flat
            // position is 3 + 2 + 1 = 6.
            currentPosition += childPosition;
            adapter = new ImagePreviewPagerAdapter(getApplicationContext(), items,
                    new ImagePreviewPagerAdapter.OnPreviewClickListener() {
                        @Override public void onPreviewClicked() {
                            finish();
                        }
                    });

            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {

                }

                @Override public void onPageSelected(int position) {
                    currentPosition = position;
                    updateTotalCount();
                    updateTitle(position);
                }

                @Override public void onPageScrollStateChanged(int scrollState) {

                }
            });
            viewPager.setCurrentItem(currentPosition);
        }

        // Called directly because no page-change callback fires when the start position is already
        // 0, or when the list was empty.
        updateTotalCount();
        updateTitle(currentPosition);
    }

    final void updateTotalCount() {
        if (items != null) {
            totalCount = items.size();
        }
    }

    final void updateTitle(int position) {
        String title;

        // The index is zero-based, so it is shown as position + 1: flat position 6 of 9 items
        // reads as 7 of 9.
        title = String.format(Locale.US,
                getString(R.string.wa_clean_image_preview_title_count), position + 1,
                totalCount);
        long size = 0;
        // An index past the list, as on the empty path, shows a size of 0 instead of throwing.
        if (items != null && items.size() > position) {
            if (items.get(position) != null) {
                size = items.get(position).size;
            }
        }
        countView.setText(title);
        rightTitleView.setText(SizeFormatter.formatSize(size, false));
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.wa_image_preview_back) {
            finish();
        }
    }
}
