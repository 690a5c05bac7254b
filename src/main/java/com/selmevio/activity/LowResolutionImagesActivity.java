/*
 * Shows the shared cache-scan result for low-resolution images as folder groups of images in a
 * sticky-header grid, and deletes the images the user checks after a confirmation dialog. onCreate
 * wraps each scanned top-level item that has children in an expanded PreviewGroup and reloads the
 * list. onLoadItems then sorts the groups by sortMode and appends one footer group. Check states
 * 101 (unchecked), 102 (checked) and 103 (partly checked) are kept on the FileItems, and every
 * check change is followed by updateDeleteButton, which recounts the selection that
 * updateTitleStyle and the delete flow read. finish writes the remaining groups and total size
 * back to CacheScanManager, so the shared result matches what was deleted.
 */
package com.selmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.PopupUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.holder.DuplicateFilesHolder;
import com.selmevio.listholder.LowResolutionImageChildHolder;
import com.selmevio.listholder.RubbishGroupHolder2;
import com.selmevio.model.PreviewGroup;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.FileIconResolver;
import com.selmevio.utils.RoundedCornerTransform;
import com.selmevio.view.MorePopup;
import com.selmevio.view.SortHelpDialog;
import com.selmevio.view.StickyHeaderGridRecyclerView;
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
import com.selritec.cache.ui.holder.BottomViewHolder;
import com.selritec.file.util.CategoryMapper;
import com.ui.widget.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 低分辨率图片
 */
public class LowResolutionImagesActivity extends ProcessBaseActivity implements View.OnClickListener {
    /**
     * Preference key of the tip's dismissal count plus one, read in onCreate and written by the
     * "get it" click.
     */
    private final String keyGetItClick = "key_have_click_get_it_lri_file";
    /**
     * Folder groups shown by the list, with a footer group of type 100 appended by each
     * onLoadItems pass; the listeners, the delete flow and finish all read this list.
     */
    public List<PreviewGroup> items = new ArrayList<>();
    /**
     * State of the select-all icon: 101 for no images, 102 for all and 103 for some checked
     * images. updateSelectAllState sets it from counts and toggleSelectAll flips it.
     */
    private int selectState = 101;
    public static int sharedCount = 0;
    /**
     * Total bytes of the scan result. Each deletion lowers it, and finish writes it back to the
     * scan result.
     */
    long totalBytes = 0;
    /**
     * Byte sum of the checked images, recomputed by updateDeleteButton. The delete flow reads it
     * before resetting it to zero.
     */
    long selectedBytes = 0;
    /**
     * Number of checked images from the last updateDeleteButton pass. updateTitleStyle and the
     * delete dialog read it, so updateDeleteButton has to run before them.
     */
    private int selectedCount = 0;
    /**
     * Sent with the open event in onCreate. Nothing here changes it, so the event always reports
     * 0.
     */
    private int clickCount = 0;
    /**
     * Sort order for onLoadItems: 0 newest folder first, 1 largest first (the default), 2 by
     * title, 4 oldest folder first.
     */
    int sortMode = 1;
    private ImageView backIcon;
    private TextView titleView;
    private ImageView sortIcon;
    private ImageView searchIcon;
    private View rootView;
    private LinearLayout noApkLayout;
    private TextView cleanButton;
    /**
     * Shared result taken from CacheScanManager. onCreate prunes its item list and finish replaces
     * that list.
     */
    private CacheScanManager.ScanResult scanResult;
    /**
     * Handles folder rows: a tap on the row toggles expansion, and a tap on the check box sets
     * every image in the folder at once.
     */
    RubbishGroupHolder2.RubbishGroupListener groupListener = new RubbishGroupHolder2.RubbishGroupListener() {
        @Override
        public void onGroupRowClick(PreviewGroup previewGroup) {
            // Expansion lives on the group, so a repaint is enough to show or hide the folder's
            // images.
            previewGroup.setIsExpand(!previewGroup.isExpand());
            refreshList();
        }

        @Override
        public void onGroupCheckClick(PreviewGroup previewGroup) {
            FileItem item = previewGroup.fileItem;
            if (item == null || item.children == null) {
                return;
            }
            // Unchecked group: the group and every child become 102, so all its images are
            // selected.
            if (previewGroup.checkState == 101) {
                item.checkState = 102;
                for (int i = 0; i < item.children.size(); i++) {
                    item.children.get(i).checkState = 102;
                }
            } else if (previewGroup.checkState == 102) {
                item.checkState = 101;
                for (FileItem temp : item.children) {
                    temp.checkState = 101;
                }
            } else if (previewGroup.checkState == 103) {
                item.checkState = 101;
                for (FileItem temp : item.children) {
                    temp.checkState = 101;
                }
            }
            // Repaints first, then recounts, so the button, title and select-all icon all read the
            // new selection.
            refreshList();
            updateDeleteButton();
            updateTitleStyle();
            updateSelectAllState();
        }
    };
    /**
     * Handles image cells: a tap opens the preview screen, the check box toggles one image, and a
     * long press shows the file's details.
     */
    LowResolutionImageChildHolder.ImageChildListener childListener = new LowResolutionImageChildHolder.ImageChildListener() {
        @Override
        public void onImageClick(int groupPosition, int childPosition) {
            Intent intent = new Intent(LowResolutionImagesActivity.this, ImagePreviewDCActivity.class);
            // The preview screen reads a static list, so that list is refilled with the current
            // groups (footer included) before the positions are passed. The group and child
            // positions index into that list.
            ImagePreviewDCActivity.previewList.clear();
            ImagePreviewDCActivity.previewList.addAll(items);
            intent.putExtra("child_position", childPosition);
            intent.putExtra("group_position", groupPosition);
            startActivity(intent);
        }

        @Override
        public void onCheckClick(FileItem fileItem) {
            // Only 101 turns into 102. Any other state, 103 included, turns into 101.
            if (fileItem.checkState == 101) {
                fileItem.checkState = 102;
            } else {
                fileItem.checkState = 101;
            }
            updateDeleteButton();
            updateTitleStyle();
            refreshList();

            updateSelectAllState();
        }

        @Override
        public void onItemLongClick(final FileItem item) {
            // The deleteDialog field is shared by this detail dialog and the delete confirmation.
            // A new dialog is built only when none is showing, and whichever dialog is current is
            // then shown.
            if (deleteDialog == null || !deleteDialog.isShowing()) {
                File file = new File(item.path);
                String title = file.getName();
                // Detail text is three lines: formatted size, modified date and full path, each
                // after its label.
                CharSequence detail = TextUtils.concat(
                        getString(R.string.string_av_malware_size),
                        SizeFormatter.formatSize(item.size, false), "\n",
                        getString(R.string.string_app_uninstall_by_date), ":", DateFormatter.formatDate(item.modifiedTime), "\n",
                        getString(R.string.string_path), ":", item.path);
                deleteDialog = new ConfirmDialog(LowResolutionImagesActivity.this, title, detail.toString(), getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text), getString(R.string.open));
                ImageView iconView = deleteDialog.iconView;
                String ext = CategoryMapper.getFileType(item.path);
                // Images get a centre-cropped thumbnail with 4 dp rounded corners through Glide.
                // Other files get a type icon chosen from the extension.
                if (CategoryMapper.isImage(ext) && iconView != null) {
                    RoundedCornerTransform transform = new RoundedCornerTransform(LowResolutionImagesActivity.this, DensityUtils.dp2px(getApplicationContext(), 4f));
                    transform.init();
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(item.path).centerCrop()
                            .transform(transform).into(iconView);
                } else {
                    if (iconView != null) {
                        iconView.setImageResource(FileIconResolver.getIconRes(ext));
                    }
                }
                iconView.setVisibility(View.VISIBLE);
                deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The confirm button of this dialog is labelled "open", so it opens the
                        // file instead of deleting it.
                        DialogUtils.dismiss(deleteDialog);

                        CategoryMapper.openFile(LowResolutionImagesActivity.this, new File(item.path));

                        StatsReporter.logEvent("Duplicate Files", "Open", "DetailesDialog");
                    }

                    @Override
                    public void onCancel() {
                        DialogUtils.dismiss(deleteDialog);
                        StatsReporter.logEvent("Duplicate Files", "Cancel", "DetailesDialog");
                    }

                    @Override
                    public void onClose() {
                        DialogUtils.dismiss(deleteDialog);
                    }
                });
            }
            DialogUtils.show(deleteDialog);
        }
    };
    private LinearLayout titleLayout;
    StickyHeaderGridRecyclerView recyclerView;
    private View emptyProgress;
    ConfirmDialog deleteDialog;
    MorePopup morePopup;
    SortHelpDialog rankDialog;
    boolean deleting;
    private ImageView sortButton;
    private View tipView;
    private ImageView selectAllIcon;
    private boolean bypassed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Three gates run before any layout work. If one fails, bypassed is set so onDestroy skips
        // view cleanup, and super.onCreate still runs because Android requires it.
        boolean pluginVerified = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        boolean keyVerified = ActivityGuard.canCreate(pluginVerified, this.getClass().getName());
        if (!keyVerified) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        boolean intentVerified = ActivityGuard.canShow(pluginVerified, this.getClass().getName());
        if (!intentVerified) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            return;
        }
        int sdkResult = FantasyCore.getStatus();
        if (sdkResult != 0) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            // super.finish skips this class's finish, so nothing is written back to the scan
            // result on this path.
            super.finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_resolution_images_files);
        int statusBarColor = getResources().getColor(R.color.color_main_status_color);
        setStatusBarColor(statusBarColor);
        rootView = findViewById(R.id.root);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.string_low_resolution_images);
        sortIcon = findViewById(R.id.iv_sort);
        sortIcon.setImageResource(R.drawable.duplicate_more);
        titleLayout = findViewById(R.id.app_searchbar_title_layout);
        backIcon = findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);
        findViewById(R.id.duplicate_get_it).setOnClickListener(this);

        searchIcon = findViewById(R.id.iv_search);
        searchIcon.setVisibility(View.GONE);
        noApkLayout = findViewById(R.id.fragment_app_apk_noapk_ll);
        tipView = findViewById(R.id.duplicate_files_tip);
        // The tip shows while the first-visit time is unset (-1) or under seven days (604,800,000
        // ms) old, and the stored counter, which starts at 1, is below 4. Three taps on "get it"
        // therefore hide it: a stored 3 still shows it, while 4 does not.
        long currentTime = System.currentTimeMillis();
        long firstTime = PrefUtil.getLong(getApplicationContext(), "key_first_inter_home_avtivity_time", -1L);
        boolean isSevenDaysAgo = (currentTime - firstTime > 7 * 24 * 60 * 60 * 1000);
        boolean isOutTime = firstTime > 0 && isSevenDaysAgo;
        int getItClickTimes = PrefUtil.getInt(getApplicationContext(), keyGetItClick, 1);
        if (!isOutTime && getItClickTimes < 4) {
            tipView.setVisibility(View.VISIBLE);
        }
        sortButton = findViewById(R.id.iv_sort);
        // Hidden until a non-empty scan result is found further down.
        sortButton.setVisibility(View.GONE);
        sortButton.setOnClickListener(this);
        emptyProgress = findViewById(R.id.empty_progress);
        cleanButton = findViewById(R.id.fragment_app_apk_clean_btn);
        cleanButton.setOnClickListener(this);
        selectAllIcon = findViewById(R.id.lri_select_all);
        selectAllIcon.setOnClickListener(this);
        recyclerView = findViewById(R.id.fragment_app_apk_rv);
        recyclerView.setUseStickyHeader(true);
        recyclerView.setCallback(new StickyHeaderGridRecyclerView.HeaderCallback() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int type) {
                BaseViewHolder viewHolder = null;
                View rootView = null;
                // View types are 0 for a folder row, 1 for an image cell and 100 for the footer.
                // Any other type gets no layout and a null holder.
                switch (type) {
                    case 0:
                        rootView = LayoutInflater.from(context).inflate(R.layout.item_layout_low_resolution_image_group, parent, false);
                        break;
                    case 1:
                        rootView = LayoutInflater.from(context).inflate(R.layout.item_layout_low_iresolution_image_child_item, parent, false);
                        break;
                    case 100:
                        rootView = LayoutInflater.from(context).inflate(R.layout.item_layout_low_resolution_image_bottom, parent, false);
                        break;
                    default:
                        break;
                }
                switch (type) {
                    case 0:
                        viewHolder = new RubbishGroupHolder2(context, rootView, groupListener);
                        break;
                    case 1:
                        viewHolder = new LowResolutionImageChildHolder(context, rootView, childListener);
                        break;
                    case 100:
                        viewHolder = new BottomViewHolder(context, rootView);
                        break;
                    default:
                        break;
                }
                return viewHolder;
            }

            @Override
            public void onLoadItems(List<ExpandableGroup> groups) {
                // With nothing to show, message 103 switches to the empty view, and the activity
                // finishes one second later.
                if (items.isEmpty()) {
                    handler.sendEmptyMessage(103);
                    return;
                }
                List<PreviewGroup> result = items;
                if (!result.isEmpty()) {
                    List<PreviewGroup> temp = new ArrayList<>();
                    temp.addAll(result);
                    // Footers from an earlier load are dropped before sorting, and one new footer
                    // is added after it. Repeated reloads therefore keep exactly one footer,
                    // always in last place.
                    Iterator<PreviewGroup> iterator = temp.iterator();
                    while (iterator.hasNext()) {
                        PreviewGroup group = iterator.next();
                        if (group.getType() == 100) {
                            iterator.remove();
                        }
                    }
                    try {
                        // Collections.sort is stable, so groups that compare equal, or any mode
                        // not handled here such as 3, keep their current order. Any exception
                        // thrown while comparing is swallowed by the catch below.
                        Collections.sort(temp, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                PreviewGroup g1 = (PreviewGroup) o1;
                                PreviewGroup g2 = (PreviewGroup) o2;
                                if (g1 != null && g2 != null) {
                                    int sortMode = LowResolutionImagesActivity.this.sortMode;
                                    // 4: folder modified time ascending, 0: descending, 1: size descending, 2: by name
                                    if (sortMode == 4) {
                                        // The folder is the path up to its last '/', so /a/b/c.jpg
                                        // gives /a/b. File.lastModified returns 0 for a folder
                                        // that does not exist, so such folders sort as oldest.
                                        long time1 = new File(g1.fileItem.path.substring(0, g1.fileItem.path.lastIndexOf("/"))).lastModified();
                                        long time2 = new File(g2.fileItem.path.substring(0, g2.fileItem.path.lastIndexOf("/"))).lastModified();
                                        if (time1 != time2) {
                                            if (time1 < time2) {
                                                return -1;
                                            } else {
                                                return 1;
                                            }
                                        }
                                    } else {
                                        switch (sortMode) {
                                            case 0:
                                                // Newest folder first: folders modified at 2000 and
                                                // 1000 ms come out 2000, then 1000. Mode 4 above
                                                // gives the reverse.
                                                long time1 = new File(g1.fileItem.path.substring(0, g1.fileItem.path.lastIndexOf("/"))).lastModified();
                                                long time2 = new File(g2.fileItem.path.substring(0, g2.fileItem.path.lastIndexOf("/"))).lastModified();
                                                if (time1 != time2) {
                                                    if (time1 > time2) {
                                                        return -1;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                                break;
                                            case 1:
                                                // Largest first: groups of 5 MB and 2 MB come out 5
                                                // MB, then 2 MB. Equal sizes fall through to 0.
                                                if (g1.fileItem.size != g2.fileItem.size) {
                                                    if (g1.fileItem.size > g2.fileItem.size) {
                                                        return -1;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                                break;
                                            case 2:
                                                // String.compareTo compares UTF-16 code units and is
                                                // case-sensitive, so "Zoo" sorts before "apple".
                                                return g1.fileItem.name.compareTo(g2.fileItem.name);
                                            default:
                                                break;
                                        }
                                    }
                                }
                                return 0;
                            }
                        });
                    } catch (Exception e) {
                    }
                    PreviewGroup footerGroup = new PreviewGroup();
                    footerGroup.type = 100;
                    temp.add(footerGroup);
                    // items is refilled in place with the sorted groups and the footer, and then
                    // handed to the view.
                    items.clear();
                    items.addAll(temp);
                }
                groups.addAll(items);
            }
        });
        CacheScanManager.getInstance(getApplicationContext());
        scanResult = CacheScanManager.getScanResult();
        // With no scan data the activity finishes after one second through message 104, without
        // showing the empty view first.
        if (scanResult == null || scanResult.items == null || scanResult.items.size() <= 0) {
            handler.sendEmptyMessageDelayed(104, 1000);
            return;
        }
        totalBytes = scanResult.totalSize;
        sortButton.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        if (scanResult != null && scanResult.items != null) {
            items = new ArrayList<PreviewGroup>();
            // Top-level items with children become expanded groups with everything unchecked.
            // Items without children are removed through the iterator from the scan result's own
            // list, so finish writes back a list without them.
            for (Iterator iterator = scanResult.items.iterator(); iterator.hasNext(); ) {
                PreviewGroup group = new PreviewGroup();
                FileItem file = (FileItem) iterator.next();
                group.fileItem = file;
                group.expanded = true;
                group.fileItem.checkState = 101;
                if (file.children != null && !file.children.isEmpty()) {
                    if (file.children.size() == 0) {
                        iterator.remove();
                    } else {
                        Iterator iterator2 = file.children.iterator();
                        while (iterator2.hasNext()) {
                            FileItem subFile = (FileItem) iterator2.next();
                            subFile.checkState = 101;
                            // itemType 1 is the same value as the image view type used in
                            // onCreateViewHolder.
                            subFile.itemType = 1;
                        }
                        items.add(group);
                        file.refreshState();
                    }
                } else {
                    iterator.remove();
                }
            }
        }

        cleanButton.setEnabled(true);
        cleanButton.setVisibility(View.VISIBLE);
        emptyProgress.setVisibility(View.GONE);
        // Reloading runs onLoadItems, which applies the default size-descending order before the
        // first display.
        recyclerView.reloadData();
        updateDeleteButton();
        updateTitleStyle();
        // The event carries clickCount and the scan's total bytes as strings.
        StatsReporter.logEvent("Duplicate Files", null, "Activity", clickCount + "",
                totalBytes + "");
    }

    private void refreshList() {
        if (recyclerView != null) {
            recyclerView.notifyDataChanged();
        }
    }

    /**
     * Counts only child images in state 102 and sums their sizes. For example, checked images of
     * 300 KB and 200 KB give a count of 2 and 500 KB. Groups without a fileItem or children, such
     * as the footer, are skipped.
     */
    final void updateDeleteButton() {
        selectedCount = 0;
        selectedBytes = 0;
        List<PreviewGroup> temp = new ArrayList<>();
        temp.addAll(items);
        Iterator<PreviewGroup> iterator = temp.iterator();
        while (iterator.hasNext()) {
            PreviewGroup group = iterator.next();
            if (group == null || group.fileItem == null || group.fileItem.children == null) {
                continue;
            }
            for (FileItem file : group.fileItem.children) {
                if (file.checkState == 102) {
                    selectedCount++;
                    selectedBytes = selectedBytes + file.size;
                }
            }
        }
        String buttonText;
        // With nothing selected the button is disabled and shows the size in plain text. Otherwise
        // the size is wrapped in a yellow font tag and rendered through Html.fromHtml.
        if (selectedBytes == 0) {
            cleanButton.setEnabled(false);
            buttonText = getResources().getString(R.string.string_delete) + " " + SizeFormatter.formatSize(selectedBytes, false);
        } else {
            cleanButton.setEnabled(true);
            buttonText = getResources().getString(R.string.string_delete) + " <font color='#FFE900'>" + SizeFormatter.formatSize(selectedBytes, false) + "</font>";

        }
        cleanButton.setText(Html.fromHtml(buttonText));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.fragment_app_apk_clean_btn) {
            // Logs the total and selected bytes before the dialog opens, so a cancelled delete is
            // also logged.
            StatsReporter.logEvent("Duplicate Files", "Delete",
                    totalBytes + "", selectedBytes + "", null);
            int count = selectedCount;
            if (deleteDialog == null || (deleteDialog != null && !deleteDialog.isShowing())) {
                // The title uses a plural resource filled with the image count, so 1 and 3 pick
                // different forms.
                String dialogTitle = String.format(Locale.US, getResources().getQuantityString(com.selritec.cache.R.plurals.wa_dialog_delete_x_items, count), count);
                String dialogDetail = String.format(Locale.US, getString(com.selritec.cache.R.string.app_clean_confirm_delete_dialog_desc), getString(R.string.string_big_file_delete_des));

                deleteDialog = new ConfirmDialog(this, dialogTitle, dialogDetail, this.getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text), this.getString(com.selritec.cache.R.string.wa_clean_dialog_delete_text));
                deleteDialog.setIcon(R.drawable.ic_dialog_big_files);
                deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        DialogUtils.dismiss(deleteDialog);
                        // The deleting flag blocks a second confirm while a deletion is already
                        // running.
                        if (!deleting) {
                            deleting = true;
                            List<FileItem> fileItems = new ArrayList<FileItem>();
                            List<FileItem> scanItems = new ArrayList<FileItem>();
                            List<PreviewGroup> result = new ArrayList<PreviewGroup>();
                            result.addAll(items);
                            // Walks a copy so that groups can be removed from it while iterating.
                            // The copy then replaces items.
                            for (Iterator<PreviewGroup> iterator = result.iterator(); iterator.hasNext(); ) {
                                PreviewGroup group = iterator.next();
                                if (group.fileItem != null && group.fileItem.children != null) {
                                    // The folder row derives the state only when it is bound, so
                                    // images checked on their own are counted here again.
                                    group.fileItem.refreshState();
                                    group.checkState = group.fileItem.checkState;
                                    // A fully checked folder sends all its images to deletion and
                                    // leaves the list. A partly checked folder moves only its
                                    // checked images out and stays. Unchecked folders are left as
                                    // they are.
                                    if (group.checkState == 102) {
                                        fileItems.addAll(group.fileItem.children);
                                        iterator.remove();
                                    } else if (group.checkState == 103) {
                                        for (Iterator<FileItem> iterator2 = group.fileItem.children.iterator(); iterator2.hasNext(); ) {
                                            FileItem item = iterator2.next();
                                            if (item.isChecked()) {
                                                fileItems.add(item);
                                                iterator2.remove();
                                            }
                                        }
                                    }
                                }
                            }
                            items.clear();
                            items.addAll(result);
                            // The toast text, the static savedSize and totalBytes all read
                            // selectedBytes before it is zeroed. For example, 10 MB total with 3
                            // MB selected leaves totalBytes at 7 MB.
                            String clearedSize = String.format(Locale.US, getString(com.selritec.cache.R.string.app_clean_h_c_d_d), SizeFormatter.formatSize(selectedBytes, false));
                            DuplicateFilesHolder.savedSize += selectedBytes;
                            // Deletes the files on disk, then removes the same items from the scan
                            // manager so its list drops them too.
                            CacheCleaner.deleteFiles(getApplicationContext(), fileItems);
                            CacheCleaner.notifyCleaned(getApplicationContext());
                            CacheScanManager.getInstance(getApplicationContext()).removeItems(fileItems);
                            totalBytes -= selectedBytes;
                            selectedBytes = 0;
                            // A size of 1 means only the footer is left, so the screen closes, and
                            // finish writes the emptied result back. deleting is reset only on the
                            // other branch.
                            if (items.size() == 1) {
                                finish();
                            } else {
                                recyclerView.reloadData();
                                updateDeleteButton();
                                updateTitleStyle();
                                updateSelectAllState();
                                deleting = false;
                                Toast.makeText(getApplicationContext(), clearedSize, Toast.LENGTH_SHORT).show();
                            }
                        }
                        StatsReporter.logEvent("Duplicate Files", "Confirm", "DeleteDialog");
                    }

                    @Override
                    public void onCancel() {
                        DialogUtils.dismiss(deleteDialog);
                        StatsReporter.logEvent("Duplicate Files", "Cancel", "DeleteDialog");
                    }

                    @Override
                    public void onClose() {
                        DialogUtils.dismiss(deleteDialog);
                    }
                });
                // The tip in the delete dialog appears on the very first delete confirmation only.
                // The flag is stored at once, so later dialogs hide it.
                if (CacheSettings.isFirstDelete(getApplicationContext())) {
                    deleteDialog.showTip = true;
                    CacheSettings.setFirstDeleteDone(getApplicationContext());
                } else {
                    deleteDialog.showTip = false;
                }
                DialogUtils.show(deleteDialog);
            }
        } else if (id == R.id.iv_sort) {
            // The popup and its sort listener are built once and reused on later taps.
            if (morePopup == null) {
                LayoutInflater inflater = LayoutInflater.from(LowResolutionImagesActivity.this);
                View v = inflater.inflate(R.layout.popup_layout_lri_more, null);
                getResources().getDimension(R.dimen.qb_px_120);
                getResources().getDimension(R.dimen.qb_px_140);
                morePopup = new MorePopup(v);
                morePopup.sortListener = new MorePopup.SortPopupListener() {
                    @Override
                    public void onSortByDateDesc() {
                        // Each sort option only sets sortMode and reloads. The actual ordering
                        // happens in onLoadItems.
                        sortMode = 0;
                        // The sort mode is sent as a string in the event.
                        StatsReporter.logEvent("Duplicate Files", "Rank", null, sortMode + "", null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(morePopup);
                    }

                    @Override
                    public void onSortByDateAsc() {
                        sortMode = 4;
                        StatsReporter.logEvent("Duplicate Files", "Rank", null, sortMode + "", null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(morePopup);
                    }

                    @Override
                    public void onSortBySize() {
                        sortMode = 1;
                        StatsReporter.logEvent("Duplicate Files", "Rank", null, sortMode + "", null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(morePopup);
                    }

                    @Override
                    public void onSortByName() {
                        sortMode = 2;
                        StatsReporter.logEvent("Duplicate Files", "Rank", null, sortMode + "", null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(morePopup);
                    }

                    @Override
                    public void showSortHelp() {
                        if (rankDialog == null) {
                            rankDialog = new SortHelpDialog(LowResolutionImagesActivity.this);
                        }
                        PopupUtils.dismiss(morePopup);
                        DialogUtils.show(rankDialog);
                    }
                };
            }
            if (morePopup != null) {
                // Drops the popup below the sort button, shifted left and up by the two dimension
                // values.
                PopupUtils.showAsDropDown(morePopup, sortButton, -(int) getResources().getDimension(R.dimen.qb_px_82), -(int) getResources().getDimension(R.dimen.qb_px_6));
            }
        } else if (id == R.id.duplicate_get_it) {
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
                // Increments the dismissal counter that onCreate compares against 4.
                int clickTimes = PrefUtil.getInt(getApplicationContext(), keyGetItClick, 1);
                int newTimes = clickTimes + 1;
                PrefUtil.putInt(getApplicationContext(), keyGetItClick, newTimes);
            }
        } else if (id == R.id.lri_select_all) {
            toggleSelectAll();
        }
    }

    @Override
    public void finish() {
        // Writes the fileItems of the remaining groups and the current totalBytes back to the
        // shared result. The footer group contributes nothing because its fileItem is never set
        // here.
        if (items != null && scanResult != null) {
            List<FileItem> scanItems = new ArrayList<>();
            List<PreviewGroup> result = items;
            for (PreviewGroup group : result) {
                if (group.fileItem != null) {
                    scanItems.add(group.fileItem);
                }
            }
            scanResult.items = scanItems;
            scanResult.totalSize = totalBytes;
            CacheScanManager.getInstance(getApplicationContext());
            CacheScanManager.setScanResult(scanResult);
        }
        // Result code 1 is sent on every finish, whether or not anything was deleted.
        setResult(1);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // After a failed gate in onCreate no views were bound, so only the base teardown runs.
        if (bypassed) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        // Each layout listener is removed only if one was set.
        if (layoutListener != null) {
            rootView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(layoutListener);
        }
        if (secondLayoutListener != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(secondLayoutListener);
        }
        // Drops a pending 104 message so finish does not run after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        DialogUtils.dismiss(deleteDialog);
    }

    /**
     * Message 103 shows the empty state and schedules 104, and 104 finishes the activity. Both are
     * only posted from this class.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 103:
                    sortButton.setVisibility(View.GONE);
                    cleanButton.setVisibility(View.GONE);
                    noApkLayout.setVisibility(View.VISIBLE);
                    emptyProgress.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(104, 1000);
                    break;
                case 104:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Derives the select-all state from the children's states. For example, 3 of 10 checked gives
     * 103, and 10 of 10 gives 102. With no images at all both counts are 0, and equality is tested
     * first, so the state becomes 102.
     */
    final void updateSelectAllState() {
        List<PreviewGroup> result = new ArrayList<>();
        result.addAll(items);
        int selectedCount = 0;
        int totalCount = 0;
        for (PreviewGroup group : result) {
            if (group.fileItem == null || group.fileItem.children == null) {
                continue;
            }
            for (FileItem file : group.fileItem.children) {
                totalCount++;
                if (file.checkState == 102) {
                    selectedCount++;
                }
            }
        }
        if (selectAllIcon != null) {
            if (selectedCount == totalCount) {
                selectState = 102;
                selectAllIcon.setImageResource(R.drawable.rubblish_list_item_selected);
            } else if (selectedCount == 0) {
                selectState = 101;
                selectAllIcon.setImageResource(R.drawable.ic_appmanager_unselected);
            } else {
                selectState = 103;
                selectAllIcon.setImageResource(R.drawable.rubblish_list_item_partly_check);
            }
        }
    }

    /**
     * From 101 every image is checked. From 102 or 103 every image is cleared. selectState and the
     * icon are set here directly, so updateSelectAllState is not called.
     */
    private void toggleSelectAll() {
        List<PreviewGroup> result = new ArrayList<>();
        result.addAll(items);
        if (selectState == 101) {
            selectState = 102;
            selectAllIcon.setImageResource(R.drawable.rubblish_list_item_selected);
            for (PreviewGroup group : result) {
                if (group.fileItem == null || group.fileItem.children == null) {
                    continue;
                }
                for (int i = 0; i < group.fileItem.children.size(); i++) {
                    group.fileItem.children.get(i).checkState = 102;
                }
            }
        } else if (selectState == 103) {
            selectState = 101;
            selectAllIcon.setImageResource(R.drawable.ic_appmanager_unselected);
            for (PreviewGroup group : result) {
                if (group.fileItem == null || group.fileItem.children == null) {
                    continue;
                }
                for (Iterator<FileItem> iterator = group.fileItem.children.iterator(); iterator.hasNext(); ) {
                    FileItem file = iterator.next();
                    file.checkState = 101;
                }
            }
        } else {
            selectState = 101;
            selectAllIcon.setImageResource(R.drawable.ic_appmanager_unselected);
            for (PreviewGroup group : result) {
                if (group.fileItem == null || group.fileItem.children == null) {
                    continue;
                }
                for (Iterator<FileItem> iterator = group.fileItem.children.iterator(); iterator.hasNext(); ) {
                    FileItem file = iterator.next();
                    file.checkState = 101;
                }
            }
        }
        // items is refilled with the same groups in the same order, after their children's states
        // have changed.
        items.clear();
        items.addAll(result);
        refreshList();
        updateDeleteButton();
        updateTitleStyle();
    }

    private float savedOffset = 0f;

    /**
     * Reads selectedCount from the last updateDeleteButton call. Every caller runs
     * updateDeleteButton first, so the title count matches the button.
     */
    private void updateTitleStyle() {
        // Any selection turns the bar blue with white icons and shows the count in yellow. With no
        // selection, the plain title, bar colour and dark icons come back.
        if (selectedCount > 0) {
            titleView.setTextColor(getResources().getColor(R.color.white));
            String selectStr = "<font color='#FFE900'>" + selectedCount + "</font>";
            String title = String.format(Locale.US, getString(R.string.dp_rubbish_select_count), selectStr);
            titleView.setText(Html.fromHtml(title));
            titleLayout.setBackgroundColor(getResources().getColor(R.color.security_main_blue));
            setStatusBarColor(getResources().getColor(R.color.security_main_blue));
            backIcon.setImageResource(R.drawable.ic_elite_back_white);
            searchIcon.setImageResource(R.drawable.ic_search_white);
            sortIcon.setImageResource(R.drawable.duplicate_more_white);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.black));
            titleView.setText(R.string.string_low_resolution_images);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.color_main_bg_blue));
            setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
            backIcon.setImageResource(R.drawable.ic_elite_back);
            searchIcon.setImageResource(R.drawable.ic_search_black);
            sortIcon.setImageResource(R.drawable.duplicate_more);
        }
    }

    boolean layoutChecked = false;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    ViewTreeObserver.OnGlobalLayoutListener secondLayoutListener = null;
    View rootLayout;
}
