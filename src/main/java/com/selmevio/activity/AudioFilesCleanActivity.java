/*
 * Shows the audio files found by an earlier cache scan as a checkable, sortable and searchable
 * list, and deletes the files the user checks. onCreate takes the shared scan result from
 * CacheScanManager and posts message 101 to the handler. The handler builds groups and calls
 * reloadData, which makes the list callback's onLoadItems sort the file group by sortMode and hand
 * groups to the list. The group and child listeners keep selectedCount and selectedSize in step
 * with each file's checkState, and updateDeleteButton and updateTitleBar show those totals.
 * deleteCheckedFiles removes the checked files and rebuilds groups, and finish writes the
 * remaining files back into the shared scan result.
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

import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.PopupUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.glidemodel.AudioGlide;
import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.holder.HorizontalItemViewHolder;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.RoundedCornerTransform;
import com.selmevio.listholder.NativeAdHolder;
import com.selmevio.listholder.RubbishGroupHolder;
import com.selmevio.listholder.UninstallChildHolder;
import com.selmevio.model.AudioADDCItem;
import com.selmevio.view.SearchBarLayout;
import com.selmevio.view.SortPopupWindow;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.lib.ads.AdCallback;
import com.selritec.common.manager.AdManager;
import com.selritec.cache.CacheSettings;
import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.cache.scanner.base.ProcessBaseActivity;
import com.selritec.cache.scanner.base.CacheCleaner;
import com.selritec.file.util.CategoryMapper;
import com.ui.widget.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AudioFilesCleanActivity extends ProcessBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    SortPopupWindow sortPopup;
    private LinearLayout titleBar;
    private View titleLayout;
    private ImageView searchIcon;
    private View searchBarTitleLayout;
    private ImageView sortIcon;
    private SearchBarLayout searchBar;
    StickyHeaderRecyclerView listView;
    private LinearLayout emptyLayout;
    private View emptyProgress;
    RelativeLayout rootLayout;
    private TextView emptyText;
    TextView deleteButton;
    /**
     * Shared scan result read in onCreate. Message 101 builds the file group from it, and finish
     * writes the remaining files and their summed size back into it.
     */
    private CacheScanManager.ScanResult cacheResult;
    ConfirmDialog deleteDialog;
    /**
     * Backing list for the list view. It may hold the ad card at index 0, added by message 105,
     * followed by the file group. That is why onLoadItems and onSearchClosed pick index 1 when
     * there is more than one entry and index 0 otherwise.
     */
    public List<ListGroupItemForRubbish> groups = new ArrayList();
    /**
     * Running totals over files whose checkState is 102. They are changed only by the group and
     * child listeners and reset to zero after a deletion. updateDeleteButton enables the button
     * only while selectedSize is nonzero.
     */
    long selectedSize = 0;
    int selectedCount = 0;
    /**
     * A single ad card item that is reused. Its click callback is attached in onCreate, and its
     * native ad is filled by loadCardAd or by adLoadListener.
     */
    AudioADDCItem cardAd = new AudioADDCItem();
    static int statusBarHeight;  // 状态栏的高度
    public static int keyboardHeight;   // 根据键盘会自动是否显示 自动焕然重新赋值一次，非定值
    View decorView;
    /**
     * Set when onCreate returns before building any views, so onDestroy skips the cleanup that
     * would use rootLayout and decorView.
     */
    private boolean bypassed;

    /**
     * Guards deleteCheckedFiles against running again while a deletion is still in progress.
     */
    boolean isDeleting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each of the three checks below ends onCreate right after super.onCreate, before a layout
        // is set. Only the status check also closes the activity.
        boolean checkByPackageName = ActivityGuard.isEnabled(getApplicationContext());
        boolean validBySourceType = ActivityGuard.canCreate(checkByPackageName, getClass().getName());
        if (!validBySourceType) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            return;
        }
        boolean valid = ActivityGuard.canShow(checkByPackageName, getClass().getName());
        if (!valid) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            return;
        }
        if (FantasyCore.getStatus() != 0) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            // super.finish is called directly here, so the overridden finish, which writes groups
            // back into the scan result, does not run.
            super.finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_app_apk);
        setStatusBarColor(getResources().getColor(R.color.color_main_status_color));

        // The callback is attached before any ad can be shown, so a click on the card always
        // reaches cardAdClickListener.
        cardAd.mCallBack = cardAdClickListener;
        rootLayout = findViewById(R.id.fragment_app_apk_root);
        titleLayout = findViewById(R.id.fragment_app_apk_title);
        titleLayout.setVisibility(View.VISIBLE);
        searchBarTitleLayout = findViewById(R.id.app_searchbar_title_layout);
        searchIcon = findViewById(R.id.iv_search);
        backButton = findViewById(R.id.iv_back);
        searchIcon.setOnClickListener(this);
        sortIcon = findViewById(R.id.iv_sort);
        // The sort icon stays hidden until message 101 has built and shown the list.
        sortIcon.setVisibility(View.GONE);
        sortIcon.setOnClickListener(this);
        searchBar = findViewById(R.id.app_uninstall_search_layout);
        searchBar.setSearchCallback(searchCallback);
        searchBar.setViews(searchBarTitleLayout);
        searchBar.setEditSearchHint(getResources().getString(R.string.string_search));
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        titleBar = findViewById(R.id.app_searchbar_title_layout);
        titleView.setText(R.string.string_my_audio);
        emptyLayout = findViewById(R.id.fragment_app_apk_noapk_ll);
        emptyProgress = findViewById(R.id.empty_progress);
        deleteButton = findViewById(R.id.fragment_app_apk_clean_btn);
        deleteButton.setOnClickListener(this);
        emptyText = findViewById(R.id.fragment_app_apk_noapk_tv);
        emptyText.setText(getString(R.string.string_empty_audio));
        listView = findViewById(R.id.fragment_app_apk_rv);
        listView.setUseStickyHeader(false);
        listView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
                BaseViewHolder holder = null;
                View view = null;

                // View types: 0 is a file row, 2 is a group header and 100 is the ad card. The
                // layout and the holder are picked by the same switch values, so the two switches
                // must stay in step.
                switch (viewType) {
                    case 0 :
                        view = LayoutInflater.from(context).inflate(R.layout.item_layout_appuninstall_child, parent, false);
                        break;
                    case 2 :
                        view = LayoutInflater.from(context).inflate(R.layout.item_layout_appuninstall_group, parent, false);
                        break;
                    case 100 :
                        view = LayoutInflater.from(context).inflate(R.layout.layout_audio_file_item_ad, parent, false);
                        break;
                }

                switch (viewType) {
                    case 0 :
                        holder = new UninstallChildHolder(context, view, childActionListener);
                        break;
                    case 2 :
                        holder = new RubbishGroupHolder(context, view, groupClickListener);
                        break;
                    case 100 :
                        holder = new NativeAdHolder(context, view);
                }
                return holder;
            }

            @Override
            public void onLoadItems(List<ExpandableGroup> list) {
                // With nothing to show, message 103 displays the empty layout and then finishes
                // the activity after one second.
                if (groups.isEmpty()) {
                    handler.sendEmptyMessage(103);
                    return;
                }
                AudioFilesCleanActivity activity = AudioFilesCleanActivity.this;
                if (!groups.isEmpty()) {
                    /** 组信息 */
                    ListGroupItemForRubbish fileGroup;
                    // When the ad card sits at index 0, the file group is at index 1. Otherwise
                    // the file group is the only entry.
                    if (groups.size() > 1) {
                        fileGroup = groups.get(1);
                    } else {
                        fileGroup = groups.get(0);
                    }
                    List<FileItem> childItems = fileGroup.getChildrenList();

                    /** 复制的结构 */
                    List<FileItem> sortedFiles = new ArrayList();
                    sortedFiles.addAll(childItems);
                    // Example: with sortMode 1, files of 5 MB and 2 MB give -1, so the 5 MB file
                    // comes first. Mode 0 puts the newest first, mode 4 the oldest first, and mode
                    // 2 orders by String.compareTo on the names, which is case-sensitive. Ties and
                    // null items return 0, and because Collections.sort is stable they keep their
                    // earlier relative order.
                    Collections.sort(sortedFiles, new Comparator<FileItem>() {
                        public int compare(FileItem fileItem1, FileItem fileItem2) {
                            if (fileItem1 == null || fileItem2 == null) {
                                return 0;
                            }
                            switch (sortMode) {
                                case 0: {
                                    if (fileItem1.modifiedTime != fileItem2.modifiedTime) {
                                        return (fileItem1.modifiedTime > fileItem2.modifiedTime) ? -1 : 1;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (fileItem1.size != fileItem2.size) {
                                        return (fileItem1.size > fileItem2.size) ? -1 : 1;
                                    }
                                    break;
                                }
                                case 2: {
                                    return fileItem1.name.compareTo(fileItem2.name);
                                }
                                case 4: {
                                    if (fileItem1.modifiedTime != fileItem2.modifiedTime) {
                                        return (fileItem1.modifiedTime < fileItem2.modifiedTime) ? -1 : 1;
                                    }
                                    break;
                                }
                            }
                            return 0;
                        }
                    });

                    /** 把原来的清除 再把放理好排序的内容还原上去 */
                    childItems.clear();
                    childItems.addAll(sortedFiles);
                }

                /** 添加集合到列表上面 */
                list.addAll(groups);

                /** 获取子组的复制 主要是搜索*/
                List<FileItem> allFiles = new ArrayList();
                List<ListGroupItemForRubbish> tmpHolderList = new ArrayList();

                tmpHolderList.addAll(groups);
                for (ListGroupItemForRubbish listGroup : tmpHolderList) {
                    for (FileItem fileItem : listGroup.getChildrenList()) {
                        allFiles.add(fileItem);
                    }
                }
                if (activity.searchBar != null) {
                    activity.searchBar.setApps(allFiles);
                }
            }
        });

        // 添加键盘移动监听器，才能够让按键层被顶上去，没有监听的话会被键盘挡住
        this.layoutListener = new DeleteButtonLayoutListener();
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);

        // 用于检测键盘弹出及其高度
        this.decorView = getWindow().getDecorView();
        // keyboardHeight is static. Once a keyboard height has been measured in this process,
        // later instances skip the measuring listener and reuse the stored value.
        if (keyboardHeight <= 0) {
            this.decorLayoutListener = new KeyboardLayoutListener();
            this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(this.decorLayoutListener);
        }

        // getInstance is called for its setup before the static getScanResult is read; its return
        // value is not used.
        CacheScanManager.getInstance(getApplicationContext());
        cacheResult = CacheScanManager.getScanResult();
        if (cacheResult != null) {
            long scanSize = cacheResult.totalSize;
            List<FileItem> scanItems = cacheResult.items;
            // Logs the number of scanned items and their total size. A null item list is reported
            // as 0.
            StatsReporter.logEvent("Audios Clean", null, "Activity", String.valueOf(scanItems != null ? scanItems.size() : 0), String.valueOf(scanSize));
            // Message 101 is queued before loadCardAd can queue 105, so the ad card is inserted
            // only after groups has been built.
            handler.sendEmptyMessage(101);
            loadCardAd();
        } else {
            // With no scan result there is nothing to list, so message 104 closes the screen after
            // one second.
            handler.sendEmptyMessageDelayed(104, 1000L);
        }
    }

    /**
     * Drives the screen's states on the main thread. 101 builds and shows the list, 103 shows the
     * empty state and schedules 104, 104 finishes the activity, and 105 inserts the ad card once
     * at index 0.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    if (cacheResult != null) {
                        // groups is replaced with a fresh list holding one group, titled with the
                        // audio string and typed TYPE_AUDIO, so the type check below can match the
                        // scan result.
                        groups = new ArrayList();
                        ListGroupItemForRubbish holder = new ListGroupItemForRubbish();
                        holder.title = getResources().getString(R.string.string_my_audio);
                        holder.displayType = CacheScanManager.TYPE_AUDIO;
                        groups.add(holder);
                        Iterator<ListGroupItemForRubbish> it = groups.iterator();
                        while (it.hasNext()) {
                            holder = it.next();
                            // The group is filled only when the scan result has the same
                            // displayType, 1009. A group with no children or a total size of 0 is
                            // removed, which leaves groups empty; onLoadItems then sends 103.
                            if (cacheResult.type == holder.displayType) {  // 判断 result的 type 1009 = ListGroupItemForRubbish的 type1009
                                holder.checkState = 101;
                                holder.size = cacheResult.totalSize;
                                // children is the scan result's own list object. Removing
                                // zero-size files below therefore also removes them from
                                // cacheResult.items.
                                holder.children = cacheResult.items;
                                if (holder.children == null || holder.children.isEmpty() || holder.size == 0) {
                                    it.remove();
                                } else {
                                    for (Iterator<FileItem> childIt = holder.children.iterator(); childIt.hasNext(); ) {
                                        FileItem fileItem = childIt.next();
                                        // Zero-byte files are dropped. Each kept file gets
                                        // parentGroup set because onCheckClick reads getParent()
                                        // to find its group.
                                        if (fileItem.size == 0) {
                                            childIt.remove();
                                        } else {
                                            fileItem.parentGroup = holder;
                                        }
                                    }
                                    holder.refreshState();
                                }
                            }
                        }
                    }
                    // These views are shown even if groups ended up empty. In that case the reload
                    // calls onLoadItems, which sends 103, and 103 hides the sort icon and delete
                    // button again.
                    sortIcon.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(true);
                    deleteButton.setVisibility(View.VISIBLE);
                    emptyProgress.setVisibility(View.GONE);
                    // reloadData leads to onLoadItems, which sorts and loads the groups. The
                    // button and title are then redrawn from the current totals.
                    listView.reloadData();
                    updateDeleteButton();
                    updateTitleBar();       // 标题的变化
                    break;
                case 103:
                    sortIcon.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyProgress.setVisibility(View.GONE);
                    // The empty state stays visible for one second before message 104 closes the
                    // screen.
                    handler.sendEmptyMessageDelayed(104, 1000L);
                    break;
                case 104:
                    finish();
                    break;
                case 105:
                    // The ad is added only when there is a list to show. The indexOf check keeps a
                    // single card when a new ad arrives after a click.
                    if (groups != null && groups.size() > 0) {
                        StatsReporter.logEvent("Audios Clean", "Card AD Show", "Activity");
                        if (groups.indexOf(cardAd) == -1) {
                            groups.add(0, cardAd);
                        }
                        listView.reloadData();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Uses ad slot 15. If no ad is cached, it requests one and waits for adLoadListener. Otherwise
     * it takes a cached ad at once and posts message 105 to show it.
     */
    private void loadCardAd() {
        if (AdManager.getInstance().getAdCount(getApplicationContext(), 15) <= 0) {
            AdManager.getInstance().loadAd(getApplicationContext(), adLoadListener, 15);
            StatsReporter.logEvent("Audios Clean", "Card AD Load", "Activity");
        } else if (handler != null) {
            cardAd.mNativeAd = AdManager.getInstance().getNativeAd(getApplicationContext(), 15);
            if (cardAd.mNativeAd != null) {
                Message message = handler.obtainMessage();
                message.what = 105;
                message.obj = cardAd;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * A click on the card ad loads a fresh ad into the same cardAd. Message 105 then reloads the
     * list without adding a second card.
     */
    private NativeAdHolder.AdActionListener cardAdClickListener = new NativeAdHolder.AdActionListener() {
        @Override
        public void onAdAction() {
            StatsReporter.logEvent("Audios Clean", "Card AD Click", "Activity");
            loadCardAd(); // 刷新一个广告
        }
    };

    /** 广告加载监听器 */
    private AdCallback adLoadListener = new AdCallback() {
        @Override
        public void onRequestResult(boolean success) {
            // A failed request does nothing, so no card is shown and the list stays as it is.
            if (success) {
                if (handler != null) {
                    cardAd.mNativeAd = AdManager.getInstance().getNativeAd(getApplicationContext(), 15);
                    if (cardAd.mNativeAd != null) {
                        Message message = handler.obtainMessage();
                        message.what = 105;
                        message.obj = cardAd;
                        handler.sendMessage(message);
                    }
                }
                // The callback is unregistered here only after a successful load, so after a
                // failure it stays registered until onDestroy.
                if (adLoadListener != null) {
                    AdManager.getInstance().removeCallback(getApplicationContext(), adLoadListener, 15);
                }
            }
        }

        @Override
        public void onRequestStart() {}
    };

    /** 组件点击事件监听器 选中可见文件件 整个组 */
    private RubbishGroupHolder.GroupClickListener groupClickListener = new RubbishGroupHolder.GroupClickListener() {
        @Override
        public void onGroupClick(ListGroupItemForRubbish group) {
            List<FileItem> childrenList = group.getChildrenList();
            // A group in state 101 becomes fully checked, and a group in state 102 or 103 becomes
            // fully unchecked. Only children whose state actually changes adjust the totals.
            // Example: children of 1, 2 and 3 MB with the 2 MB file already checked; select-all
            // adds 2 files and 4 MB, giving 3 files and 6 MB.
            if (group.checkState == 101) {
                StatsReporter.logEvent("Audios Clean", "All Select", null);
                group.checkState = 102;
                for (FileItem child :childrenList) {
                    if (child.checkState == 101) {
                        ++selectedCount;
                        selectedSize += child.size;
                    }
                    child.checkState = 102;
                }
            } else {
                group.checkState = 101;
                for (FileItem child : childrenList) {
                    if (child.checkState == 102) {
                        selectedSize -= child.size;
                        --selectedCount;
                    }
                    child.checkState = 101;
                }
            }
            if (listView != null) {
                listView.notifyDataChanged();
            }
            updateDeleteButton();
            updateTitleBar();
        }
    };

    /** 行子文件 文件大小和 受否选中监听器 */
    private UninstallChildHolder.ChildActionListener childActionListener = new UninstallChildHolder.ChildActionListener() {
        @Override
        public void onItemClick(FileItem fileItem) {
            // A plain tap opens the audio file through CategoryMapper and does not change its
            // check state.
            CategoryMapper.openFile(AudioFilesCleanActivity.this, new File(fileItem.path));
        }

        @Override
        public void onCheckClick(FileItem fileItem) {
            // Toggles between 101 and 102 and then derives the parent's state from all its
            // children. After checking, the parent becomes 102 if every child is 102, otherwise
            // 103. After unchecking, the parent becomes 101 if every child is 101, otherwise 103.
            if (fileItem.checkState == 101) {
                selectedCount += 1;
                fileItem.checkState =  102;
                selectedSize += fileItem.size;
                // getParent relies on parentGroup, which is set when the group is built, when the
                // search closes and after a deletion.
                ListGroupItemForRubbish parent = fileItem.getParent();
                List<FileItem> children = parent.getChildrenList();
                int checkedCount = 0;
                for (FileItem file : children) {
                    if (file.checkState == 102) {
                        checkedCount += 1;
                    }
                }
                if (checkedCount == children.size()) {
                    parent.checkState =  102;
                } else {
                    parent.checkState = 103;
                }
            } else {
                fileItem.checkState = 101;
                ListGroupItemForRubbish parent = fileItem.getParent();
                List<FileItem> children = parent.getChildrenList();
                // uncheckedCount starts at the child count and loses one for each child in state
                // 101, so it ends as the number of children not in 101. Example: 3 children, 2
                // checked, one now unchecked gives 1, so the parent becomes 103.
                int uncheckedCount = children.size();
                for (FileItem file : children) {
                    if (file.checkState == 101) {
                        uncheckedCount -= 1;
                    }
                }
                if (uncheckedCount == 0) {
                    parent.checkState = 101;
                } else {
                    parent.checkState = 103;
                }
                selectedSize -= fileItem.size;
                selectedCount -= 1;
            }
            if (listView != null) {
                listView.notifyDataChanged();
            }
            updateDeleteButton();
            updateTitleBar();
        }

        @Override
        public void onItemLongClick(final FileItem fileItem) {
            AudioFilesCleanActivity activity = AudioFilesCleanActivity.this;
            // deleteDialog is shared by this details dialog and the delete confirmation. A new
            // dialog is built only when none is showing; otherwise the one already showing is
            // shown again below.
            if (activity.deleteDialog == null || !activity.deleteDialog.isShowing()) {
                String title = new File(fileItem.path).getName();
                // Builds a three-line body: the formatted size, the modified date, and the folder
                // that holds the file.
                CharSequence message = TextUtils.concat(activity.getString(R.string.string_av_malware_size),
                        SizeFormatter.formatSize(fileItem.size, false),"\n", activity.getString(R.string.string_app_uninstall_by_date), ":",
                        DateFormatter.formatDate(fileItem.modifiedTime), "\n", activity.getString(R.string.string_path), ":",
                        new File(fileItem.path).getParent());
                // Here the positive button opens the file and the negative button only closes the
                // dialog.
                activity.deleteDialog = new ConfirmDialog(activity, title, message.toString(), activity.getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text), activity.getString(R.string.open));
                ImageView imgView = activity.deleteDialog.iconView;
                RoundedCornerTransform transform = new RoundedCornerTransform(activity, DensityUtils.dp2px(activity.getApplicationContext(), 4.0f));
                transform.init();
                // Uses the file at coverPath as the icon when it exists. Otherwise the image is
                // loaded through AudioGlide's model loader from the audio path. Both paths use the
                // same placeholder and 4 dp rounded corners.
                if (!TextUtils.isEmpty(fileItem.coverPath) && new File(fileItem.coverPath).exists()) {
                    com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(fileItem.coverPath).centerCrop().placeholder(R.drawable.ic_dc_file_audios)
                            .transform(transform).into(imgView);
                } else {
                    AudioGlide.AudioModelLoader loader = new AudioGlide.AudioModelLoader();
                    final AudioGlide.AudioModel model = new AudioGlide.AudioModel(fileItem.path);
                    com.bumptech.glide.Glide.with(activity.getApplicationContext()).using(loader).load(new AudioGlide.AudioModelProvider() {
                        @Override
                        public AudioGlide.AudioModel getModel() {
                            return model;
                        }
                    }).centerCrop().placeholder(R.drawable.ic_dc_file_audios).transform(transform).into(imgView);
                }
                imgView.setVisibility(View.VISIBLE);
                activity.deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The dialog is dismissed through the field, which refers to the same
                        // dialog as activity.deleteDialog.
                        DialogUtils.dismiss(deleteDialog);
                        CategoryMapper.openFile(AudioFilesCleanActivity.this, new File(fileItem.path));
                        StatsReporter.logEvent("Audios Clean", "Open", "DetailesDialog");
                    }
                    @Override
                    public void onCancel() {
                        DialogUtils.dismiss(deleteDialog);
                        StatsReporter.logEvent("Audios Clean", "Cancel", "DetailesDialog");
                    }
                    @Override
                    public void onClose() {
                        DialogUtils.dismiss(deleteDialog);
                    }
                });
            }
            DialogUtils.show(activity.deleteDialog);
        }
    };

    /** 搜索回调 */
    private SearchBarLayout.JunkSearchCallback searchCallback = new SearchBarLayout.JunkSearchCallback() {
        @Override
        public void onSearchResult(List<ListGroupItemForRubbish> groupHolders) {
            // Copies the results into a new list, so the list view does not keep the search bar's
            // own list. A null result shows an empty list.
            List<ListGroupItemForRubbish> holderList = new ArrayList();
            if (groupHolders != null) {
                for (ListGroupItemForRubbish group : groupHolders) {
                    holderList.add(group);
                }
            }
            if (listView != null) {
                listView.setItemList(holderList);
                listView.notifyDataChanged();
            }
        }

        @Override
        public void onSearchClosed() {
            if (listView != null) {
                if (groups != null && groups.size() != 0) {
                    List<ListGroupItemForRubbish> groupHolderList = groups;
                    int checkedCount = 0;
                    // While the search was shown, children may have been toggled in the filtered
                    // view. The check state of the file group (index 1 behind the ad card) is
                    // therefore rebuilt from its children, and each child is reattached to it.
                    ListGroupItemForRubbish group = groupHolderList.get(groupHolderList.size() > 1 ? 1 : 0);
                    if (group != null && group.getChildrenList() != null) {
                        List<FileItem> children = group.getChildrenList();
                        for (FileItem fileItem : children) {
                            if (fileItem.checkState == 102) {
                                checkedCount += 1;
                            }
                            fileItem.parentGroup = group;
                        }
                        if (checkedCount == children.size()) {
                            group.checkState = 102;
                        } else if (checkedCount == 0) {
                            group.checkState = 101;
                        } else {
                            group.checkState = 103;
                        }
                    }
                }
                // Puts the full groups back into the list view in place of the filtered results.
                listView.setItemList(groups);
                listView.notifyDataChanged();
            }
        }
    };

    ////////////////// 排序 ////////////////////////////////////////////////////////////////////////////////

    int sortMode = 1;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.fragment_app_apk_clean_btn) {
            StatsReporter.logEvent("Audios Clean", "Delete",
                    "" + selectedSize, "" + selectedCount, null);
            int count = selectedCount;
            if (deleteDialog == null || !deleteDialog.isShowing()) {
                // The title uses a plurals resource, so the count picks the singular or plural
                // wording before it is formatted in.
                String title = String.format(Locale.US, getResources()
                        .getQuantityString(com.selritec.cache.R.plurals.wa_dialog_delete_x_items, count), count);
                String content = String.format(Locale.US, getString(com.selritec.cache.R.string.app_clean_confirm_delete_dialog_desc), getString(R.string.string_big_file_delete_des));

                deleteDialog = new ConfirmDialog(this, title, content,
                        getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text), getString(com.selritec.cache.R.string.wa_clean_dialog_delete_text));
                deleteDialog.setIcon(R.drawable.ic_dialog_audio_clean);
                deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        DialogUtils.dismiss(deleteDialog);
                        deleteCheckedFiles();
                        StatsReporter.logEvent("Audios Clean", "Confirm", "DeleteDialog");
                    }
                    @Override
                    public void onCancel() {
                        DialogUtils.dismiss(deleteDialog);
                        StatsReporter.logEvent("Audios Clean", "Cancel", "DeleteDialog");
                    }
                    @Override
                    public void onClose() {
                        DialogUtils.dismiss(deleteDialog);
                    }
                });
                // showTip is true only on the first delete dialog ever shown, and that is
                // recorded in CacheSettings at the same time.
                if (CacheSettings.isFirstDelete(getApplicationContext())) {
                    deleteDialog.showTip = true;
                    CacheSettings.setFirstDeleteDone(getApplicationContext());
                } else {
                    deleteDialog.showTip = false;
                }
                DialogUtils.show(deleteDialog);
            }
        } else if (viewId == R.id.iv_sort) {
            // The popup is inflated only on the first sort tap and reused afterwards. The two
            // dimensions read here are not passed on.
            if (sortPopup == null) {
                View sortPopupLayout = LayoutInflater.from(this).inflate(R.layout.popup_layout_sort, null);
                float popupWidth = getResources().getDimension(R.dimen.qb_px_120);
                float popupHeight = getResources().getDimension(R.dimen.qb_px_140);
                sortPopup = new SortPopupWindow(sortPopupLayout);

                // The popup is created once. Each choice changes sortMode and calls reloadData,
                // which runs onLoadItems again and sorts anew.
                sortPopup.sortListener = new SortPopupWindow.SortListener() {
                    @Override
                    public void onSortByDateDesc() {
                        sortMode = 0;
                        StatsReporter.logEvent("Audios Clean", "Rank", null, "" + sortMode, null);
                        listView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }
                    @Override
                    public void onSortByDateAsc() {
                        sortMode = 4;
                        StatsReporter.logEvent("Audios Clean", "Rank", null, "" + sortMode, null);
                        listView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }
                    @Override
                    public void onSortBySize() {
                        sortMode = 1;
                        StatsReporter.logEvent("Audios Clean", "Rank", null, "" + sortMode, null);
                        listView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }
                    @Override
                    public void onSortByName() {
                        sortMode = 2;
                        StatsReporter.logEvent("Audios Clean", "Rank", null, ""+ sortMode, null);
                        listView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }
                };
            }
            if (sortPopup != null) {
                // The negative offsets shift the drop-down left and up from the sort icon.
                PopupUtils.showAsDropDown(sortPopup, sortIcon, -(int) getResources().getDimension(R.dimen.qb_px_82), -(int) getResources().getDimension(R.dimen.qb_px_6));
            }
        } else if (viewId == R.id.iv_search && searchBar != null) {
            StatsReporter.logEvent("Audios Clean", "Search", null);
            // Opens the search bar. onSearchResult and onSearchClosed then swap the list's
            // contents.
            searchBar.showSearch(true);
        }

    }

    /** 文件删除逻辑 */
    void deleteCheckedFiles() {
        // isDeleting is cleared before the empty check below, and the whole method runs on the
        // calling thread.
        if (isDeleting) {
            return;
        }
        isDeleting = true;
        List<FileItem> deleteList = new ArrayList();
        List<FileItem> keepList = new ArrayList();
        long freedSize = 0;
        List<ListGroupItemForRubbish> deleteHolderLsit = new ArrayList();
        // Every group with children is split into checked files, collected in deleteList, and
        // unchecked files, collected in keepList. Example: 4 MB and 1 MB checked with 3 MB
        // unchecked gives two files to delete, a freedSize of 5 MB and one kept file.
        for (ListGroupItemForRubbish group : groups) {
            if (group.children != null && !group.children.isEmpty()) {
                for (FileItem fileItem : group.children) {
                    if (fileItem.isChecked()) {
                        deleteList.add(fileItem);
                        freedSize += fileItem.size;
                    } else {
                        keepList.add(fileItem);
                    }
                }
                deleteHolderLsit.add(group.removeCheckedElement(getApplicationContext()));
            }
        }
        // All kept files from every group go into one new group of type 2. Their parentGroup is
        // pointed at it so later check clicks update this group's state.
        ListGroupItemForRubbish group = new ListGroupItemForRubbish();
        group.type = 2;
        group.children = keepList;
        for (FileItem file : group.children) {
            file.parentGroup = group;
        }

        // Whether the ad card was present is read before groups is cleared, so the card can be put
        // back at index 0.
        boolean containsAd = cardAd != null && groups.contains(cardAd);

        // The groups are rebuilt as the optional ad card at index 0 followed by one group of kept
        // files. This preserves the index-1 lookup in onLoadItems.
        groups.clear();
        if (containsAd) {
            groups.add(cardAd);
        }
        groups.add(group);

        // The toast text is formatted now from freedSize, before the lists are changed further.
        String deleteSuccess = String.format(Locale.US, getString(com.selritec.cache.R.string.app_clean_h_c_d_d),
                SizeFormatter.formatSize(freedSize, false));

        // Adds the freed bytes to the static savedSize counter kept on HorizontalItemViewHolder.
        HorizontalItemViewHolder.savedSize += freedSize;
        // Deletes the files, sends the clean notification, and drops the same items from the scan
        // manager's records so a later reading no longer lists them.
        CacheCleaner.deleteFiles(getApplicationContext(), deleteList);
        CacheCleaner.notifyCleaned(getApplicationContext());
        CacheScanManager.getInstance(getApplicationContext()).removeItems(deleteList);
        // Every checked file has been removed, so nothing stays selected and both totals start
        // again from zero.
        selectedSize = 0;
        selectedCount = 0;

        listView.reloadData();
        updateDeleteButton();
        updateTitleBar();
        isDeleting = false;
        // If the kept group has an existing but empty children list, the list is hidden and
        // message 103 leads to the empty state and then to finish; the toast is not shown in that
        // case.
        for (Iterator<ListGroupItemForRubbish> it = groups.iterator(); it.hasNext(); ) {
            ListGroupItemForRubbish testGroup = it.next();
            if (testGroup.children != null && testGroup.children.isEmpty()) {
                listView.setVisibility(View.GONE);
                handler.sendEmptyMessage(103);
                return;
            }
        }
        Toast.makeText(getApplicationContext(), deleteSuccess, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the soft input state is visible, Back is passed straight through. Otherwise an
            // open search bar is closed instead of leaving the screen.
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                return super.onKeyDown(keyCode, keyEvent);
            }
            if (searchBar != null && searchBar.isSearchShowing()) {
                searchBar.showSearch(false);
                // Returning false consumes nothing further here; the search bar is closed and the
                // activity stays open.
                return false;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /** 界面关闭返回 传递删除结果 */
    public void finish() {
        // Removes the ad card, then makes the first remaining group's children the scan result's
        // items. The totals are recomputed and every state is reset to 101, so whoever reads the
        // result next sees the remaining files unchecked. Example: kept files of 3 MB and 2 MB
        // give a totalSize of 5 MB.
        if (groups != null && groups.size() > 0) {
            if (groups.contains(cardAd)) {
                groups.remove(cardAd);
            }
            cacheResult.items = groups.get(0).children;
            long totalSize = 0;
            List<FileItem> childs = cacheResult.items;
            groups.get(0).checkState = 101;
            for (FileItem file : childs) {
                totalSize += file.size;
                file.checkState = 101;
            }
            cacheResult.totalSize = totalSize;
            CacheScanManager.getInstance(getApplicationContext());
            CacheScanManager.setScanResult(cacheResult);
        }
        // Result code 1 is set each time the screen closes through this method.
        setResult(1);
        super.finish();
    }

    protected void onDestroy() {
        // After an early return in onCreate the listeners were never added and the views were
        // never looked up, so only the base cleanup runs.
        if (bypassed) {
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
        // Drops pending messages, such as a delayed 104, so none of them run after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Unregisters the ad callback here as well, because a failed load leaves it registered.
        AdManager.getInstance().removeCallback(getApplicationContext(), adLoadListener, 15);
        DialogUtils.dismiss(deleteDialog);
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    ViewTreeObserver.OnGlobalLayoutListener decorLayoutListener = null;
    /**
     * The delete button's Y captured on the first layout, and whether the keyboard was shown at
     * the last measurement.
     */
    float deleteButtonY = 0f;
    boolean keyboardShown = false;

    class DeleteButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // 0 serves as the "not captured yet" value. If the button's real Y is 0, it is read
            // again on every layout.
            if (deleteButtonY == 0f) {
                deleteButtonY = deleteButton.getY();
            }
            //判断窗口可见区域大小
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = rootLayout.getRootView().getHeight();
            // 此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = screenHeight - r.bottom;
            // More than 300 px hidden below the visible frame is treated as the keyboard being
            // open. The button is then lifted above it. For example, with a decor height of 1920,
            // keyboardHeight 860, a 150 px button and a 60 px status bar, Y is 1920 - 860 - 150 - 60
            // = 850.
            boolean visible = heightDifference > 300;
            if (visible) {
                // decorView is set in onCreate, also when the keyboard listener is not installed.
                if (decorView != null) {
                    deleteButton.setY(decorView.getHeight() - keyboardHeight -
                            deleteButton.getHeight() - statusBarHeight);
                }
            } else {
                deleteButton.setY(deleteButtonY);
            }
        }
    }

    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // 判断窗口可见区域大小
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            // The visible frame's height. Example: a decor height of 1920 with 1000 visible gives
            // about 0.52, so the keyboard counts as shown.
            int usefulHeight = rect.bottom - rect.top;
            int fullHeight = decorView.getHeight();
            // 可见区域不足屏幕高度的 80% 说明键盘弹出了
            boolean isKeyboardShow = (double) usefulHeight / fullHeight < 0.8;
            // Reset to 0 first, so if the reflective lookup of the system dimension fails, the
            // status bar height stays 0.
            statusBarHeight = 0;
            try {
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                int statusBarHeightId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(statusBarHeightId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // keyboardHeight is recomputed only when the keyboard goes from hidden to shown.
            // Example: 1920 - 1000 - 60 = 860, which is the value the delete button listener
            // subtracts.
            if (isKeyboardShow && isKeyboardShow != keyboardShown) {
                keyboardHeight = fullHeight - usefulHeight - statusBarHeight;
            }
            keyboardShown = isKeyboardShow;
        }
    }

    /** 更新界面标题栏对应字显示颜色状态 */
    final void updateTitleBar() {
        // With any file selected, the bar turns blue with white icons and the title shows the
        // highlighted count inside a format string. Otherwise the default title, background and
        // dark icons come back. Html.fromHtml renders the font tag.
        if (selectedCount > 0) {
            titleView.setTextColor(getResources().getColor(R.color.white));
            String title = "<font color='#FFE900'>" + selectedCount + "</font>";
            title = String.format(Locale.US, getString(R.string.dp_rubbish_select_count), title);
            titleView.setText(Html.fromHtml(title));
            titleBar.setBackgroundColor(getResources().getColor(R.color.security_main_blue));
            setStatusBarColor(getResources().getColor(R.color.security_main_blue));
            backButton.setImageResource(R.drawable.ic_elite_back_white);
            searchIcon.setImageResource(R.drawable.ic_search_white);
            sortIcon.setImageResource(R.drawable.ic_sort_white);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.black));
            titleView.setText(R.string.string_my_audio);
            titleBar.setBackgroundColor(getResources().getColor(R.color.color_main_bg_blue));
            setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
            backButton.setImageResource(R.drawable.ic_elite_back);
            searchIcon.setImageResource(R.drawable.ic_search_black);
            sortIcon.setImageResource(R.drawable.ic_sort_black);
        }
    }

    /** 更新 底部删除按钮对应字显示颜色状态 */
    final void updateDeleteButton() {
        String text;
        // With nothing selected the button is disabled and shows a plain size. Otherwise it is
        // enabled and the size is shown in a highlighted font tag.
        if (selectedSize == 0) {
            deleteButton.setEnabled(false);
            text = getResources().getString(R.string.string_delete) + " " +
                    SizeFormatter.formatSize(selectedSize, false);
        } else {
            deleteButton.setEnabled(true);
            text = getResources().getString(R.string.string_delete) + " " +
                    "<font color='#FFE900'>" + SizeFormatter.formatSize(selectedSize, false) + "</font>";
        }
        deleteButton.setText(Html.fromHtml(text));
    }
}
