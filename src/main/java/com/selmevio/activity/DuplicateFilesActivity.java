/*
 * Shows groups of duplicate files taken from the cache scan manager's last scan result, lets the
 * user pick copies to delete, and writes the remaining groups back when the screen closes.
 * onCreate turns each scanned item that has children into a DuplicateGroup, and the list callback
 * sorts those groups by sortMode each time it loads them. Group and child row listeners, the
 * select-all icon and the search callback all change checkState on the shared FileItem objects,
 * then run the same refresh chain of list, delete button, title and summary. Deleting removes
 * checked copies, drops groups left with fewer than two files and reloads the list; an empty list
 * closes the screen through the handler.
 */
package com.selmevio.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.PopupUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.holder.DuplicateFilesViewHolder;
import com.selmevio.listholder.DuplicateChildHolder;
import com.selmevio.listholder.DuplicateGroupHolder;
import com.selmevio.model.DuplicateGroup;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.FileIconResolver;
import com.selmevio.utils.RoundedCornerTransform;
import com.selmevio.view.MorePopup;
import com.selmevio.view.SearchBarLayout;
import com.selmevio.view.SortHelpDialog;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.global.utils.PrefUtil;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.cache.CacheSettings;
import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.cache.scanner.base.CacheCleaner;
import com.selritec.cache.scanner.base.ProcessBaseActivity;
import com.selritec.file.util.CategoryMapper;
import com.ui.widget.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DuplicateFilesActivity extends ProcessBaseActivity implements View.OnClickListener {

    /**
     * Preference key for how many times the tip was dismissed; an unset value reads as 1, and the
     * tip shows only while the stored value is below 4.
     */
    private final String prefKey = "key_have_click_get_it_dulicate_file";
    /**
     * Recoloured by updateTitleState; it is looked up by the same id as titleBarLayout, so both
     * fields refer to one view.
     */
    private LinearLayout titleBarContainer;
    private View titleBarLayout;
    private TextView titleText;
    private ImageView backButton;
    private ImageView sortButton;
    private ImageView searchButton;

    private LinearLayout noApkLayout;
    /**
     * Its label and enabled state come from updateDeleteButton, and layoutListener moves it above
     * the soft keyboard.
     */
    TextView cleanButton;
    /**
     * Looked up by the same id as sortButton, so both fields are one view; it stays hidden until
     * scan results exist and anchors the sort popup.
     */
    private ImageView sortAnchorView;
    View decorView;
    View rootView;

    StickyHeaderRecyclerView fileList;

    // Check states: 101 = unselected, 102 = selected, 103 = partly selected
    private int selectState = 101;

    SortHelpDialog sortHelpDialog;
    SearchBarLayout searchBar;
    private View emptyView;
    private TextView sizeText;
    private TextView countText;
    /**
     * Bytes in checked copies, recomputed by updateDeleteButton; deleteSelected uses it for the
     * toast, the saved total and the totalSize decrease.
     */
    long selectedSize = 0L;
    private int selectedCount = 0;
    /**
     * One entry per scanned item that has children; onLoadItems reorders it in place and
     * deleteSelected prunes it, while other methods copy it before iterating.
     */
    public List<DuplicateGroup> groups = new ArrayList<>();
    private CacheScanManager.ScanResult scanResult;
    /**
     * Number of copies counted by the last updateSummary, including the first copy of each group.
     */
    private int fileCount = 0;

    // Sort modes: 0 = newest first, 1 = largest first, 2 = by name, 4 = oldest first
    int sortMode = 1;

    // 103: nothing left to show, 104: close the screen
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 104:
                    finish();
                    break;
                case 103:
                    // Hides the sort and delete controls and shows the empty layout, then asks for
                    // a close one second later so the empty state is briefly visible.
                    sortAnchorView.setVisibility(View.GONE);
                    cleanButton.setVisibility(View.GONE);
                    noApkLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(104,
                            1000);
                    break;
            }
        }
    };

    /**
     * Handles group header rows: a row tap toggles expansion, the check box cycles the selection
     * of the whole group, and a long press opens the detail dialog for the group's own file item.
     */
    DuplicateGroupHolder.DuplicateGroupListener groupListener =
            new DuplicateGroupHolder.DuplicateGroupListener() {
                @Override
                public final void onRowClick(
                        DuplicateGroup group) {
                    group.setIsExpand(!group.isExpand());
                    refreshList();
                }

                @Override
                public final void onCheckClick(
                        DuplicateGroup group) {
                    FileItem cacheItem = group.fileItem;
                    if (cacheItem == null || cacheItem.children == null) {
                        return;
                    }
                    // The group's stored state picks the step: from unselected it moves to the
                    // keep-first selection, from fully or partly selected it clears every copy.
                    // Example with 3 copies: the first tap leaves copy 0 unchecked and checks
                    // copies 1 and 2, the next tap clears all three.
                    if (cacheItem.checkState == 101) {
                        // Keep the first copy, select all others
                        cacheItem.checkState = 103;
                        for (int i = 0; i < cacheItem.children.size();
                                i++) {
                            FileItem item =
                                    cacheItem.children.get(i);
                            if (i == 0) {
                                item.checkState = 101;
                            } else {
                                item.checkState = 102;
                            }
                        }
                    } else if (cacheItem.checkState == 102) {
                        cacheItem.checkState = 101;
                        for (Iterator childIterator = cacheItem.children.iterator();
                                childIterator.hasNext(); ) {
                            FileItem item = (FileItem) childIterator.next();
                            item.checkState = 101;
                        }
                    } else if (cacheItem.checkState == 103) {
                        cacheItem.checkState = 101;
                        for (Iterator childIterator = cacheItem.children.iterator();
                                childIterator.hasNext(); ) {
                            FileItem item = (FileItem) childIterator.next();
                            item.checkState = 101;
                        }
                    }

                    // The group state is not derived from its copies here; syncGroupStates does
                    // that when search closes and before a delete.
                    refreshList();
                    updateDeleteButton();
                    updateTitleState();
                    updateSelectAllIcon();
                }

                @Override
                public final void onRowLongClick(
                        DuplicateGroup rowData) {
                    showFileDetailDialog(rowData.fileItem);
                }
            };

    /**
     * Handles rows for single copies: a tap opens the detail dialog, and the check box flips only
     * that copy, leaving its group's checkState untouched.
     */
    DuplicateChildHolder.DuplicateChildListener itemListener =
            new DuplicateChildHolder.DuplicateChildListener() {
                @Override
                public final void onRowClick(
                        FileItem rowData) {
                    showFileDetailDialog(rowData);
                }

                @Override
                public final void onCheckClick(
                        FileItem cacheItem) {
                    // Any state other than unselected, partly selected included, becomes
                    // unselected.
                    if (cacheItem.checkState ==
                            101) {
                        cacheItem.checkState =
                                102;
                    } else {
                        cacheItem.checkState =
                                101;
                    }
                    updateSelectAllIcon();
                    updateDeleteButton();
                    refreshList();
                    updateTitleState();
                }
            };

    /**
     * Groups the search bar last reported, or all groups when search opens or closes;
     * updateSummary and toggleSelectAll skip groups not in it while the search bar shows.
     * Membership uses contains, so it depends on the group objects' equals.
     */
    private List<DuplicateGroup> searchResults = new ArrayList<>();

    private SearchBarLayout.SearchCallback searchCallback = new SearchBarLayout.SearchCallback() {
        @Override
        public final void onSearchResult(List<DuplicateGroup> list) {
            // Copies the reported groups into a new list; a null list becomes empty, so the list
            // view and searchResults then show no rows.
            List result = new ArrayList<>();

            if (list != null) {
                for (DuplicateGroup data : list) {
                    result.add(data);
                }
            }

            searchResults.clear();
            searchResults.addAll(result);
            if (fileList != null) {
                fileList.setItemList(result);
                fileList.notifyDataChanged();
            }
            updateSummary();
        }

        @Override
        public final void onSearchClosed() {

            // Restores every group as the scope; syncGroupStates runs before the list is rebound
            // because copies checked one by one during the search leave their group states stale.
            searchResults.clear();
            searchResults.addAll(groups);
            if (groups == null) {
                return;
            }
            if (fileList != null) {
                syncGroupStates();
                fileList.setItemList(groups);
                fileList.notifyDataChanged();
            }
            updateSummary();
        }
    };
    /**
     * Original Y of the delete button, captured on the first layout pass; 0 means it has not been
     * captured yet.
     */
    float cleanButtonY = 0;

    /**
     * Keyboard visibility seen on the previous decor layout pass; the height is recorded only on a
     * change from hidden to shown.
     */
    boolean keyboardVisible = false;
    /**
     * Static, so the first measured keyboard height serves later instances too, and the measuring
     * listener is installed only while it is still 0 or below.
     */
    public static int keyboardHeight = 0;
    static int statusBarHeight;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    ViewTreeObserver.OnGlobalLayoutListener decorLayoutListener = null;

    /**
     * Holds either the delete confirmation or the file detail dialog; each builder creates a new
     * one only when none is showing.
     */
    ConfirmDialog deleteDialog;
    MorePopup sortPopup;
    long totalSize = 0;

    private View tipView;
    private ImageView checkIcon;
    /**
     * Set when onCreate returns before building the screen, so onDestroy does not touch listeners
     * and views that were never set up.
     */
    private boolean skipUi;

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Each guard below sets skipUi and still calls super.onCreate before returning, as an
        // Activity has to reach super.onCreate on every path.
        boolean isMainProcess = ActivityGuard.isEnabled(getApplicationContext());

        getIntent();
        if (!ActivityGuard.canCreate(isMainProcess, getClass().getName())) {
            skipUi = true;
            super.onCreate(savedInstance);
            return;
        }
        getIntent();
        if (!ActivityGuard.canShow(isMainProcess, getClass().getName())) {
            skipUi = true;
            super.onCreate(savedInstance);
            return;
        }
        if (FantasyCore.getStatus() != 0) {
            skipUi = true;
            super.onCreate(savedInstance);
            // Calls the base finish directly instead of this class's override, so nothing is
            // written back to the scan result.
            super.finish();
            return;
        }
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_duplicate_files);

        setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
        rootView = findViewById(R.id.root);
        titleText = findViewById(R.id.tv_title);
        titleText.setText(R.string.string_duplicate_files);

        sortButton = findViewById(R.id.iv_sort);
        sortButton.setImageResource(R.drawable.duplicate_more);

        titleBarContainer = findViewById(R.id.app_searchbar_title_layout);
        titleBarLayout = findViewById(R.id.app_searchbar_title_layout);

        searchButton = findViewById(R.id.iv_search);
        sortAnchorView = findViewById(R.id.iv_sort);
        sortAnchorView.setVisibility(View.GONE);
        searchBar = findViewById(R.id.app_uninstall_search_layout);
        searchBar.setType(3);
        searchBar.setDuplicateFilesSearchCallback(searchCallback);

        searchButton.setOnClickListener(this);
        sortAnchorView.setOnClickListener(this);
        searchBar.setViews(titleBarLayout);
        searchBar.setEditSearchHint(getResources().getString(R.string.string_search));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.duplicate_get_it).setOnClickListener(this);

        noApkLayout = findViewById(R.id.fragment_app_apk_noapk_ll);
        checkIcon = findViewById(R.id.duplicate_files_checked);
        checkIcon.setOnClickListener(this);
        tipView = findViewById(R.id.duplicate_files_tip);
        backButton = findViewById(R.id.iv_back);


        // The tip shows only within the first week and until it was dismissed three times
        long now = System.currentTimeMillis();
        // An unset start time reads as -1, which makes timePeriodValid false, so the tip then
        // depends only on the dismiss count. Example: a start time 10 days back exceeds the
        // 604800000 ms week, so the tip stays hidden.
        long startTime = PrefUtil.getLong(getApplicationContext(),
                "key_first_inter_home_avtivity_time", -1L);
        long waitPeriod = 7 * 24 * 60 * 60 * 1000;
        boolean timePeriodValid = startTime > 0 &&
                (now - startTime > waitPeriod);
        int showCount = PrefUtil.getInt(getApplicationContext(),
                prefKey, 1);
        boolean shouldAddDecorView = false;
        // The count starts at 1 and each dismissal adds 1, so the stored values 1, 2 and 3 still
        // show the tip and a value of 4 or more hides it.
        if (!timePeriodValid && showCount < 4) {
            shouldAddDecorView = true;
        }
        if (shouldAddDecorView) {
            tipView.setVisibility(View.VISIBLE);
        }
        emptyView = findViewById(R.id.empty_progress);
        cleanButton = findViewById(R.id.fragment_app_apk_clean_btn);
        cleanButton.setOnClickListener(this);
        fileList = findViewById(R.id.fragment_app_apk_rv);

        sizeText = findViewById(R.id.duplicate_files_size);
        countText = findViewById(R.id.duplicate_files_count);

        fileList.setUseStickyHeader(false);
        // The callback supplies row holders for both row types and fills the list from groups on
        // every load.
        fileList.setCallback(
                new StickyHeaderRecyclerView.HeaderCallback() {
                    @Override
                    public final RecyclerView.ViewHolder onCreateViewHolder(Context context,
                            ViewGroup parent,
                            int viewType) {
                        BaseViewHolder holder = null;
                        View view = null;
                        // View type 0 inflates the group row and 1 the copy row; any other type
                        // leaves both the view and the holder null.
                        switch (viewType) {
                            case 0:
                                view =
                                        LayoutInflater.from(context).inflate(
                                                R.layout.item_layout_duplicate_child_first,
                                                parent,
                                                false);
                                break;
                            case 1:
                                view =
                                        LayoutInflater.from(context).inflate(
                                                R.layout.item_layout_duplicate_child_second,
                                                parent,
                                                false);
                                break;
                        }
                        switch (viewType) {
                            case 0:
                                holder = new DuplicateGroupHolder(context, view, groupListener);
                                break;
                            case 1:
                                holder =
                                        new DuplicateChildHolder(context, view, itemListener);
                        }
                        return holder;
                    }

                    @Override
                    public final void onLoadItems(List<ExpandableGroup> itemList) {
                        // With no groups left, totalSize resets and the handler runs the
                        // empty-screen and close sequence instead of filling the list.
                        if (groups.isEmpty()) {
                            totalSize = 0L;
                            handler.sendEmptyMessage(103);
                        } else {
                            List<DuplicateGroup> tempList = groups;
                            if (!tempList.isEmpty()) {
                                // Sorts a copy and then replaces the contents of groups in place,
                                // so every holder of the groups reference sees the new order.
                                List<DuplicateGroup> sortList = new ArrayList<>();
                                sortList.addAll(tempList);
                                // An exception from the comparator is caught, and the load carries
                                // on with sortList as it stands.
                                try {
                                    Collections.sort(sortList,
                                            new java.util.Comparator() {
                                                @Override
                                                public final int compare(
                                                        Object lhs,
                                                        Object rhs) {
                                                    DuplicateGroup entry1 =
                                                            (DuplicateGroup) lhs;
                                                    DuplicateGroup entry2 =
                                                            (DuplicateGroup) rhs;
                                                    // A null on either side compares as equal.
                                                    if (entry1 == null || entry2 == null) {
                                                        return 0;
                                                    }

                                                    // Each mode compares only the group's own file item;
                                                    // equal keys return 0 and any unlisted mode keeps
                                                    // the current order. Example in size mode: groups of
                                                    // 500 and 200 bytes compare as -1, so the 500-byte
                                                    // group comes first.
                                                    switch (sortMode) {
                                                        case 4:
                                                            if (entry1.fileItem.modifiedTime != entry2.fileItem.modifiedTime) {
                                                                if (entry1.fileItem.modifiedTime < entry2.fileItem.modifiedTime) {
                                                                    return -1;
                                                                } else {
                                                                    return 1;
                                                                }
                                                            }
                                                            break;
                                                        case 0:
                                                            if (entry1.fileItem.modifiedTime != entry2.fileItem.modifiedTime) {
                                                                if (entry1.fileItem.modifiedTime > entry2.fileItem.modifiedTime) {
                                                                    return -1;
                                                                } else {
                                                                    return 1;
                                                                }
                                                            }
                                                            break;
                                                        case 1:
                                                            if (entry1.fileItem.size != entry2.fileItem.size) {
                                                                if (entry1.fileItem.size > entry2.fileItem.size) {
                                                                    return -1;
                                                                } else {
                                                                    return 1;
                                                                }
                                                            }
                                                            break;
                                                        case 2:
                                                            // Name order uses String.compareTo, so it is
                                                            // case-sensitive and follows character codes.
                                                            return entry1.fileItem.name.compareTo(
                                                                    entry2.fileItem.name);
                                                    }
                                                    return 0;
                                                }
                                            });
                                } catch (Exception exception) {
                                }

                                groups.clear();
                                groups.addAll(sortList);
                            }

                            // The sorted groups fill the list handed in by the view and then
                            // become the search bar's source list.
                            itemList.addAll(groups);

                            if (searchBar != null) {
                                searchBar.setApps(groups);
                            }
                        }
                    }
                });

        // Moves the delete button above the soft keyboard
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (cleanButtonY == 0) {
                    cleanButtonY = cleanButton.getY();
                }

                Rect r = new Rect();

                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the lowest visible pixel row; what the root view extends below it is
                // covered by the keyboard or system insets, and more than 300 px counts as an open
                // keyboard, otherwise the button returns to its captured Y.
                int heightDiff = screenHeight - r.bottom;

                if (heightDiff > 300) {
                    if (decorView != null) {
                        // Puts the button's top just above the keyboard. Example: decor 2000,
                        // keyboard 800, button 150, status bar 60 gives y = 990. Like
                        // keyboardHeight, statusBarHeight is kept from the instance that measured
                        // it.
                        cleanButton.setY(
                                decorView.getHeight() - keyboardHeight - cleanButton.getHeight() -
                                        statusBarHeight);
                    }
                } else {
                    cleanButton.setY(cleanButtonY);
                }
            }
        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        decorView = getWindow().getDecorView();
        // Only an instance that still lacks a measured keyboard height installs this listener;
        // later instances reuse the static value.
        if (keyboardHeight <= 0) {

            // Measures the keyboard height the first time it opens
            decorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {

                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);

                    int visibleDisplayHeight = r.bottom - r.top;
                    int heightDiff;
                    double visibleRatio = 1;

                    int screenHeight = decorView.getHeight();
                    // Example: a 2000 px decor with a 1500 px visible frame gives a ratio of 0.75,
                    // below 0.8, so the keyboard counts as shown.
                    visibleRatio = (double) visibleDisplayHeight / (double) screenHeight;
                    boolean visible = visibleRatio < 0.8;
                    statusBarHeight = 0;

                    // Reads the status bar height from the internal dimension resources
                    try {
                        // Read by reflection on every layout pass after the reset above; if the
                        // lookup fails the stack trace is printed and statusBarHeight stays 0.
                        Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                        Object dimenObject = dimenClass.newInstance();
                        int resId = Integer.parseInt(
                                dimenClass.getField("status_bar_height").get(dimenObject).toString());
                        statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Example: decor 2000, visible frame 1200 and status bar 60 store a
                    // keyboardHeight of 740 on the change from hidden to shown.
                    if (visible && visible != keyboardVisible) {
                        heightDiff = screenHeight - visibleDisplayHeight - statusBarHeight;
                        keyboardHeight = heightDiff;
                    }
                    keyboardVisible = visible;
                }
            };

            decorView.getViewTreeObserver().addOnGlobalLayoutListener(decorLayoutListener);
        }

        CacheScanManager.getInstance(getApplicationContext());
        scanResult = CacheScanManager.getScanResult();
        // Without any scanned items no list is built and the screen closes after one second.
        if (scanResult != null && scanResult.items != null && scanResult.items.size() > 0) {
            totalSize = scanResult.totalSize;
            sortAnchorView.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.VISIBLE);
            CacheScanManager.ScanResult result = scanResult;
            if ((result != null) && (result.items != null)) {
                // Replaces the initial empty list; every top-level item and every copy starts
                // unselected.
                groups = new ArrayList<DuplicateGroup>();
                Iterator iterator = result.items.iterator();
                while (iterator.hasNext()) {
                    DuplicateGroup group = new DuplicateGroup();
                    FileItem cacheItem = (FileItem) iterator.next();
                    group.fileItem = cacheItem;
                    group.fileItem.checkState = 101;

                    // Items without copies are removed from scanResult.items itself and get no
                    // group.
                    if (group.fileItem.children == null || group.fileItem.children.isEmpty() || group.fileItem.children.size() == 0) {
                        iterator.remove();
                        continue;
                    }
                    for (Iterator iterator1 = group.fileItem.children.iterator();
                         iterator1.hasNext(); ) {
                        FileItem item = (FileItem) iterator1.next();
                        item.checkState = 101;
                        // itemType 1 is the same value onCreateViewHolder maps to
                        // DuplicateChildHolder.
                        item.itemType = 1;
                    }
                    groups.add(group);
                    group.fileItem.refreshState();
                }
            }

            cleanButton.setEnabled(true);
            cleanButton.setVisibility(View.VISIBLE);

            emptyView.setVisibility(View.GONE);
            // Loads the groups first so the summary, delete button and title are computed from the
            // fresh state; updateSummary also has to run before the stats call because it sets
            // fileCount.
            fileList.reloadData();
            updateSummary();
            updateDeleteButton();
            updateTitleState();
            StatsReporter.logEvent("Duplicate Files", null, "Activity", fileCount + "", totalSize + "");
        } else {
            handler.sendEmptyMessageDelayed(104, 1000);
        }
    }

    private void refreshList() {
        if (fileList != null) {
            fileList.notifyDataChanged();
        }
    }

    /**
     * Recounts every checked copy in all groups, whether or not a search is open, into
     * selectedCount and selectedSize; at size 0 the button is disabled, otherwise the size is
     * highlighted through Html.fromHtml. Example: checked copies of 3 MB and 2 MB give a count of
     * 2 and a label with the formatted 5 MB.
     */
    final void updateDeleteButton() {
        selectedCount = 0;
        selectedSize = 0L;
        String btnDesc = null;
        List<DuplicateGroup> listData =
                new ArrayList<>();
        listData.addAll(groups);
        for (DuplicateGroup group : listData) {
            if ((group != null) && (group.fileItem != null) &&
                    (group.fileItem.children != null)) {
                Iterator iterator = group.fileItem.children.iterator();
                while (iterator.hasNext()) {
                    FileItem cacheItem = (FileItem) iterator.next();
                    if (cacheItem.checkState == 102) {
                        selectedCount++;
                        selectedSize += cacheItem.size;
                    }
                }
            }
        }
        if (selectedSize == 0L) {
            cleanButton.setEnabled(false);
            btnDesc = getResources().getString(R.string.string_delete)
                    + " " + SizeFormatter.formatSize(selectedSize, false);
        } else {
            cleanButton.setEnabled(true);
            btnDesc = getResources().getString(R.string.string_delete)
                    + " <font color='#FFE900'>" +
                    SizeFormatter.formatSize(selectedSize, false) + "</font>";
        }
        cleanButton.setText(Html.fromHtml(btnDesc));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.fragment_app_apk_clean_btn) {

            StatsReporter.logEvent("Duplicate Files", "Delete",
                    totalSize + "", selectedSize + "", null);

            // The count comes from the last updateDeleteButton, which every selection change runs.
            int count = selectedCount;

            // While a dialog is showing no new one is built, and the tap leaves the current one as
            // it is.
            if ((deleteDialog == null) || !(deleteDialog.isShowing())) {
                String titleText = String.format(Locale.US,
                        getResources().getQuantityString(com.selritec.cache.R.plurals.wa_dialog_delete_x_items, count),
                        count);

                String desc = String.format(Locale.US,
                        getString(com.selritec.cache.R.string.app_clean_confirm_delete_dialog_desc),
                        getString(R.string.string_big_file_delete_des));

                String leftText = getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text);
                String rightText = getString(com.selritec.cache.R.string.wa_clean_dialog_delete_text);

                deleteDialog = new ConfirmDialog(this, titleText, desc, leftText, rightText);
                deleteDialog.setIcon(R.drawable.ic_dialog_big_files);
                deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public final void onConfirm() {
                        DialogUtils.dismiss(deleteDialog);
                        deleteSelected();
                        StatsReporter.logEvent("Duplicate Files", "Confirm", "DeleteDialog");
                    }

                    @Override
                    public final void onCancel() {
                        DialogUtils.dismiss(deleteDialog);
                        StatsReporter.logEvent("Duplicate Files", "Cancel", "DeleteDialog");
                    }

                    @Override
                    public final void onClose() {
                        DialogUtils.dismiss(deleteDialog);
                    }
                });
                // The tip is shown only on the first delete ever; the setting is then marked done.
                if (CacheSettings.isFirstDelete(getApplicationContext())) {
                    deleteDialog.showTip = true;
                    CacheSettings.setFirstDeleteDone(getApplicationContext());
                } else {
                    deleteDialog.showTip = false;
                }

                DialogUtils.show(deleteDialog);

            }
        } else if (id == R.id.iv_sort) {
            // The popup and its listener are built on the first tap and reused afterwards.
            if (sortPopup == null) {
                View sortPopupView =
                        LayoutInflater.from(this).inflate(
                                R.layout.popup_layout_duplicate_files_more,
                                null);
                getResources().getDimension(R.dimen.qb_px_120);
                getResources().getDimension(R.dimen.qb_px_140);
                sortPopup = new MorePopup(sortPopupView);
                sortPopup.sortListener = new MorePopup.SortPopupListener() {
                    @Override
                    public final void onSortByDateDesc() {
                        // Each sort choice stores its mode, logs it, reloads the list so the
                        // groups are sorted again, and closes the popup.
                        sortMode = 0;
                        StatsReporter.logEvent("Duplicate Files",
                                "Rank", null, sortMode + "", null);
                        fileList.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public final void onSortByDateAsc() {
                        sortMode = 4;
                        StatsReporter.logEvent("Duplicate Files",
                                "Rank", null, sortMode + "", null);
                        fileList.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public final void onSortBySize() {
                        sortMode = 1;
                        StatsReporter.logEvent("Duplicate Files",
                                "Rank", null, sortMode + "", null);
                        fileList.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public final void onSortByName() {
                        sortMode = 2;
                        StatsReporter.logEvent("Duplicate Files",
                                "Rank", null, sortMode + "", null);
                        fileList.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public final void showSortHelp() {
                        if (sortHelpDialog == null) {
                            sortHelpDialog = new SortHelpDialog(
                                    DuplicateFilesActivity.this);
                        }
                        PopupUtils.dismiss(sortPopup);
                        DialogUtils.show(sortHelpDialog);
                    }
                };
            }

            if (sortPopup != null) {
                // Negative offsets shift the popup left and up relative to its anchor.
                int posX = -(int) getResources().getDimension(R.dimen.qb_px_82);
                int posY = -(int) getResources().getDimension(R.dimen.qb_px_6);
                PopupUtils.showAsDropDown(sortPopup, sortAnchorView, posX, posY);
            }
        } else if (id == R.id.iv_search) {
            if (searchBar != null) {
                // Opening search starts with every group in scope, so select-all covers all rows
                // until the search bar reports matches.
                searchResults.clear();
                searchResults.addAll(groups);
                StatsReporter.logEvent("Duplicate Files", "Search", null);
                searchBar.showSearch(true);
            }
        } else if (id == R.id.duplicate_get_it) {
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
                // Each dismissal bumps the stored count that onCreate compares with 4.
                int showCount = PrefUtil.getInt(getApplicationContext(),
                        prefKey, 1);
                ++showCount;
                PrefUtil.putInt(getApplicationContext(), prefKey, showCount);
            }
        } else if (id == R.id.duplicate_files_checked) {
            // While a search with no matches is shown, the tap does nothing.
            if (searchBar != null && searchBar.isSearchShowing() && searchResults.size() <= 0) {
            } else {
                toggleSelectAll();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // While the keyboard is requested visible, the system handles back first.
                if (getWindow().getAttributes().softInputMode ==
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                    return super.onKeyDown(keyCode, event);
                }
                // Back first closes an open search bar and returns false without calling super, so
                // the screen stays open.
                if (searchBar != null && searchBar.isSearchShowing()) {
                    searchBar.showSearch(false);
                    updateSummary();
                    return false;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    public void finish() {
        // Rebuilds scanResult.items from the remaining groups' own file items and stores the
        // reduced total, then hands the result to the scan manager.
        if (groups != null && scanResult != null) {

            List<FileItem> buffer =
                    new ArrayList<>();

            for (DuplicateGroup group :groups) {
                if (group.fileItem != null) {
                    buffer.add(group.fileItem);
                }
            }

            scanResult.items = buffer;
            scanResult.totalSize = totalSize;

            CacheScanManager.getInstance(getApplicationContext());

            CacheScanManager.setScanResult(scanResult);
        }
        // RESULT_FIRST_USER is set on every close, the automatic close after an empty list
        // included.
        setResult(Activity.RESULT_FIRST_USER);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // With skipUi set the listeners, handler and dialog were never prepared, so only the base
        // teardown runs.
        if (skipUi) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        if (layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (decorLayoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(decorLayoutListener);
        }
        // Drops pending messages so a delayed close cannot call finish after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        DialogUtils.dismiss(deleteDialog);
    }

    /**
     * While the search bar shows, only groups in searchResults count and the label shows their
     * summed size; otherwise every group counts and the label shows totalSize. Example: groups of
     * 3 and 2 copies give 5 files, the kept first copies included.
     */
    final void updateSummary() {
        List<DuplicateGroup> temp = new ArrayList<>();
        temp.addAll(groups);

        long size = 0L;
        fileCount = 0;
        for (DuplicateGroup data : temp) {
            if ((searchBar != null) && searchBar.isSearchShowing() &&
                    !(searchResults
                            .contains(data))) {
                continue;
            }
            if ((data.fileItem == null) || (data.fileItem.children == null)) {
                continue;
            }
            for (FileItem item : data.fileItem.children) {
                size += item.size;
                fileCount++;
            }
        }
        if (sizeText != null) {
            if ((searchBar != null) && searchBar.isSearchShowing()) {
                sizeText.setText(SizeFormatter.formatSize(size, false));
            } else {
                sizeText.setText(SizeFormatter.formatSize(totalSize, false));
            }
        }

        if (countText != null) {
            countText.setText(
                    String.format(Locale.US,
                            getResources().getString(R.string.string_n_files), fileCount + ""));
        }
    }

    /**
     * Counts over all groups whatever the search shows; with no copies at all, selected and total
     * are both 0, so the selected icon shows. Example: 1 of 5 checked gives the partly checked
     * icon and state 103.
     */
    final void updateSelectAllIcon() {
        List<DuplicateGroup> mGroupItems = new ArrayList<>();
        mGroupItems.addAll(groups);
        int selected = 0;
        int total = 0;
        for (DuplicateGroup group : mGroupItems) {
            if ((group.fileItem != null) && (group.fileItem.children != null)) {
                for (FileItem cacheItem : group.fileItem.children) {
                    ++total;
                    if (cacheItem.checkState == 102) {
                        ++selected;
                    }
                }
            }
        }
        if (checkIcon != null) {
            if (selected == total) {
                selectState = 102;
                checkIcon.setImageResource(R.drawable.rubblish_list_item_selected);
            } else if (selected == 0) {
                selectState = 101;
                checkIcon.setImageResource(R.drawable.ic_appmanager_unselected);
            } else {
                selectState = 103;
                checkIcon.setImageResource(R.drawable.rubblish_list_item_partly_check);
            }
        }
    }

    /**
     * Cycles from selectState: unselected moves to the keep-first selection in every group in
     * scope, any other state clears all copies in scope. Groups hidden by an open search keep
     * their states.
     */
    private void toggleSelectAll() {
        List<DuplicateGroup> temp = new ArrayList<>();
        temp.addAll(groups);
        if (selectState == 101) {
            // The partly selected state is used even though every duplicate gets checked, so the
            // next tap clears the selection.
            selectState = 103;
            checkIcon.setImageResource(R.drawable.rubblish_list_item_partly_check);
            for (DuplicateGroup data : temp) {
                if ((searchBar.isSearchShowing()) && !(searchResults.contains(data))) {
                    continue;
                }
                if ((data.fileItem == null) || (data.fileItem.children == null)) {
                    continue;
                }

                // Keep the first copy of each group, select all others
                data.fileItem.checkState = 103;
                for (int i = 0; i < data.fileItem.children.size(); i++) {
                    FileItem item = data.fileItem.children.get(i);
                    if (i == 0) {
                        item.checkState = 101;
                    } else {
                        item.checkState = 102;
                    }
                }
            }
        } else if (selectState == 103) {
            selectState = 101;
            checkIcon.setImageResource(R.drawable.ic_appmanager_unselected);
            for (DuplicateGroup data : temp) {
                if ((searchBar.isSearchShowing()) && !(searchResults.contains(data))) {
                    continue;
                }
                if ((data.fileItem == null) || (data.fileItem.children == null)) {
                    continue;
                }

                data.fileItem.checkState = 101;
                Iterator childIterator = data.fileItem.children.iterator();
                while (childIterator.hasNext()) {
                    FileItem item = (FileItem) childIterator.next();
                    item.checkState = 101;
                }
            }
        } else {
            selectState = 101;
            checkIcon.setImageResource(R.drawable.ic_appmanager_unselected);
            for (DuplicateGroup data : temp) {
                if ((searchBar.isSearchShowing()) && !(searchResults.contains(data))) {
                    continue;
                }
                if ((data.fileItem == null) || (data.fileItem.children == null)) {
                    continue;
                }

                data.fileItem.checkState = 101;
                Iterator childIterator = data.fileItem.children.iterator();
                while (childIterator.hasNext()) {
                    FileItem item = (FileItem) childIterator.next();
                    item.checkState = 101;
                }
            }
        }
        // Writes the same group objects back in the same order.
        groups.clear();
        groups.addAll(temp);
        // updateSelectAllIcon is not called, so the icon keeps what this toggle set.
        refreshList();
        updateDeleteButton();
        updateTitleState();
        updateSummary();
    }

    /**
     * With any copy selected the title shows the highlighted count over a blue bar with white
     * icons, otherwise the default title and colours return. It reads selectedCount, so
     * updateDeleteButton has to run first.
     */
    final void updateTitleState() {
        if (selectedCount > 0) {
            titleText.setTextColor(getResources().getColor(R.color.white));
            String selectedNum =
                    "<font color='#FFE900'>" + selectedCount + "</font>";
            String title = String.format(Locale.US, getString(R.string.dp_rubbish_select_count),
                    selectedNum);
            titleText.setText(Html.fromHtml(title));
            titleBarContainer.setBackgroundColor(getResources().getColor(R.color.security_main_blue));
            setStatusBarColor(getResources().getColor(R.color.security_main_blue));
            backButton.setImageResource(R.drawable.ic_elite_back_white);
            searchButton.setImageResource(R.drawable.ic_search_white);
            sortButton.setImageResource(R.drawable.duplicate_more_white);
        } else {
            titleText.setTextColor(getResources().getColor(R.color.black));
            titleText.setText(R.string.string_duplicate_files);
            titleBarContainer.setBackgroundColor(getResources().getColor(R.color.color_main_bg_blue));
            setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
            backButton.setImageResource(R.drawable.ic_elite_back);
            searchButton.setImageResource(R.drawable.ic_search_black);
            sortButton.setImageResource(R.drawable.duplicate_more);
        }
        updateSummary();
    }

    /**
     * Derives each group's checkState from its copies. Example: 2 of 3 checked gives partly
     * selected and 3 of 3 gives selected; an empty copy list counts as selected, since 0 equals
     * its size.
     */
    private void syncGroupStates() {
        if ((groups == null) || groups.size() == 0) {
            return;
        }
        int tempSelCount = 0;

        for (DuplicateGroup group : groups) {
            if ((group == null) || (group.fileItem == null) ||
                    (group.fileItem.children == null)) {
                continue;
            }
            List<FileItem> items = group.fileItem.children;
            tempSelCount = 0;

            for (FileItem cacheItem : items) {
                if (cacheItem.checkState == 102) {
                    tempSelCount++;
                }
            }

            if (tempSelCount == items.size()) {
                group.fileItem.checkState = 102;
            } else if (tempSelCount == 0) {
                group.fileItem.checkState = 101;
            } else {
                group.fileItem.checkState = 103;
            }
        }
    }

    /**
     * Builds a dialog with the file's name, size, date and folder and an open action; image files
     * get a Glide thumbnail with corners rounded by 4 dp, other files an icon chosen by file type.
     */
    private void showFileDetailDialog(final FileItem cacheItem) {
        if ((deleteDialog == null) || !(deleteDialog.isShowing())) {
            String titleText = new File(cacheItem.path).getName();

            String desc;
            CharSequence date = getString(R.string.string_app_uninstall_by_date) + ":" +
                    DateFormatter.formatDate(cacheItem.modifiedTime);
            CharSequence size = getString(R.string.string_av_malware_size)
                    + SizeFormatter.formatSize(cacheItem.size, false);

            CharSequence folder = getString(R.string.string_path) + ":" +
                    new File(cacheItem.path).getParent();

            desc = TextUtils.concat(size,
                    "\n",
                    date,
                    "\n",
                    folder).toString();

            String leftText = getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text);
            String rightText = getString(R.string.open);

            deleteDialog = new ConfirmDialog(this, titleText, desc,
                    leftText, rightText);
            ImageView iconView = deleteDialog.iconView;
            String type = CategoryMapper.getFileType(cacheItem.path);
            if (CategoryMapper.isImage(type) && (iconView != null)) {
                int angle = 4;
                RoundedCornerTransform transform = new RoundedCornerTransform(this,
                        DensityUtils.dp2px(getApplicationContext(),
                                angle));
                transform.init();
                com.bumptech.glide.Glide.with(getApplicationContext()).load(cacheItem.path)
                            .centerCrop().transform(transform).into(iconView);
            } else if (iconView != null) {
                iconView.setImageResource(FileIconResolver.getIconRes(type));
            }
            iconView.setVisibility(View.VISIBLE);

            deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public final void onConfirm() {
                    DialogUtils.dismiss(deleteDialog);
                    CategoryMapper.openFile(
                            DuplicateFilesActivity.this,
                            new File(cacheItem.path));
                    StatsReporter.logEvent("Duplicate Files", "Open", "DetailesDialog");
                }

                @Override
                public final void onCancel() {
                    DialogUtils.dismiss(deleteDialog);
                    StatsReporter.logEvent("Duplicate Files", "Cancel", "DetailesDialog");
                }

                @Override
                public final void onClose() {
                    DialogUtils.dismiss(deleteDialog);
                }
            });
        }
        DialogUtils.show(deleteDialog);
    }

    /**
     * Keeps deleteSelected from being entered again before it has finished.
     */
    boolean deleting;

    private void deleteSelected() {
        if (deleting) {
            return;
        }
        deleting = true;
        // The set rows derive their state from the copies only when bound, so copies checked on
        // their own are counted here again.
        syncGroupStates();

        List<FileItem> filesToDelete =
                new ArrayList<>();
        List<FileItem> partlySelected =
                new ArrayList<>();

        List temp = new ArrayList();
        temp.addAll(groups);

        Iterator iterator = temp.iterator();
        while (iterator.hasNext()) {
            DuplicateGroup data = (DuplicateGroup) iterator.next();
            if ((data.fileItem == null) || (data.fileItem.children == null)) {
                continue;
            }
            // Fully selected groups lose all copies and are dropped, partly selected ones lose
            // their checked copies, and unselected groups are left as they are. Example: 3 copies
            // with the first kept lose 2 and keep 1, so the group is dropped below.
            if (data.fileItem.checkState == 102) {
                filesToDelete.addAll(data.fileItem.children);
                iterator.remove();
            } else if (data.fileItem.checkState == 103) {
                for (Iterator childIterator = data.fileItem.children.iterator();
                        childIterator.hasNext(); ) {
                    FileItem cacheItem = (FileItem) childIterator.next();
                    if (cacheItem.isChecked()) {
                        filesToDelete.add(cacheItem);
                        childIterator.remove();
                    }
                }
                // A group with a single file left has no duplicates any more
                if (data.fileItem.children.size() < 2) {
                    iterator.remove();
                }
            }
        }
        // The surviving groups are written back before the list reloads, so onLoadItems sorts only
        // what is left.
        groups.clear();
        groups.addAll(temp);

        // The toast text is formatted here, before selectedSize is reset to 0 below.
        String messageTip = String.format(Locale.US,
                getString(com.selritec.cache.R.string.app_clean_h_c_d_d),
                new Object[] {
                        SizeFormatter.formatSize(selectedSize, false)
                });
        // savedSize is a static running total shared with other screens.
        DuplicateFilesViewHolder.savedSize += selectedSize;
        // Hands the list to CacheCleaner for deletion and notification and to the scan manager for
        // removal, then lowers totalSize by the deleted bytes.
        CacheCleaner.deleteFiles(getApplicationContext(), filesToDelete);
        CacheCleaner.notifyCleaned(getApplicationContext());
        CacheScanManager.getInstance(getApplicationContext()).removeItems(filesToDelete);
        totalSize -= selectedSize;
        selectedSize = 0;
        // After the reload, the button, title, summary and select-all icon are recomputed from the
        // pruned groups; the button recount also returns selectedCount to 0 once no checked copies
        // remain.
        fileList.reloadData();
        updateDeleteButton();
        updateTitleState();
        updateSummary();
        updateSelectAllIcon();
        deleting = false;
        Toast.makeText(getApplicationContext(), messageTip, Toast.LENGTH_SHORT).show();
    }
}
