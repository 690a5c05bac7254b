/*
 * Shows the downloaded files found by the cache scan as one selectable group, lets the user sort,
 * search, open and delete them, and writes the remaining list back to the scan manager when the
 * screen closes. onCreate builds the views, adds layout listeners that move the delete button
 * above the soft keyboard, and posts a handler message: with a stored scan result the handler
 * builds the group and reloads the list, otherwise the activity finishes after one second. Each
 * reload goes through the recycler callback, which sorts the first group's children by sortType
 * and hands a flat copy to the search bar. The group and child listeners keep selectedCount and
 * selectedSize in step with the check states, and updateDeleteButton and updateTitleBar redraw
 * from those two totals. Deletion rebuilds groups as a single group of the unchecked files, and
 * finish reads only the first group.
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
import com.selmevio.holder.SelmeVioItemHolder2;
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

public class DownLoadFilesActivity extends ProcessBaseActivity implements View.OnClickListener {
    private ImageView backButton;

    private TextView titleText;

    private ImageView searchButton;

    private SearchBarLayout searchBar;

    private ImageView sortButton;

    /**
     * Delete button; its text shows the selected size, and the layout listener moves it above the
     * keyboard while one is shown.
     */
    TextView cleanButton;

    private LinearLayout emptyLayout;

    private TextView emptyText;

    /**
     * List view whose items are rebuilt by the HeaderCallback set in onCreate each time reloadData
     * is called.
     */
    StickyHeaderRecyclerView recyclerView;

    /**
     * Holds at most one group after the handler or a delete runs; onLoadItems, onSearchClosed and
     * finish all read only index 0.
     */
    public List<ListGroupItemForRubbish> groups = new ArrayList<>();

    /**
     * Set when onCreate returns early, so onDestroy skips the cleanup of views and listeners that
     * were never set up.
     */
    private boolean blocked;

    /**
     * Scan result read from CacheScanManager in onCreate; finish writes the surviving files and
     * their new total size back into it.
     */
    private CacheScanManager.ScanResult scanResult;

    /**
     * Sum of sizes of children in state 102, raised and lowered by the click listeners and reset
     * to 0 after a delete.
     */
    long selectedSize = 0;

    /**
     * Guards onConfirm of the delete dialog so a second confirm that arrives while one is running
     * returns at once.
     */
    boolean deleting;

    /**
     * Count of children in state 102; kept in step with selectedSize and shown in the title bar by
     * updateTitleBar.
     */
    int selectedCount = 0;

    /**
     * One dialog field is shared by the file details dialog and the delete dialog; each is rebuilt
     * only when no dialog is showing.
     */
    ConfirmDialog confirmDialog;

    private View searchBarTitleLayout;

    private View titleView;

    //清理按钮的原始 Y 坐标
    float cleanButtonY = 0;

    private LinearLayout titleBar;

    private View emptyProgress;

    /**
     * Besides the listed values, the comparator also takes 4, which sorts by modifiedTime oldest
     * first.
     */
    int sortType = 1;//默认按大小排序。 后续0:按日期
    // 1：按大小 2:按字母
    public static int keyboardHeight = 0;

    /**
     * Window decor view, measured by both layout listeners to place the delete button and compute
     * the keyboard height.
     */
    View decorView;
    /**
     * Static like keyboardHeight, so a value read by one instance is still used by later instances
     * that skip the decor listener.
     */
    static int statusBarHeight;
    /**
     * Last keyboard state seen by the decor listener; keyboardHeight is taken only on a change
     * from hidden to shown.
     */
    boolean keyboardShown = false;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    ViewTreeObserver.OnGlobalLayoutListener decorLayoutListener = null;

    /**
     * Runs three gates before building anything; failing any of them sets blocked and returns
     * after super.onCreate so the activity still has a valid lifecycle.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        boolean isNew = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        if (!ActivityGuard.canCreate(isNew, getClass().getName())) {
            blocked = true;
            super.onCreate(savedState);
            return;
        }
        getIntent();
        if (!ActivityGuard.canShow(isNew, getClass().getName())) {
            blocked = true;
            super.onCreate(savedState);
            return;
        }
        // Any nonzero core status ends the activity at once; super.finish skips this class's
        // finish, so the scan result is not written back.
        if (FantasyCore.getStatus() != 0) {
            blocked = true;
            super.onCreate(savedState);
            super.finish();
            return;
        }

        super.onCreate(savedState);
        setContentView(R.layout.fragment_app_apk);
        setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
        rootLayout = findViewById(R.id.fragment_app_apk_root);
        titleView = findViewById(R.id.fragment_app_apk_title);
        titleView.setVisibility(View.VISIBLE);
        searchBarTitleLayout = findViewById(R.id.app_searchbar_title_layout);
        backButton = findViewById(R.id.iv_back);
        searchButton = findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        sortButton = findViewById(R.id.iv_sort);
        sortButton.setVisibility(View.GONE);
        sortButton.setOnClickListener(this);
        searchBar = findViewById(R.id.app_uninstall_search_layout);
        searchBar.setSearchCallback(searchCallback);
        searchBar.setViews(searchBarTitleLayout);
        searchBar.setEditSearchHint(getResources().getString(R.string.string_search));
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        titleBar = findViewById(R.id.app_searchbar_title_layout);
        titleText.setText(R.string.bdr);
        emptyLayout = findViewById(R.id.fragment_app_apk_noapk_ll);
        emptyProgress = findViewById(R.id.empty_progress);
        cleanButton = findViewById(R.id.fragment_app_apk_clean_btn);
        cleanButton.setOnClickListener(this);
        emptyText = findViewById(R.id.fragment_app_apk_noapk_tv);
        emptyText.setText(getString(R.string.string_empty_download_files));
        recyclerView = findViewById(R.id.fragment_app_apk_rv);

        // Sticky headers are turned off; the single group header scrolls with the list.
        recyclerView.setUseStickyHeader(false);
        recyclerView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
                // Every view holder gets the same group and child listeners, so clicks in any row
                // reach the selection logic below.
                return HolderFactory.createHolder(context, parent, viewType, groupActionListener, itemActionListener);
            }

            @Override
            public void onLoadItems(List<ExpandableGroup> itemList) {
                // With no group left the handler shows the empty layout and then finishes after a
                // delay, and no items are added.
                if (groups.isEmpty() == true) {
                    handler.sendEmptyMessage(MIDDLE_EMPTY);
                    return;
                }

                /*
                    开始排序
                 */
                List listHolder = new ArrayList<>();
                if (!groups.isEmpty()) {
                    final List childrenList = groups.get(0).getChildrenList();
                    listHolder.addAll(childrenList);

                    // Ties return 0 for the size and date orders, and Collections.sort is stable,
                    // so equal items keep their previous order. For example, with sortType 1,
                    // sizes 5, 9, 9, 2 become 9, 9, 5, 2.
                    Collections.sort(listHolder, new Comparator() {
                        @Override
                        public int compare(Object item1, Object item2) {
                            FileItem o1 = (FileItem) item1;
                            FileItem o2 = (FileItem) item2;
                            if (null == o1 || null == o2) {
                                return 0;
                            }

                            switch (sortType) {
                                case 0:
                                    if (o1.modifiedTime != o2.modifiedTime) {
                                        return o1.modifiedTime > o2.modifiedTime ? -1 : 1;
                                    }
                                    break;
                                case 1:
                                    if (o1.size != o2.size) {
                                        return o1.size > o2.size ? -1 : 1;
                                    }
                                    break;
                                case 2:
                                    return o1.name.compareTo(o2.name);
                                case 4:
                                    if (o1.modifiedTime != o2.modifiedTime) {
                                        return o1.modifiedTime < o2.modifiedTime ? -1 : 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return 0;
                        }
                    });
                    // Writes the sorted order back into the list that getChildrenList returned, so
                    // the group itself now holds the new order.
                    childrenList.clear();
                    childrenList.addAll(listHolder);
                }
                itemList.addAll(groups);

                // Builds a flat list of every child across all groups; the search bar filters this
                // list and returns matching groups through searchCallback.
                List forSearchList = new ArrayList<>();
                List itemListForSearch = new ArrayList<>();
                itemListForSearch.addAll(groups);
                Iterator groupIterator = itemListForSearch.iterator();
                while (groupIterator.hasNext()) {
                    List children = ((ListGroupItemForRubbish) groupIterator.next()).getChildrenList();
                    Iterator iterator = children.iterator();
                    while (iterator.hasNext()) {
                        forSearchList.add(iterator.next());
                    }
                }
                if (searchBar != null) {
                    searchBar.setApps(forSearchList);
                }
            }
        });

        //监听上下状态栏的弹出，当底部弹起的时候要处理清理按钮的位置
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first layout pass records the button's resting Y, which is restored whenever
                // the keyboard is hidden.
                if (cleanButtonY == 0) {
                    //获取清理按钮的原始位置
                    cleanButtonY = cleanButton.getY();
                }
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLayout.getRootView().getHeight();
                // Pixels of root view hidden below the visible frame; for example a 2000 px root
                // with a frame bottom of 1400 gives 600, which counts as a keyboard.
                int heightDifference = screenHeight - r.bottom;
                // Consider keyboard shown when the difference between layout bottom
                // and visible display frame bottom is > 300 pixels
                if (heightDifference > 300) {
                    // This runs only when the visible frame is more than 300 px short of the root
                    // height. statusBarHeight, like keyboardHeight, is kept from the instance that
                    // measured it.
                    if (decorView != null) {
                        // Puts the button just above the keyboard: with a 2000 px decor,
                        // keyboardHeight 540, a 120 px button and a 60 px status bar, Y becomes
                        // 1280. If keyboardHeight is still 0 the button sits at the bottom of the
                        // decor.
                        cleanButton.setY(decorView.getHeight() - keyboardHeight - cleanButton.getHeight() - statusBarHeight);
                    }
                } else {
                    cleanButton.setY(cleanButtonY);
                }
            }
        };
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        decorView = getWindow().getDecorView();
        // keyboardHeight is static, so once any instance has measured it later instances skip this
        // listener and reuse the value.
        if (keyboardHeight <= 0) {
            decorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    decorView.getWindowVisibleDisplayFrame(r);

                    int visibleHeight = r.bottom - r.top;
                    int totalHeight = decorView.getHeight();
                    // The keyboard is taken as shown when less than 80 percent of the decor height
                    // is visible; for example 1400 of 2000 px gives 0.70.
                    boolean isKeyboardShown = (double) visibleHeight / totalHeight < 0.80;

                    // Reset on every layout pass; if the reflective lookup below throws, the
                    // status bar height stays 0 and the keyboard height absorbs it.
                    statusBarHeight = 0;
                    try {
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field = c.getField("status_bar_height");
                        // The field value is read as an int resource id and then turned into
                        // pixels through the app resources.
                        int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
                        statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(statusBarHeightId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Measured only on the hidden-to-shown change: 2000 total, 1400 visible and a
                    // 60 px status bar give keyboardHeight 540.
                    if (isKeyboardShown && isKeyboardShown != keyboardShown) {
                        //键盘高度为decorview的Height减去可视高度，再减去statusBar的高度
                        keyboardHeight = totalHeight - visibleHeight - statusBarHeight;
                    }
                    keyboardShown = isKeyboardShown;
                }
            };
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(decorLayoutListener);
        }

        // getInstance is called first; its result is unused and getScanResult is then read
        // statically.
        CacheScanManager.getInstance(getApplicationContext());
        scanResult = CacheScanManager.getScanResult();

        // A stored result is logged with its item count and total size, then the handler builds
        // the list on the main thread.
        if (scanResult != null) {
            long size = scanResult.totalSize;
            StatsReporter.logEvent("Downloaded Flies", null, "Activity", String.valueOf(scanResult.items != null ? scanResult.items.size() : 0), String.valueOf(size));
            handler.sendEmptyMessage(FIND_TARGETS_FINISH);
            return;
        }

        // With no scan result the screen closes itself after one second through the DELAY_FINISH
        // message.
        handler.sendEmptyMessageDelayed(DELAY_FINISH, 1000);
    }

    /**
     * Message codes for handler: build the list, show the empty state, and finish.
     */
    private static final int FIND_TARGETS_FINISH = 101;
    private static final int MIDDLE_EMPTY = 103;
    private static final int DELAY_FINISH = 104;

    private RelativeLayout rootLayout;

    /**
     * Handles the three message codes on the main thread; every list rebuild and every delayed
     * close passes through here.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_TARGETS_FINISH:
                    sortButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (scanResult != null) {
                        // The list is rebuilt from scratch on each message, replacing any earlier
                        // groups.
                        groups = new ArrayList<>();

                        ListGroupItemForRubbish rubbishGroup = new ListGroupItemForRubbish();
                        rubbishGroup.title = getResources().getString(R.string.bdr);
                        rubbishGroup.displayType = CacheScanManager.TYPE_DOWNLOAD;
                        groups.add(rubbishGroup);
                        Iterator iterator = groups.iterator();
                        while (iterator.hasNext()) {
                            ListGroupItemForRubbish group = (ListGroupItemForRubbish) iterator.next();
                            // Only the group whose displayType matches the scan result type
                            // receives the scanned items.
                            if (scanResult.type != group.displayType) continue;
                            group.checkState = 101;
                            group.size = scanResult.totalSize;
                            // The group shares the scan result's own list, so removing zero-size
                            // files below also removes them from scanResult.items.
                            group.children = scanResult.items;
                            // Removes the group when it has no children or a total size of 0.
                            // reloadData then finds groups empty and shows the empty state.
                            if (group.children != null && !group.children.isEmpty() && group.size != 0) {
                                Iterator children = group.children.iterator();
                                while (children.hasNext()) {
                                    FileItem file = (FileItem) children.next();
                                    if (file.size == 0) {
                                        children.remove();
                                        continue;
                                    }
                                    // parentGroup is set so onCheckClick can reach the group
                                    // through getParent and recount its children.
                                    file.parentGroup = group;
                                }
                                group.refreshState();
                                continue;
                            }
                            iterator.remove();
                        }
                    }
                    // The button is enabled here, but updateDeleteButton below disables it again
                    // while nothing is selected.
                    cleanButton.setEnabled(true);
                    cleanButton.setVisibility(View.VISIBLE);
                    emptyProgress.setVisibility(View.GONE);
                    // reloadData goes back through onLoadItems, which sorts the children and
                    // refreshes the search data.
                    recyclerView.reloadData();
                    // Redraws the delete button from selectedSize, which is still 0 after a fresh
                    // build.
                    updateDeleteButton();
                    break;
                // Hides the controls and shows the empty layout, then closes the screen after one
                // second.
                case MIDDLE_EMPTY:
                    sortButton.setVisibility(View.GONE);
                    cleanButton.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyProgress.setVisibility(View.GONE);
                    // 延时调用finish
                    handler.sendEmptyMessageDelayed(DELAY_FINISH, 1000);
                    break;
                case DELAY_FINISH:
                    // Goes through the overridden finish, which writes the remaining files back
                    // before closing.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles a whole group: a group in state 101 selects all its children, any other state (102
     * or the mixed 103) clears them all.
     */
    private UninstallGroupHolder.GroupActionListener groupActionListener = new UninstallGroupHolder.GroupActionListener() {
        @Override
        public final void onGroupClick(ListGroupItemForRubbish group) {
            List items = group.getChildrenList();
            if (group.checkState == 101) {
                StatsReporter.logEvent("Downloaded Flies", "All Select", null);
                group.checkState = 102;
                // Only children still at 101 are added, so selected ones are not counted twice:
                // sizes 10, 20, 30 with the 20 already chosen move selectedCount from 1 to 3 and
                // selectedSize from 20 to 60.
                for (FileItem item : (List<FileItem>) items) {
                    if (item.checkState == 101) {
                        selectedCount++;
                        selectedSize += item.size;
                    }
                    item.checkState = 102;
                }
            } else {
                group.checkState = 101;
                // Only children at 102 are subtracted, so clearing a mixed group removes just the
                // sizes that were counted.
                for (FileItem item : (List<FileItem>) items) {
                    if (item.checkState == 102) {
                        selectedSize -= item.size;
                        selectedCount--;
                    }
                    item.checkState = 101;
                }
            }
            if (recyclerView != null) {
                recyclerView.notifyDataChanged();
            }

            // Both bars are redrawn from the updated totals after the list is refreshed.
            updateDeleteButton();
            updateTitleBar();
        }
    };

    /**
     * Handles a tap on a file row and a tap on its check box.
     */
    private BigFilesChildHolder.ChildClickListener itemActionListener = new BigFilesChildHolder.ChildClickListener() {
        @Override
        public final void onItemClick(final FileItem fileItem) {
            // Types that CategoryMapper marks as direct open are opened at once; other types first
            // show a details dialog with size, date and folder.
            if (CategoryMapper.isOpenDirectly(CategoryMapper.getFileType(fileItem.path))) {
                CategoryMapper.openFile(getApplicationContext(), new File(fileItem.path));
                return;
            } else {
                // A details or delete dialog already on screen is reused and shown again rather
                // than replaced.
                if (confirmDialog == null || !confirmDialog.isShowing()) {
                    File file = new File(fileItem.path);
                    String title = file.getName();
                    // Message lines are size, modified date and parent folder, joined with
                    // newlines into one string.
                    CharSequence message = TextUtils.concat(getString(R.string.string_av_malware_size), SizeFormatter.formatSize(fileItem.size, false), "\n", getString(R.string.string_app_uninstall_by_date), ":", DateFormatter.formatDate(fileItem.modifiedTime), "\n", getString(R.string.string_path), ":", new File(fileItem.path).getParent());
                    confirmDialog = new ConfirmDialog(DownLoadFilesActivity.this, title, message.toString(),
                            getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text),
                            getString(R.string.open));
                    int fileIconResId = FileIconResolver.getIconRes(CategoryMapper.getFileType(fileItem.path));
                    confirmDialog.setIcon(fileIconResId);
                    confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public final void onConfirm() {
                            DialogUtils.dismiss(confirmDialog);
                            CategoryMapper.openFile(DownLoadFilesActivity.this, new File(fileItem.path));
                            StatsReporter.logEvent("Downloaded Flies", "Open", "DetailesDialog");
                        }

                        @Override
                        public final void onCancel() {
                            DialogUtils.dismiss(confirmDialog);
                            StatsReporter.logEvent("Downloaded Flies", "Cancel", "DetailesDialog");
                        }

                        @Override
                        public final void onClose() {
                            DialogUtils.dismiss(confirmDialog);
                        }
                    });
                }
                DialogUtils.show(confirmDialog);
            }
        }

        @Override
        public final void onCheckClick(final FileItem fileItem) {
            if (fileItem.checkState == 101) {
                selectedCount++;
                fileItem.checkState = 102;
                selectedSize += fileItem.size;
                ListGroupItemForRubbish group = fileItem.getParent();
                List groupChildren = group.getChildrenList();
                int selectedFileCount = 0;
                for (FileItem file : (List<FileItem>) groupChildren) {
                    if (file.checkState == 102) {
                        selectedFileCount++;
                    }
                }
                // For example, with 4 children and 2 now at 102 the group becomes 103; with all 4
                // it becomes 102.
                if (selectedFileCount == groupChildren.size()) {
                    group.checkState = 102;
                } else {
                    group.checkState = 103;
                }
            } else {
                fileItem.checkState = 101;

                ListGroupItemForRubbish group = fileItem.getParent();
                List groupChildren = group.getChildrenList();
                // Starts from the child count and subtracts each child at 101, leaving the number
                // still selected.
                int selectedFileCount = groupChildren.size();
                for (FileItem file : (List<FileItem>) groupChildren) {
                    if (file.checkState == 101) {
                        selectedFileCount--;
                    }
                }
                if (selectedFileCount == 0) {
                    group.checkState = 101;
                } else {
                    group.checkState = 103;
                }

                // The file's size and count leave the totals only after the group state has been
                // recomputed.
                selectedSize -= fileItem.size;
                selectedCount--;
            }
            if (recyclerView != null) {
                recyclerView.notifyDataChanged();
            }

            updateDeleteButton();
            updateTitleBar();
        }
    };

    /**
     * Swaps the list content between search results and the full groups list.
     */
    private SearchBarLayout.JunkSearchCallback searchCallback = new SearchBarLayout.JunkSearchCallback() {
        @Override
        public final void onSearchResult(List<ListGroupItemForRubbish> resultList) {
            // A null result list leaves the view with an empty item list.
            List itemList = new ArrayList<>();
            if (resultList != null) {
                for (ListGroupItemForRubbish group : resultList) {
                    itemList.add(group);
                }
            }

            if (recyclerView != null) {
                recyclerView.setItemList(itemList);
                recyclerView.notifyDataChanged();
            }
        }

        @Override
        public final void onSearchClosed() {
            if (recyclerView != null) {
                List<ListGroupItemForRubbish> localList = groups;
                if (localList != null && localList.size() != 0) {
                    ListGroupItemForRubbish group = groups.get(0);
                    if (null != group) {
                        List children = group.getChildrenList();
                        if (null != children) {
                            int checkSize = 0;
                            for (FileItem child : (List<FileItem>) children) {
                                if (child.checkState == 102) {
                                    checkSize++;
                                }
                                child.parentGroup = group;
                            }
                            // For example, 3 of 3 children at 102 gives 102, 0 of 3 gives 101, and
                            // 1 of 3 gives 103.
                            if (checkSize == children.size()) {
                                group.checkState = 102;
                            } else if (checkSize == 0) {
                                group.checkState = 101;
                            } else {
                                group.checkState = 103;
                            }
                        }
                    }
                }
                recyclerView.setItemList(groups);
                recyclerView.notifyDataChanged();
            }
        }
    };

    /**
     * Disables the button and shows the plain size when nothing is selected; otherwise enables it
     * and shows the size in a colored font tag that Html.fromHtml turns into styled text.
     */
    final void updateDeleteButton() {
        String deleteStr;
        if (selectedSize == 0) {
            cleanButton.setEnabled(false);
            deleteStr = getResources().getString(R.string.string_delete) + " " + SizeFormatter.formatSize(selectedSize, false);
        } else {
            cleanButton.setEnabled(true);
            deleteStr = getResources().getString(R.string.string_delete) + " <font color='#FFE900'>" + SizeFormatter.formatSize(selectedSize, false) + "</font>";
        }
        cleanButton.setText(Html.fromHtml(deleteStr));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {//返回
            finish();
            return;
        } else if (viewId == R.id.fragment_app_apk_clean_btn) {//删除
            StatsReporter.logEvent("Downloaded Flies", "Delete", selectedSize + "", selectedCount + "", null);
            // The count is captured before the dialog is built so its plural title matches the
            // selection at the time of the click.
            final int selectFileCount = selectedCount;
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                String title = String.format(Locale.US,
                        getResources().getQuantityString(
                                com.selritec.cache.R.plurals.wa_dialog_delete_x_items,
                                selectFileCount), selectFileCount);

                String message = String.format(Locale.US,
                        getString(com.selritec.cache.R.string.app_clean_confirm_delete_dialog_desc),
                        getString(R.string.string_big_file_delete_des));

                confirmDialog = new ConfirmDialog(DownLoadFilesActivity.this, title, message,
                        getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text),
                        getString(com.selritec.cache.R.string.wa_clean_dialog_delete_text));

                confirmDialog.setIcon(R.drawable.ic_dialog_big_files);

                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        DialogUtils.dismiss(confirmDialog);
                        StatsReporter.logEvent("Downloaded Flies", "Confirm", "DeleteDialog");

                        // Returns early if a delete is already in progress; the dialog is
                        // dismissed either way.
                        if (deleting == true) {
                            return;
                        }
                        deleting = true;
                        List<FileItem> checkedFiles = new ArrayList<FileItem>();
                        List<FileItem> uncheckedFiles = new ArrayList<FileItem>();
                        long sumSize = 0;
                        List removeGroups = new ArrayList();
                        // Splits every child into checked and unchecked lists and sums the checked
                        // sizes for the toast; for example checked files of 40 and 60 give a
                        // sumSize of 100.
                        for (ListGroupItemForRubbish group : groups) {
                            if (group.children == null || group.children.isEmpty()) {
                                continue;
                            }

                            Iterator<FileItem> iterator = group.children.iterator();
                            while (iterator.hasNext()) {
                                FileItem file = iterator.next();
                                if (file.isChecked() == true) {
                                    checkedFiles.add(file);
                                    sumSize += file.size;
                                } else {
                                    uncheckedFiles.add(file);
                                }
                            }

                            removeGroups.add(group.removeCheckedElement(getApplicationContext()));
                        }

                        //create new child
                        ListGroupItemForRubbish unCheckGroup = new ListGroupItemForRubbish();
                        unCheckGroup.type = 2;
                        unCheckGroup.children = uncheckedFiles;
                        for (FileItem item : unCheckGroup.children) {
                            item.parentGroup = unCheckGroup;
                        }
                        groups.clear();
                        groups.add(unCheckGroup);

                        String toast = String.format(Locale.US,
                                getString(com.selritec.cache.R.string.app_clean_h_c_d_d), SizeFormatter.formatSize(sumSize, false));
                        // Adds the freed size to the shared running total held in
                        // SelmeVioItemHolder2.
                        SelmeVioItemHolder2.savedSize = SelmeVioItemHolder2.savedSize + sumSize;
                        // Deletes the checked files, notifies the cleaner, and drops them from the
                        // scan manager's cached items.
                        CacheCleaner.deleteFiles(getApplicationContext(), checkedFiles);
                        CacheCleaner.notifyCleaned(getApplicationContext());
                        CacheScanManager.getInstance(getApplicationContext()).removeItems(checkedFiles);
                        // Totals are reset before the reload so the buttons and title show an
                        // empty selection.
                        selectedSize = 0;
                        selectedCount = 0;
                        recyclerView.reloadData();
                        updateDeleteButton();
                        updateTitleBar();
                        deleting = false;
                        // When no file is left, the list is hidden and the empty state starts the
                        // delayed finish; the toast is then not shown.
                        for (ListGroupItemForRubbish group : groups) {
                            if (group.children != null && group.children.isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                handler.sendEmptyMessage(MIDDLE_EMPTY);
                                return;
                            }
                        }
                        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        StatsReporter.logEvent("Downloaded Flies", "Cancel", "DeleteDialog");
                        DialogUtils.dismiss(confirmDialog);
                    }

                    @Override
                    public void onClose() {
                        DialogUtils.dismiss(confirmDialog);
                    }
                });
                // The tip shows only the first time the delete dialog is built; the flag is marked
                // done at that point, whether or not the user confirms.
                if (CacheSettings.isFirstDelete(getApplicationContext()) == true) {
                    confirmDialog.showTip = true;
                    CacheSettings.setFirstDeleteDone(getApplicationContext());
                } else {
                    confirmDialog.showTip = false;
                }
            }
            DialogUtils.show(confirmDialog);
            return;
        } else if (viewId == R.id.iv_sort) { //排序
            // The sort popup is built once, on first use, and reused. Each choice sets sortType,
            // reloads so onLoadItems re-sorts, and closes the popup.
            if (sortPopup == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                int popupWindowWidth = (int) getResources().getDimension(R.dimen.qb_px_120);
                int popupWindowHeight = (int) getResources().getDimension(R.dimen.qb_px_140);
                View popupWindowView = inflater.inflate(R.layout.popup_layout_sort, null);
                sortPopup = new SortPopupWindow(popupWindowView);
                sortPopup.sortListener = new SortPopupWindow.SortListener() {
                    @Override
                    public final void onSortByDateDesc() {
                        sortType = 0;
                        StatsReporter.logEvent("Downloaded Flies", "Rank", null, sortType + "", null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public final void onSortByDateAsc() {
                        sortType = 4;
                        StatsReporter.logEvent("Downloaded Flies", "Rank", null, sortType + "", null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public final void onSortBySize() {
                        sortType = 1;
                        StatsReporter.logEvent("Downloaded Flies", "Rank", null, sortType + "", null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public final void onSortByName() {
                        sortType = 2;
                        StatsReporter.logEvent("Downloaded Flies", "Rank", null, sortType + "", null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }
                };
            }
            if (sortPopup != null) {
                // Negative offsets move the popup left of and above the sort button's lower left
                // corner.
                PopupUtils.showAsDropDown(sortPopup, sortButton, -(int) getResources().getDimension(R.dimen.qb_px_82),
                        -(int) getResources().getDimension(R.dimen.qb_px_6));
            }
            return;
        } else if (viewId == R.id.iv_search) {//搜索
            // Opens the search bar; the results come back through searchCallback.
            if (searchBar != null) {
                StatsReporter.logEvent("Downloaded Flies", "Search", null);
                searchBar.showSearch(true);
            }
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                int mode = getWindow().getAttributes().softInputMode;
                int visibleMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
                if (mode == visibleMode) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    if (searchBar != null && searchBar.isSearchShowing() == true) {
                        searchBar.showSearch(false);
                        // Returns without calling super, so this back press does not close the
                        // activity.
                        return false;
                    }
                    return super.onKeyDown(keyCode, event);
                }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        if (null != groups && groups.size() > 0) {
            scanResult.items = groups.get(0).children;
            final List<FileItem> items = scanResult.items;
            long totalSize = 0;
            groups.get(0).checkState = 101;
            // 为了使用Manager存储更新过的数据，进行重新赋值
            for (FileItem item : items) {
                totalSize += item.size;
                item.checkState = 101;
            }
            // 缓存中总大小清楚已清理的大小
            scanResult.totalSize = totalSize;
            CacheScanManager.getInstance(getApplicationContext());
            CacheScanManager.setScanResult(scanResult);
        }
        // Result code 1 is sent to the caller each time the screen closes through this method.
        setResult(1);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (blocked == true) {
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
            // Drops pending messages so a queued DELAY_FINISH or MIDDLE_EMPTY does not run after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }

        DialogUtils.dismiss(confirmDialog);
    }

    /**
     * Sort popup, created on the first tap of the sort button and reused afterwards.
     */
    SortPopupWindow sortPopup;

    /**
     * With any file selected, shows the count in a highlighted font tag on a blue bar with white
     * icons; otherwise restores the plain title, colors and dark icons.
     */
    final void updateTitleBar() {
        if (selectedCount > 0) {
            titleText.setTextColor(getResources().getColor(R.color.white));
            String selectedFiles = "<font color='#FFE900'>" + selectedCount + "</font>";
            String titleTip = String.format(Locale.US, getString(R.string.dp_rubbish_select_count), selectedFiles);
            titleText.setText(Html.fromHtml(titleTip));
            titleBar.setBackgroundColor(getResources().getColor(R.color.security_main_blue));
            setStatusBarColor(getResources().getColor(R.color.security_main_blue));
            backButton.setImageResource(R.drawable.ic_elite_back_white);
            searchButton.setImageResource(R.drawable.ic_search_white);
            sortButton.setImageResource(R.drawable.ic_sort_white);
        } else {
            titleText.setTextColor(getResources().getColor(R.color.black));
            titleText.setText(R.string.bdr);
            titleBar.setBackgroundColor(getResources().getColor(R.color.color_main_bg_blue));
            setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
            backButton.setImageResource(R.drawable.ic_elite_back);
            searchButton.setImageResource(R.drawable.ic_search_black);
            sortButton.setImageResource(R.drawable.ic_sort_black);
        }
    }
}
