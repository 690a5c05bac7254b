/*
 * Shows the large files found by CacheScanManager as one expandable group in a
 * StickyHeaderRecyclerView, where the user can check, sort, search, open and delete them. onCreate
 * reads the stored scan result and posts UPDATE_RESULTS; the handler turns it into the items list,
 * and the recycler callback sorts that list by sortMode and hands every file to the search bar.
 * The group and child listeners keep the check states, selectedCount and selectedSize in step, and
 * refreshDeleteButton and refreshTitle redraw from those totals. Deleting rebuilds items from the
 * unchecked files, and finish writes the remaining files back into the scan result. keyboardHeight
 * and statusBarHeight are static, so values measured by one instance carry over to later ones.
 */
package com.selmevio.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.PopupUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.holder.BigFilesCardHolder;
import com.selmevio.listholder.BigFilesChildHolder;
import com.selmevio.listholder.HolderFactory;
import com.selmevio.listholder.UninstallGroupHolder;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.FileIconResolver;
import com.selmevio.view.SearchBarLayout;
import com.selmevio.view.SortPopupWindow;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.selritec.cache.CacheSettings;
import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.cache.scanner.base.CacheCleaner;
import com.selritec.cache.scanner.base.ProcessBaseActivity;
import com.selritec.file.util.CategoryMapper;
import com.ui.widget.dialog.ConfirmDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener; onClick tells the back, delete, sort and search views apart by
 * their ids.
 */
public class LargeFilesActivity extends ProcessBaseActivity implements View.OnClickListener  {
    private View searchBarTitleLayout;
    private SearchBarLayout searchBar;
    private ImageView sortButton;
    StickyHeaderRecyclerView recyclerView;
    private View titleLayout;
    private ImageView backButton;
    private TextView titleView;
    private ImageView searchButton;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private View progressView;
    private LinearLayout titleBar;


    /**
     * Message codes for handler: UPDATE_RESULTS builds and shows the list, EMPTY shows the empty
     * view and schedules FINISH, FINISH closes the screen. They share numbers with the check
     * states below, but they are only compared with Message.what.
     */
    private static final int UPDATE_RESULTS = 101;
    private static final int EMPTY = 103;
    private static final int FINISH = 104;

    // check states of groups and files
    private static final int UNSELECTED = 101;
    private static final int SELECTED = 102;
    /**
     * MID marks a group in which some, but not all, files are checked.
     */
    private static final int MID = 103;

    RelativeLayout rootLayout;
    ConfirmDialog confirmDialog;
    SortPopupWindow sortPopup;
    TextView deleteButton;
    /**
     * Set when onCreate returns before any views or listeners are bound, so onDestroy then does
     * nothing but call super.
     */
    private boolean skipped;
    /**
     * The groups given to the recycler. After UPDATE_RESULTS it holds at most one large-files
     * group, and after a delete it holds exactly one rebuilt group.
     */
    public List<ListGroupItemForRubbish> items = new ArrayList<>();
    /**
     * Running total of the sizes of checked files. Listeners change it step by step rather than
     * recounting, and a delete resets it to 0.
     */
    long selectedSize = 0;
    /**
     * Number of checked files, kept in step with selectedSize and shown in the title while above
     * zero.
     */
    int selectedCount = 0;
    /**
     * Set during onConfirm so a second confirm cannot start another delete before the first has
     * finished.
     */
    boolean isDeleting;
    // 0: newest first, 1: largest first, 2: by name, 4: oldest first
    int sortMode = 1;
    /**
     * Static, so it outlives this activity. onCreate installs the measuring listener only while it
     * is still 0 or less.
     */
    public static int keyboardHeight;
    /**
     * Taken from CacheScanManager in onCreate, read when UPDATE_RESULTS runs, and written back
     * with the remaining files in finish.
     */
    private CacheScanManager.ScanResult scanResult;
    View decorView;
    static int statusBarHeight;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so every
     * message below runs there, after the step that posted it has returned.
     */
    Handler handler = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_RESULTS:
                    sortButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Builds a fresh items list holding one group typed TYPE_LARGE. The loop fills
                    // the group only when result.type matches; otherwise the group stays as
                    // created.
                    CacheScanManager.ScanResult result = scanResult;
                    if (result != null) {
                        items = new ArrayList<ListGroupItemForRubbish>();
                        ListGroupItemForRubbish item = new ListGroupItemForRubbish();
                        item.title = getResources().getString(R.string.large_files_card_title);
                        item.displayType = CacheScanManager.TYPE_LARGE;
                        items.add(item);
                        // An explicit iterator lets the group be removed mid-loop. A group with no
                        // children or a total size of 0 is dropped, which leaves items empty and
                        // leads onLoadItems to post EMPTY.
                        for (Iterator<ListGroupItemForRubbish> iterator = items.iterator();iterator.hasNext() ;) {
                            ListGroupItemForRubbish uiItem = iterator.next();
                            if (result.type == uiItem.displayType) {
                                uiItem.checkState = UNSELECTED;
                                uiItem.size = result.totalSize;
                                // The group takes the scan result's own list object, so removing
                                // zero-size files below also removes them from result.items.
                                uiItem.children = result.items;
                                if (uiItem.children == null || uiItem.children.isEmpty()
                                        || (uiItem.size == 0)) {
                                    iterator.remove();
                                    continue;
                                }
                                for (Iterator<FileItem> iterChild = uiItem.children.iterator(); iterChild.hasNext();) {
                                    FileItem child = iterChild.next();
                                    // Files of size 0 are removed so they never show or count
                                    // toward a selection.
                                    if (child.size == 0) {
                                        iterChild.remove();
                                        continue;
                                    }
                                    // Links each kept file to this group; onCheckClick later
                                    // reaches the group through the file to recompute its check
                                    // state.
                                    child.parentGroup = uiItem;
                                }
                                uiItem.refreshState();
                            }
                        }
                    }
                    // Runs even when result is null. The delete button is shown here, and
                    // refreshDeleteButton just below disables it again while selectedSize is 0.
                    deleteButton.setEnabled(true);
                    deleteButton.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    recyclerView.reloadData();
                    refreshDeleteButton();
                    refreshTitle();
                    break;
                case EMPTY:
                    sortButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    // Example: with nothing left, the empty view shows for 1000 ms and then FINISH
                    // closes the screen.
                    handler.sendEmptyMessageDelayed(FINISH, 1000);
                    break;
                case FINISH:
                    finish();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each of the three early exits sets skipped and still calls super.onCreate, which Android
        // requires before onCreate returns, and then leaves without a content view.
        boolean firstRun = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        if (!ActivityGuard.canCreate(firstRun, getClass().getName())) {
            skipped = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        if (!ActivityGuard.canShow(firstRun, getClass().getName())) {
            skipped = true;
            super.onCreate(savedInstanceState);
            return;
        }
        // With a nonzero status the screen closes at once. super.finish() skips this class's
        // finish, so neither the write-back nor setResult(1) runs.
        if (FantasyCore.getStatus() != 0) {
            skipped = true;
            super.onCreate(savedInstanceState);

            super.finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_app_apk);
        setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
        rootLayout = findViewById(R.id.fragment_app_apk_root);
        titleLayout = findViewById(R.id.fragment_app_apk_title);
        this.titleLayout.setVisibility(View.VISIBLE);
        backButton = findViewById(R.id.iv_back);
        searchBarTitleLayout = findViewById(R.id.app_searchbar_title_layout);
        searchButton = findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        sortButton = findViewById(R.id.iv_sort);
        // Hidden until UPDATE_RESULTS has data to sort. EMPTY hides it again.
        sortButton.setVisibility(View.GONE);
        sortButton.setOnClickListener(this);
        searchBar = findViewById(R.id.app_uninstall_search_layout);
        searchBar.setSearchCallback(searchListener);
        searchBar.setViews(searchBarTitleLayout);
        searchBar.setEditSearchHint(getResources().getString(R.string.string_search));
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        // Uses the same view id as searchBarTitleLayout, so refreshTitle recolors the bar that the
        // search bar was also given.
        titleBar = findViewById(R.id.app_searchbar_title_layout);
        titleView.setText(R.string.large_files_card_title);
        emptyLayout = findViewById(R.id.fragment_app_apk_noapk_ll);
        progressView = findViewById(R.id.empty_progress);
        deleteButton = findViewById(R.id.fragment_app_apk_clean_btn);
        deleteButton.setOnClickListener(this);

        emptyText = findViewById(R.id.fragment_app_apk_noapk_tv);
        emptyText.setText(getString(R.string.string_empty_big_files));

        recyclerView = findViewById(R.id.fragment_app_apk_rv);
        // Sticky headers are off. The callback below supplies the view holders and the data for
        // each load.
        recyclerView.setUseStickyHeader(false);
        recyclerView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup viewGroup, int viewType) {
                // Both listeners go to every holder, so group checkbox taps reach itemListener and
                // file taps reach childListener.
                return HolderFactory.createHolder(context, viewGroup, viewType, itemListener, childListener);
            }

            // Fills the recycler's list from items. With items empty it posts EMPTY and adds
            // nothing. Otherwise it re-sorts the first group's files by sortMode, adds all groups,
            // and gives a flat list of every file to the search bar for filtering.
            @Override
            public void onLoadItems(List<ExpandableGroup> list) {
                if (items.isEmpty()) {
                    handler.sendEmptyMessage(EMPTY);
                    return;
                }
                if (!items.isEmpty()) {
                    List<FileItem> children = items.get(0).getChildrenList();
                    List<FileItem> newChildren = new ArrayList<>();
                    newChildren.addAll(children);
                    // Example for mode 1: sizes 5, 9 and 2 come out as 9, 5, 2. Mode 0 puts the
                    // larger modifiedTime first and mode 4 the smaller. Mode 2 uses
                    // String.compareTo, which compares by char value, so "Zip" sorts before "apk".
                    // A null entry, equal keys or any other mode return 0, and because
                    // Collections.sort is stable, such files keep their order.
                    Collections.sort(newChildren, new Comparator() {
                        @Override
                        public int compare(Object obj1, Object obj2) {
                            FileItem lhs = (FileItem) obj1;
                            FileItem rhs = (FileItem) obj2;
                            if (lhs == null || rhs == null) {
                                return 0;
                            }
                            switch (sortMode) {
                                case 1:
                                    if (lhs.size != rhs.size) {
                                        return lhs.size > rhs.size ? -1 : 1;
                                    } else {
                                        return 0;
                                    }
                                case 0:
                                    if (lhs.modifiedTime != rhs.modifiedTime) {
                                        return lhs.modifiedTime > rhs.modifiedTime ? -1 : 1;
                                    } else {
                                        return 0;
                                    }
                                case 2:
                                    return lhs.name.compareTo(rhs.name);
                                case 4:
                                    if (lhs.modifiedTime != rhs.modifiedTime) {
                                        return lhs.modifiedTime < rhs.modifiedTime ? -1 : 1;
                                    } else {
                                        return 0;
                                    }
                            }
                            return 0;
                        }
                    });
                    // The sorted copy is written back into the group's existing list instead of
                    // replacing it, so anything else holding that list sees the new order.
                    children.clear();
                    children.addAll(newChildren);
                }
                list.addAll(items);
                // Every group's files are collected; with the single large-files group this is
                // just its sorted files.
                List<FileItem> allFiles = new ArrayList<>();
                List<ListGroupItemForRubbish> groups = new ArrayList<>();
                groups.addAll(items);
                for (Iterator<ListGroupItemForRubbish> iterator = groups.iterator(); iterator.hasNext(); ) {
                    List<FileItem> groupFiles = iterator.next().getChildrenList();
                    for (FileItem f : groupFiles) {
                        allFiles.add(f);
                    }
                }
                if (searchBar != null) {
                    searchBar.setApps(allFiles);
                }
            }
        });

        // keeps the delete button above the soft keyboard
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Records the button's resting Y on the first layout pass, with 0 meaning not yet
                // read, so it can be restored when the keyboard closes.
                if (deleteButtonY == 0.0f) {
                    deleteButtonY = deleteButton.getY();
                }

                // Treats a gap of more than 300 px between the root view's height and the bottom
                // of the visible frame as an open keyboard. Example: a root height of 2000 and a
                // frame bottom of 1260 leave 740, so the button is raised.
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLayout.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > 300) {
                    if (decorView != null) {
                        // statusBarHeight, like keyboardHeight, is kept from the instance that
                        // measured it. Example: 2000 - 740 - 120 - 60 places the button at
                        // Y = 1080.
                        deleteButton.setY(decorView.getHeight() - keyboardHeight - deleteButton.getHeight() - statusBarHeight);
                    }

                } else {
                    // With the keyboard gone, the button goes back to the Y recorded on the first
                    // pass.
                    deleteButton.setY(deleteButtonY);
                }
            }
        };
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        decorView = getWindow().getDecorView();
        // Only an instance that starts with keyboardHeight unmeasured adds this listener. It stays
        // registered until onDestroy and keeps watching for the keyboard to open.
        if (keyboardHeight <= 0) {
            // measures the keyboard height the first time it is shown
            decorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);

                    // Example: a visible height of 1100 in a 2000 px decor view gives a ratio of
                    // 0.55, below 0.8, so the keyboard counts as shown.
                    int screenHeight = r.bottom - r.top;

                    int totalHeight = decorView.getHeight();

                    double ratio = screenHeight / (double) totalHeight;

                    boolean shown = (ratio < 0.8);
                    // Reset on every pass, so it stays 0 whenever the reflective lookup below
                    // throws.
                    statusBarHeight = 0;
                    int resourceId = 0;
                    try {
                        // status bar height resource of the platform, read by reflection
                        Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                        Object obj = clazz.newInstance();
                        Field field = clazz.getField("status_bar_height");
                        // The field holds a resource id, read through toString and parsed before
                        // it is turned into pixels.
                        resourceId = Integer.parseInt(field.get(obj).toString());
                        statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The height is taken only when the keyboard goes from hidden to shown.
                    // Example: 2000 - 1100 - 60 gives a keyboardHeight of 840.
                    if (shown && shown != keyboardVisible) {
                        keyboardHeight = totalHeight - screenHeight - statusBarHeight;
                    }
                    // Keeps the state from the last pass so the next pass can tell when the
                    // keyboard has just opened.
                    keyboardVisible = shown;
                }
            };
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(decorLayoutListener);
        }


        // The instance returned here is not used; the call comes before the static getScanResult,
        // as it does before setScanResult in finish.
        CacheScanManager.getInstance(getApplicationContext());
        scanResult = CacheScanManager.getScanResult();

        // With a result, the card count and total size are logged and the list is built later
        // through UPDATE_RESULTS. With none, the screen closes after 1000 ms without showing the
        // empty view.
        if (scanResult != null) {
            int cardSize = 0;
            long size = scanResult.totalSize;

            if (scanResult.items != null) {
                cardSize = scanResult.items.size();
            }
            StatsReporter.logEvent("Big Files", null, "Activity", String.valueOf(cardSize), String.valueOf(size));
            handler.sendEmptyMessage(UPDATE_RESULTS);
        } else {
            handler.sendEmptyMessageDelayed(FINISH, 1000);
        }
    }

    /**
     * Switches the header between selection mode and normal mode, driven only by selectedCount.
     */
    final void refreshTitle() {
        if (selectedCount > 0) {
            titleView.setTextColor(getResources().getColor(R.color.white));
            // Example: with 3 checked files, the count becomes a highlighted "3" font tag that is
            // put into the format string and drawn through Html.fromHtml.
            String desContent = "<font color='#FFE900'>" + selectedCount + "</font>";
            String content = String.format(Locale.US, getString(R.string.dp_rubbish_select_count), desContent);
            titleView.setText(Html.fromHtml(content));
            titleBar.setBackgroundColor(getResources().getColor(R.color.security_main_blue));
            setStatusBarColor(getResources().getColor(R.color.security_main_blue));
            backButton.setImageResource(R.drawable.ic_elite_back_white);
            searchButton.setImageResource(R.drawable.ic_search_white);
            sortButton.setImageResource(R.drawable.ic_sort_white);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.black));
            titleView.setText(R.string.large_files_card_title);
            titleBar.setBackgroundColor(getResources().getColor(R.color.color_main_bg_blue));
            setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
            backButton.setImageResource(R.drawable.ic_elite_back);
            searchButton.setImageResource(R.drawable.ic_search_black);
            // The black icons and the normal colors return once nothing is checked.
            sortButton.setImageResource(R.drawable.ic_sort_black);
        }
    }

    /**
     * Swaps the recycler's data between search results and the full items list.
     */
    private SearchBarLayout.JunkSearchCallback searchListener = new SearchBarLayout.JunkSearchCallback() {
        @Override
        public void onSearchResult(List<ListGroupItemForRubbish> list) {
            // Results are copied into a new list, and a null result shows an empty list.
            List<ListGroupItemForRubbish> realItems = new ArrayList<ListGroupItemForRubbish>();
            if (list != null) {
                for (ListGroupItemForRubbish i : list) {
                    realItems.add(i);
                }
            }
            if (recyclerView != null) {
                recyclerView.setItemList(realItems);
                recyclerView.notifyDataChanged();
            }
        }

        @Override
        public void onSearchClosed() {
            if (recyclerView != null) {
                if (items != null && items.size() != 0) {
                    ListGroupItemForRubbish rubbish = items.get(0);
                    if (rubbish != null && rubbish.getChildrenList() != null) {
                        // Checks may have changed while searching, so the group state is recounted
                        // from its files. Example: 2 of 5 checked gives MID, 5 of 5 gives SELECTED
                        // and none gives UNSELECTED. A group with no files also counts as
                        // SELECTED, because 0 equals the size 0.
                        int checkCount = 0;
                        List<FileItem> files = rubbish.getChildrenList();
                        for (FileItem child : files) {
                            if (child.checkState == SELECTED) {
                                checkCount++;
                            }
                            // Re-links each file to the group that is being shown again.
                            child.parentGroup = rubbish;
                        }

                        if (checkCount == files.size()) {
                            rubbish.checkState = SELECTED;
                        } else if (checkCount == 0) {
                            rubbish.checkState = UNSELECTED;
                        } else {
                            rubbish.checkState = MID;
                        }
                    }
                }
                recyclerView.setItemList(items);
                recyclerView.notifyDataChanged();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.fragment_app_apk_clean_btn) {
            // Logs the current selection before anything is confirmed.
            StatsReporter.logEvent("Big Files", "Delete", "" + selectedSize, "" + selectedCount, null);
            int toDeleteCount = selectedCount;
            // A dialog is built only when none is showing. If one is already open, including the
            // file details dialog that shares this field, that dialog is passed to
            // DialogUtils.show again.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                // The plural form is picked by the number of files to delete and then filled in
                // with that same number.
                String title = String.format(Locale.US, getResources().
                        getQuantityString(com.selritec.cache.R.plurals.wa_dialog_delete_x_items, toDeleteCount), toDeleteCount);
                String desc = String.format(Locale.US, getString(com.selritec.cache.R.string.app_clean_confirm_delete_dialog_desc),
                        getString(R.string.string_big_file_delete_des));
                confirmDialog = new ConfirmDialog(this, title, desc, getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text),
                        getString(com.selritec.cache.R.string.wa_clean_dialog_delete_text));
                confirmDialog.setIcon(R.drawable.ic_dialog_big_files);
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        DialogUtils.dismiss(confirmDialog);

                        if (!isDeleting) {
                            isDeleting = true;

                            // Splits every group's files into checked ones to delete and unchecked
                            // ones to keep, and adds up the deleted sizes. Example: checked files
                            // of 100 MB and 50 MB plus one unchecked file give a totalSize of 150
                            // MB and one file kept.
                            final List<FileItem> deletes = new ArrayList<>();
                            List<FileItem> remaining = new ArrayList<>();
                            long totalSize = 0;
                            List<ListGroupItemForRubbish> itemChilds = new ArrayList<>();
                            for (ListGroupItemForRubbish item : items) {
                                if (item.children == null || item.children.isEmpty()) {
                                    continue;
                                }
                                for (FileItem f : item.children) {
                                    if (f.isChecked()) {
                                        deletes.add(f);
                                        totalSize += f.size;
                                    } else {
                                        remaining.add(f);
                                    }
                                }
                                itemChilds.add(item.removeCheckedElement(getApplicationContext()));
                            }
                            // All groups are replaced by one new group holding the unchecked
                            // files, and each of those files is linked to it.
                            ListGroupItemForRubbish parentItem = new ListGroupItemForRubbish();
                            parentItem.type = 2;
                            parentItem.children = remaining;
                            for (FileItem f : parentItem.children) {
                                f.parentGroup = parentItem;
                            }
                            items.clear();
                            items.add(parentItem);
                            String msg = String.format(Locale.US,
                                    getString(com.selritec.cache.R.string.app_clean_h_c_d_d),
                                    SizeFormatter.formatSize(totalSize, false));
                            // The freed size is added to a static counter on BigFilesCardHolder
                            // before the files are deleted and removed from CacheScanManager's
                            // result.
                            BigFilesCardHolder.savedSize += totalSize;
                            CacheCleaner.deleteFiles(getApplicationContext(), deletes);
                            CacheCleaner.notifyCleaned(getApplicationContext());
                            CacheScanManager instance = CacheScanManager.getInstance(getApplicationContext());
                            instance.removeItems(deletes);
                            // The totals go back to 0 because every checked file has just been
                            // deleted, so refreshDeleteButton disables the button.
                            selectedSize = 0;
                            selectedCount = 0;
                            recyclerView.reloadData();
                            refreshDeleteButton();
                            refreshTitle();
                            isDeleting = false;
                            // A group with a non-null but empty file list hides the list and posts
                            // EMPTY, which also skips the toast. Otherwise a toast reports the
                            // freed size.
                            boolean empty = false;
                            for (ListGroupItemForRubbish item : items) {
                                if (item.children == null || !item.children.isEmpty()) {
                                    continue;
                                }
                                recyclerView.setVisibility(View.GONE);
                                handler.sendEmptyMessage(EMPTY);
                                empty = true;
                                break;
                            }
                            if (!empty) {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Logged on every confirm, including one that arrives while isDeleting is
                        // already set.
                        StatsReporter.logEvent("Big Files", "Open", "DetailesDialog");
                    }

                    @Override
                    public void onCancel() {
                        DialogUtils.dismiss(confirmDialog);
                        StatsReporter.logEvent("Big Files", "Cancel", "DetailesDialog");

                    }

                    @Override
                    public void onClose() {
                        DialogUtils.dismiss(confirmDialog);
                    }
                });
                // The tip is shown only on the first delete ever; CacheSettings records that it
                // has been shown.
                if (CacheSettings.isFirstDelete(getApplicationContext())) {
                    confirmDialog.showTip = true;
                    CacheSettings.setFirstDeleteDone(getApplicationContext());
                } else {
                    confirmDialog.showTip = false;
                }

            }
            DialogUtils.show(confirmDialog);

        } else if (id == R.id.iv_sort) {
            // The popup is built once and then reused. Each sort choice stores its mode (0, 4, 1
            // or 2 as listed at sortMode), logs it, reloads the list and closes the popup. The new
            // order comes from the comparator in onLoadItems, which reads sortMode.
            if (sortPopup == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View root = inflater.inflate(R.layout.popup_layout_sort, null);

                float w = getResources().getDimension(R.dimen.qb_px_120);
                float h = getResources().getDimension(R.dimen.qb_px_140);
                sortPopup = new SortPopupWindow(root);
                sortPopup.sortListener = new SortPopupWindow.SortListener() {
                    @Override
                    public void onSortByDateDesc() {
                        sortMode = 0;
                        StatsReporter.logEvent("Big Files", "Rank", null, "" + sortMode, null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public void onSortByDateAsc() {
                        sortMode = 4;
                        StatsReporter.logEvent("Big Files", "Rank", null, "" + sortMode, null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public void onSortBySize() {
                        sortMode = 1;
                        StatsReporter.logEvent("Big Files", "Rank", null, "" + sortMode, null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public void onSortByName() {
                        sortMode = 2;
                        StatsReporter.logEvent("Big Files", "Rank", null, "" + sortMode, null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                };
            }
            if (sortPopup != null) {
                // Negative offsets move the popup left and up from its anchor below the sort
                // button.
                int xOff = -(int) getResources().getDimension(R.dimen.qb_px_82);
                int yOff = -(int) getResources().getDimension(R.dimen.qb_px_6);
                PopupUtils.showAsDropDown(sortPopup, sortButton, xOff, yOff);
            }
        } else if (id == R.id.iv_search) {
            if (searchBar != null) {
                StatsReporter.logEvent("Videos Clean", "Search", null);
                // Opens the search bar; its results come back through searchListener.
                searchBar.showSearch(true);
            }
        }
    }

    /**
     * Redraws the delete button from selectedSize alone.
     */
    final void refreshDeleteButton() {
        String cleanDesc;
        // At 0 the button is disabled and shows the plain label with the formatted zero size. Any
        // other size enables it and highlights the size.
        if (selectedSize == 0) {
            deleteButton.setEnabled(false);
            cleanDesc = getResources().getString(R.string.string_delete) + " " + SizeFormatter.formatSize(selectedSize, false);
        } else {
            deleteButton.setEnabled(true);
            cleanDesc = getResources().getString(R.string.string_delete) + " <font color='#FFE900'>"
                    + SizeFormatter.formatSize(selectedSize, false) + "</font>";
        }
        deleteButton.setText(Html.fromHtml(cleanDesc));
    }

    /**
     * Handles the group checkbox. From UNSELECTED it checks every file; from SELECTED or MID it
     * clears every file.
     */
    private UninstallGroupHolder.GroupActionListener itemListener
            = new UninstallGroupHolder.GroupActionListener() {
        @Override
        public void onGroupClick(ListGroupItemForRubbish group) {
            List<FileItem> childs = group.getChildrenList();
            if (group.checkState == UNSELECTED) {
                StatsReporter.logEvent("Big Files", "All Select", null);
                group.checkState = SELECTED;
                // Only files that were unchecked are added, so files already checked are not
                // counted twice.
                for (FileItem child : childs) {
                    if (child.checkState == UNSELECTED) {
                        selectedCount++;
                        selectedSize += child.size;
                    }
                    child.checkState = SELECTED;
                }
            } else {
                // Example: a MID group with files of 10 and 20 checked out of 5 loses 30 from
                // selectedSize and 2 from selectedCount.
                group.checkState = UNSELECTED;
                for (FileItem child : childs) {
                    if (child.checkState == SELECTED) {
                        selectedSize -= child.size;
                        selectedCount--;
                    }
                    child.checkState = UNSELECTED;
                }
            }
            if (recyclerView != null) {
                recyclerView.notifyDataChanged();
            }
            refreshDeleteButton();
            refreshTitle();
        }
    };

    /**
     * Handles taps on a single file and on its checkbox.
     */
    private BigFilesChildHolder.ChildClickListener childListener
            = new BigFilesChildHolder.ChildClickListener() {

        @Override
        public void onItemClick(final FileItem item) {

            // File types that CategoryMapper marks as directly openable are opened at once, with
            // no details dialog.
            if (CategoryMapper.isOpenDirectly(CategoryMapper.getFileType(item.path))) {
                CategoryMapper.openFile(getApplicationContext(), new File(item.path));
                return;
            }

            // Shares the confirmDialog field with the delete dialog. A new details dialog is built
            // only when none is showing.
            if ((confirmDialog == null) || !confirmDialog.isShowing()) {
                String title = new File(item.path).getName();

                // Builds the size, modified date and parent folder lines. Calling toString on the
                // result drops any styling from the parts.
                CharSequence content = TextUtils.concat(LargeFilesActivity.this.getString(R.string.string_av_malware_size) ,
                        SizeFormatter.formatSize(item.size, false),
                        "\n",
                        LargeFilesActivity.this.getString(R.string.string_app_uninstall_by_date),
                        ":",
                        DateFormatter.formatDate(item.modifiedTime),
                        "\n",
                        LargeFilesActivity.this.getString(R.string.string_path),
                        ":",
                        new File(item.path).getParent()
                );

                confirmDialog = new ConfirmDialog(LargeFilesActivity.this, title, content.toString(), LargeFilesActivity.this.getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text),
                        LargeFilesActivity.this.getString(R.string.open));

                confirmDialog.setIcon(FileIconResolver.getIconRes(CategoryMapper.getFileType(item.path)));
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        DialogUtils.dismiss(confirmDialog);
                        // Confirming opens the file through CategoryMapper, using the activity as
                        // context.
                        CategoryMapper.openFile(LargeFilesActivity.this, new File(item.path));
                        StatsReporter.logEvent("Big Files", "Open", "DetailesDialog");

                    }

                    @Override
                    public void onCancel() {
                        DialogUtils.dismiss(confirmDialog);
                        StatsReporter.logEvent("Big Files", "Cancel", "DetailesDialog");

                    }

                    @Override
                    public void onClose() {
                        DialogUtils.dismiss(confirmDialog);

                    }
                });
            }
            DialogUtils.show(confirmDialog);
        }

        @Override
        public void onCheckClick(FileItem item) {
            if (item.checkState == UNSELECTED) {
                selectedCount++;
                item.checkState = SELECTED;
                selectedSize += item.size;
                ListGroupItemForRubbish parent = item.getParent();
                List<FileItem> children = parent.getChildrenList();
                int checkedCount = 0;
                for (FileItem child : children) {
                    if (child.checkState == SELECTED) {
                        checkedCount++;
                    }
                }
                if (checkedCount == children.size()) {
                    parent.checkState = SELECTED;
                } else {
                    parent.checkState = MID;
                }
            } else {
                item.checkState = UNSELECTED;
                ListGroupItemForRubbish parent = item.getParent();
                List<FileItem> children = parent.getChildrenList();
                // Starts from the full count and subtracts each unchecked file. Example: 3 files
                // with only this one checked give 3 - 3 = 0, so the parent becomes UNSELECTED.
                int count = children.size();
                for (FileItem child : children) {
                    if (child.checkState == UNSELECTED) {
                        count--;
                    }
                }
                if (count == 0) {
                    parent.checkState = UNSELECTED;
                } else {
                    parent.checkState = MID;
                }
                selectedSize -= item.size;
                selectedCount--;
            }
            if (recyclerView != null) {
                recyclerView.notifyDataChanged();
            }
            refreshDeleteButton();
            refreshTitle();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                return super.onKeyDown(keyCode, event);
            } else {
                if (searchBar != null && searchBar.isSearchShowing()) {
                    searchBar.showSearch(false);
                    return false;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        if (items != null && items.size() > 0) {
            scanResult.items = items.get(0).children;
            long sum = 0;
            List<FileItem> result = scanResult.items;
            items.get(0).checkState = UNSELECTED;
            for (FileItem item : result) {
                sum += item.size;
                item.checkState = UNSELECTED;
            }
            scanResult.totalSize = sum;
            CacheScanManager.getInstance(getApplicationContext());
            CacheScanManager.setScanResult(scanResult);
        }
        // Result code 1 is set on every finish that goes through this override.
        setResult(1);
        super.finish();
    }


    /**
     * The button's resting Y, read on the first layout pass and restored when the keyboard closes.
     */
    float deleteButtonY = 0;
    /**
     * The keyboard state seen on the decor view's last layout pass.
     */
    boolean keyboardVisible = false;
    /**
     * Both listeners are kept in fields so onDestroy can unregister them.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    ViewTreeObserver.OnGlobalLayoutListener decorLayoutListener = null;

    @Override
    protected void onDestroy() {
        if (skipped) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        if (layoutListener != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (decorLayoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(decorLayoutListener);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        DialogUtils.dismiss(confirmDialog);
    }
}
