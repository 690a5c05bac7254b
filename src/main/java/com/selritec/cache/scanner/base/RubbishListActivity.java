/*
 * Shows the scan's junk groups in a sticky-header expandable list, lets the user check single
 * files or whole groups, and deletes the checked files. The groups are read once from
 * CacheScanManager in onCreate, and the list callback, the row holders and the size sum all share
 * them. Every check change sums selectedSize again over all groups, then refreshes the button and
 * the list. Cleaning first snapshots the checked items and the size. It then deletes the files and
 * updates the manager on LooperProvider's looper, and returns to the UI thread to open the result
 * page and finish.
 */
package com.selritec.cache.scanner.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.global.utils.PrefUtil;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.android.commonlib.utils.LooperProvider;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.rubbish.RubbishChildHolder;
import com.selritec.cache.R;
import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.common.manager.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The junk the scan found, by group, with what is checked for cleaning. The groups come from
 * RubbishScanActivity through CacheScanManager.setGroups. Clean deletes the checked files and
 * opens the result page with the freed size.
 */
public class RubbishListActivity extends ProcessBaseActivity
        implements View.OnClickListener, RubbishChildHolder.ChildClickListener {

    /**
     * Set once in onCreate and non-null past its early return. The list callback, checkedItems and
     * GroupHolder all read this one list.
     */
    private List<ListGroupItemForRubbish> groups;
    private StickyHeaderRecyclerView listView;
    private TextView cleanButton;
    /**
     * Taken from the launching intent; it picks the title string and is passed on to the result
     * page.
     */
    private boolean deepClean;
    /**
     * Sum of the sizes of the checked files. It is seeded from the intent and summed again from
     * the items on every check change.
     */
    private long selectedSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groups = CacheScanManager.getInstance(this).getGroups();
        if (groups == null) {
            // Nothing was handed over (the scan screen did not run in this process).
            finish();
            return;
        }
        deepClean = getIntent().getBooleanExtra("key_extra_is_deep_clean", false);
        // The first button label comes from this extra until the first check change sums the items
        // themselves.
        selectedSize = getIntent().getLongExtra("INTENT_SELECETED_SIZE", 0);
        // Used only for the title; it is never compared with the items' own sizes.
        long totalSize = getIntent().getLongExtra("INTENT_TOTAL_SIZE", 0);
        setContentView(R.layout.fragment_app_apk);
        setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
        findViewById(R.id.fragment_app_apk_title).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_search).setVisibility(View.GONE);
        findViewById(R.id.empty_progress).setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(deepClean ? R.string.string_clean_system_cache
                : R.string.junk_files) + " " + SizeFormatter.formatSize(totalSize, false));
        cleanButton = findViewById(R.id.fragment_app_apk_clean_btn);
        cleanButton.setVisibility(View.VISIBLE);
        cleanButton.setOnClickListener(this);
        listView = findViewById(R.id.fragment_app_apk_rv);
        listView.setVisibility(View.VISIBLE);
        listView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // View type 2 becomes a group row. Every other type becomes a child row that
                // reports its clicks back to this activity.
                if (viewType == 2) {
                    return new GroupHolder(context, inflater.inflate(R.layout.item_layout_appuninstall_group, parent, false));
                }
                return new RubbishChildHolder(context,
                        inflater.inflate(R.layout.item_layout_appuninstall_child, parent, false), RubbishListActivity.this);
            }

            @Override
            public void onLoadItems(List<ExpandableGroup> out) {
                // Hands the list the very groups that checkedItems walks, so the check states the
                // rows toggle are the ones that get summed and cleaned.
                out.addAll(groups);
            }
        });
        // Runs after setCallback, so onLoadItems has a callback to fill from.
        listView.reloadData();
        // Labels and enables the button from the intent's seeded size before any check change.
        showSelectedSize();
    }

    @Override
    public void onClick(View v) {
        // Only the clean button cleans. The back icon is the only other view with this listener,
        // so any other view goes back.
        if (v == cleanButton) {
            clean();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onChildRootClicked(FileItem item) {
        // Tapping anywhere on a child row acts the same as tapping its check box.
        onChildCheckClicked(item);
    }

    @Override
    public void onChildCheckClicked(FileItem item) {
        // Toggles the item with -1 as passed, applies the new state, and lets the parent group
        // refresh its own state before the totals are redone.
        item.changeCheckState(-1);
        item.applyCheckState();
        if (item.getParent() != null) {
            item.getParent().refreshState();
        }
        onSelectionChanged();
    }

    /**
     * Called by GroupHolder when a group's check image is tapped. Whatever the group changes, the
     * total is then summed again from every child's state.
     */
    void onGroupCheckClicked(ListGroupItemForRubbish group) {
        group.onStateChanged(-1);
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        // Summed from zero rather than adjusted, so toggling one file and toggling a whole group
        // take the same path. Example: checked files of 2 MB and 3 MB give 5 MB.
        selectedSize = 0;
        for (FileItem item : checkedItems()) {
            selectedSize += item.size;
        }
        showSelectedSize();
        // Redraws the rows so the group check images follow the new child states.
        listView.notifyDataChanged();
    }

    private void showSelectedSize() {
        cleanButton.setText(getString(R.string.common_clean) + " " + SizeFormatter.formatSize(selectedSize, false));
        // At zero the button is disabled, so Clean cannot run with nothing checked.
        cleanButton.setEnabled(selectedSize > 0);
    }

    /**
     * Walks the groups in order and the children in order, so the result keeps the list's order;
     * every child is scanned on each call.
     */
    private List<FileItem> checkedItems() {
        List<FileItem> items = new ArrayList<>();
        for (ListGroupItemForRubbish group : groups) {
            for (FileItem item : group.getChildrenList()) {
                if (item.isChecked()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private void clean() {
        // The items and the size are fixed here on the UI thread, so check changes made after the
        // tap don't alter what is deleted or reported.
        final List<FileItem> items = checkedItems();
        final long freed = selectedSize;
        final Context context = getApplicationContext();
        // Disabled at once so a second tap cannot start another delete of the same items. It is
        // never re-enabled, because the screen finishes.
        cleanButton.setEnabled(false);
        // The steps run in this order on LooperProvider's looper: delete the files, notify, drop
        // the items from the manager, then record the clean time.
        new Handler(LooperProvider.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                CacheCleaner.deleteFiles(context, items);
                CacheCleaner.notifyCleaned(context);
                CacheScanManager.getInstance(context).removeItems(items);
                // ScanSupport.isScanAvailable reads this time to hold off new scans for three
                // minutes after a clean.
                PrefUtil.putLong(context, "rubbish_last_clean_more_clean_time", System.currentTimeMillis());
                // showResult starts an activity and finishes this one, so it is handed back to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // freed is the size snapshotted at the tap, not a measure of what the
                        // deletion actually removed.
                        showResult(freed);
                    }
                });
            }
        });
    }

    private void showResult(long freed) {
        Bundle extra = new Bundle();
        extra.putLong("junk_size", freed);
        extra.putBoolean("BUNDLE_CAN_CLEAR_SYS_CACHE", false);
        extra.putBoolean("use_anim", true);
        // The string resource takes the formatted size as its one argument; Locale.US fixes how
        // the format call itself renders.
        String title = String.format(Locale.US, getString(R.string.app_clean_h_c_d_d),
                SizeFormatter.formatSize(freed, false));
        AdManager.getInstance().showResult(this, title, "", deepClean, extra);
        // Finishing takes this list off the back stack, so going back from the result page skips
        // the deleted entries.
        finish();
    }

    /** A group row: size, title with the number of files, and the group's check image. */
    private final class GroupHolder extends GroupViewHolder implements View.OnClickListener {
        private final TextView sizeView;
        private final TextView titleView;
        private final ImageView checkView;
        /**
         * The group bound last; a click acts on whichever group this row shows now.
         */
        private ListGroupItemForRubbish group;

        GroupHolder(Context context, View itemView) {
            super(context, itemView);
            sizeView = itemView.findViewById(R.id.item_layout_uninstall_group_tv);
            titleView = itemView.findViewById(R.id.item_layout_uninstall_group_des);
            checkView = itemView.findViewById(R.id.item_layout_uninstall_group_iv);
            // Only the check image gets this listener; the rest of the row is left to the list.
            checkView.setOnClickListener(this);
        }

        @Override
        public void bindGroup(ExpandableGroup expandableGroup, int groupIndex) {
            group = (ListGroupItemForRubbish) expandableGroup;
            // Sums every child, checked or not, so the row shows the group's full size. Example:
            // children of 1 MB and 512 KB show 1.5 MB.
            long size = 0;
            for (FileItem item : group.getChildrenList()) {
                size += item.size;
            }
            sizeView.setText(SizeFormatter.formatSize(size, false));
            titleView.setText(group.title + " (" + group.getChildrenList().size() + ")");
            // Check state 102 draws the full-check image, 103 the partial one, and any other value
            // the unchecked one.
            checkView.setImageResource(group.checkState == 102 ? R.drawable.rubblish_list_item_selected
                    : group.checkState == 103 ? R.drawable.rubblish_list_item_partly_check
                    : R.drawable.ic_appmanager_unselected);
        }

        @Override
        public void onClick(View v) {
            onGroupCheckClicked(group);
        }
    }
}
