/*
 * Shows the APK files found by a cache scan as one checkable group in a list, lets the user select
 * and delete them, and opens an install dialog for a tapped file. loadData registers a sort
 * receiver, checks storage permission, and then, on the looper of scanHandler, starts a
 * CacheScanManager scan whose APK result is stored in scanResult and posted to uiHandler.
 * uiHandler rebuilds rubbishGroups from that result, and the onLoadItems callback given to the
 * list widget sorts the APK children by sortType before adding the groups. The click callbacks
 * keep selectedCount and selectedSize in step with item check states. The delete dialog removes
 * the selected files and writes the remaining items back to the stored scan result.
 */
package com.selmevio.apkclean;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideUtils;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.LooperProvider;
import com.android.commonlib.utils.PackageUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.k.permission.PermissionChecker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selmevio.activity.AppManagerActivity;
import com.selmevio.holder.SelmeVioItemHolder;
import com.selmevio.rubbish.RubbishChildHolder;
import com.selmevio.rubbish.RubbishGroupHolder;
import com.selmevio.utils.DateFormatter;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.selritec.cache.CacheSettings;
import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.cache.scanner.base.CacheCleaner;
import com.selritec.file.util.CategoryMapper;
import com.selritec.scan.util.PackageSizeHelper;
import com.selritec.scan.target.ScanTargetProvider;
import com.ui.lib.permission.PermissionConstants;
import com.ui.widget.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Scanning starts from loadData, not from onCreateView, which only builds views and installs the
 * list callback. loadData's messages touch both the views and the activity, so onAttach and
 * onCreateView must already have run when it is called.
 */
public final class AppApkFragment extends LazyLoadFragment implements View.OnClickListener {
    // 所属Activity
    protected Activity activity;

    // 垃圾数据
    public List<ListGroupItemForRubbish> rubbishGroups = null;
    // 已选大小
    long selectedSize = 0;
    // 已选数量
    int selectedCount = 0;

    // 空状态布局
    private LinearLayout noApkLayout;
    // 空loading布局
    private View emptyProgressView;

    // 清理按钮
    private TextView cleanButton;
    // RecyclerView
    public StickyHeaderRecyclerView recyclerView;

    // 异步扫描线程
    private Handler scanHandler = null;
    // 扫描监听器
    CacheScanManager.ScanCallback scanListener = null;
    // 扫描结果
    CacheScanManager.ScanResult scanResult;
    // 主线程Handler
    Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101: {
                    if (scanResult == null) {
                        break;
                    }
                    //显示列表
                    recyclerView.setVisibility(View.VISIBLE);
                    //处理数据
                    rubbishGroups = new ArrayList<>();
                    // The list always starts with one APK group of display type 1003. The scan
                    // callback stores only results of type 1003, so a stored result matches this
                    // group. Case 101 returns at once until a scan result has arrived, since the
                    // sort receiver also posts 101.
                    ListGroupItemForRubbish tmpGroup = new ListGroupItemForRubbish();
                    tmpGroup.title = activity.getResources().getString(com.selritec.cache.R.string.junk_apk);
                    tmpGroup.displayType = CacheScanManager.TYPE_APK;
                    rubbishGroups.add(tmpGroup);
                    // An iterator is used so that a group with no children or a zero total can be
                    // removed in place; rubbishGroups is then empty, and onLoadItems posts 103 to
                    // show the empty state instead of a list.
                    final Iterator<ListGroupItemForRubbish> groupItemIterator =
                            rubbishGroups.iterator();
                    while (groupItemIterator.hasNext()) {
                        ListGroupItemForRubbish info = groupItemIterator.next();
                        if (scanResult.type == info.displayType) {
                            info.checkState = 101;
                            info.size = scanResult.totalSize;
                            // info.children is the same list object as scanResult.items, so the
                            // zero-size removals below also shrink the stored result's list.
                            info.children = scanResult.items;

                            if (info.children == null || info.children.isEmpty() ||
                                    info.size == 0) {
                                groupItemIterator.remove();
                                continue;
                            }

                            final Iterator<FileItem> fileItemIterator = info.children.iterator();
                            while (fileItemIterator.hasNext()) {
                                FileItem item = fileItemIterator.next();
                                // Zero-byte files are dropped so they never appear or count toward
                                // a selection; each kept item gets this group as parentGroup.
                                if (item.size == 0) {
                                    fileItemIterator.remove();
                                    continue;
                                }
                                item.parentGroup = info;
                            }

                            info.refreshState();
                        }
                    }

                    //显示清理按钮
                    cleanButton.setEnabled(true);
                    // The button is enabled here, but updateDeleteButton below disables it again
                    // whenever selectedSize is zero, so it stays enabled only while something is
                    // selected.
                    cleanButton.setVisibility(View.VISIBLE);

                    //隐藏进度布局
                    emptyProgressView.setVisibility(View.GONE);

                    recyclerView.reloadData();
                    // A re-sort posts 101 again with the same FileItem objects, so items keep
                    // their check states and the label still reflects the current selection.
                    updateDeleteButton();

                    break;
                }
                // Loading state, posted right after startScan is called and before any result
                // arrives.
                case 102: {
                    //显示列表
                    recyclerView.setVisibility(View.VISIBLE);
                    //隐藏清理按钮
                    cleanButton.setVisibility(View.GONE);
                    //隐藏空布局
                    noApkLayout.setVisibility(View.GONE);
                    //显示进度布局
                    emptyProgressView.setVisibility(View.VISIBLE);
                    break;
                }
                case 103: {
                    //隐藏清理按钮
                    cleanButton.setVisibility(View.GONE);
                    //显示空布局
                    noApkLayout.setVisibility(View.VISIBLE);
                    //隐藏进度布局
                    emptyProgressView.setVisibility(View.GONE);
                    // When deleteApkRequested is set on the host activity, reaching the empty
                    // state finishes the activity one second later through message 104, so the
                    // empty view is shown briefly first.
                    if (activity != null) {
                        if (((AppManagerActivity) activity).deleteApkRequested) {
                            uiHandler.sendEmptyMessageDelayed(104, 1000);
                        }
                    }
                    break;
                }
                case 104: {
                    // onDestroy clears uiHandler's queue, so a pending delayed 104 is dropped if
                    // the fragment is destroyed first.
                    activity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 排序内容
    public int sortType = 1;
    /**
     * Created once in loadData and unregistered in onDestroy; each sort broadcast stores the new
     * sortType and reposts 101 so the list is rebuilt and sorted again.
     */
    private BroadcastReceiver sortReceiver;

    /**
     * RecyclerView分组头Layout点击事件
     */
    RubbishGroupHolder.GroupClickListener groupCheckCallback = new RubbishGroupHolder.GroupClickListener() {
        @Override
        public final void onGroupIconClicked(ListGroupItemForRubbish group) {
            List childrenList = group.getChildrenList();
            // checkState 101 means unchecked, 102 checked and 103 partly checked; each item's checkState
            // uses 101 and 102 the same way. Only items whose state actually flips change the totals.
            // For example, with 3 items and 1 already selected, select-all adds 2 to
            // selectedCount.
            if (group.checkState == 101) {
                group.checkState = 102;

                // Only the select-all path is logged; clearing the group sends no event.
                StatsReporter.logEvent("APK Clean", "All Select", null);

                for (FileItem item : (List<FileItem>) childrenList) {
                    if (item.checkState == 101) {
                        selectedCount++;
                        selectedSize += item.size;
                    }

                    // Every child is set regardless of its former state, so the group and its
                    // children agree after the tap.
                    item.checkState = 102;
                }
            } else {
                // Both the checked and the partly checked states land here, so tapping a partly
                // checked group clears all of it rather than completing the selection.
                group.checkState = 101;

                for (FileItem item : (List<FileItem>) childrenList) {
                    if (item.checkState == 102) {
                        selectedCount--;
                        selectedSize -= item.size;
                    }

                    item.checkState = 101;
                }
            }

            //刷新列表
            if (recyclerView != null) {
                recyclerView.notifyDataChanged();
            }

            // Refreshes the button label from the totals just changed; the host activity is then
            // told the new count, which requires the host to be an AppManagerActivity.
            updateDeleteButton();

            ((AppManagerActivity) getActivity()).showSelectedCount(selectedCount);
        }
    };

    /**
     * RecyclerView内容项Layout点击事件
     */
    RubbishChildHolder.ChildClickListener childCheckCallback = new RubbishChildHolder
            .ChildClickListener() {
        @Override
        public final void onChildRootClicked(final FileItem child) {
            // A new dialog is built only when none is showing; otherwise the one already on screen
            // is passed to DialogUtils.show again at the end. The same deleteDialog field is
            // shared with the delete button.
            if (deleteDialog == null || !deleteDialog.isShowing()) {
                String fileName = new File(child.path).getName();

                // Builds the detail text from size, modified date, version (the unknown string
                // when versionName is empty), install status and parent folder, each on its own
                // line.
                CharSequence sb = TextUtils.concat(getString(R.string.string_av_malware_size),
                        SizeFormatter.formatSize(child.size, false), "\n",
                        getString(R.string.string_app_uninstall_by_date), ": ",
                        DateFormatter.formatDate(child.modifiedTime), "\n",
                        getString(R.string.string_av_malware_version),
                        TextUtils.isEmpty(child.versionName) ?
                                getString(R.string.string_unknown) : child.versionName, "\n",
                        getString(R.string.status), ": ",
                        getString(child.installed ? com.selritec.cache.R.string.apk_installed
                                : com.selritec.cache.R.string.apk_not_installed),
                        "\n",
                        getString(R.string.string_path), ": ", new File(child.path).getParent());

                // The confirm button reads reinstall or install depending on child.installed, and
                // confirming opens the APK file rather than deleting it.
                deleteDialog =
                        new ConfirmDialog(getActivity(),
                                fileName,
                                sb.toString(),
                                getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text),
                                getString(child.installed ? R.string.reinstall : R.string.install));

                // The icon is loaded only when GlideUtils allows it and both package name and path
                // are present; with DiskCacheStrategy.NONE it is never written to Glide's disk
                // cache.
                if (GlideUtils.canLoad(getActivity())) {
                    ImageView iconIv = deleteDialog.iconView;
                    if (iconIv != null && !TextUtils.isEmpty(child.packageName) && !TextUtils.isEmpty(child
                            .path)) {
                        Glide.with(getActivity()).from(GlideModel.class)
                                .load(new GlideModel(
                                        child.packageName, child.installed, child.path))
                                .diskCacheStrategy(DiskCacheStrategy.NONE).into(iconIv);
                        iconIv.setVisibility(View.VISIBLE);
                    }
                }

                deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public final void onConfirm() {
                        DialogUtils.dismiss(deleteDialog);
                        CategoryMapper.openApk(getActivity(), new File(child.path));

                        StatsReporter.logEvent("APK Clean", "Confirm", "DeleteDialog");
                    }

                    @Override
                    public final void onCancel() {
                        DialogUtils.dismiss(deleteDialog);
                        StatsReporter.logEvent("APK Clean", "Cancel", "DeleteDialog");
                    }

                    @Override
                    public final void onClose() {
                        DialogUtils.dismiss(deleteDialog);
                    }
                });
            }

            DialogUtils.show(deleteDialog);
        }

        @Override
        public final void onChildCheckClicked(FileItem info) {
            // Checking adds the item to the totals and then recounts the group's checked children
            // to choose the group state. For example, with 3 children and 1 already checked, this
            // tap makes 2 checked, so the group becomes 103; tapping the third makes 3 of 3, so it
            // becomes 102.
            if (info.checkState == 101) {
                selectedCount++;
                info.checkState = 102;
                selectedSize += info.size;

                ListGroupItemForRubbish group = info.getParent();
                List childrenList = group.getChildrenList();

                int size = 0;
                for (FileItem item : (List<FileItem>) childrenList) {
                    if (item.checkState == 102) {
                        size++;
                    }
                }
                if (size == childrenList.size()) {
                    group.checkState = 102;
                } else {
                    group.checkState = 103;
                }
            } else {
                info.checkState = 101;

                ListGroupItemForRubbish group = info.getParent();
                List childrenList = group.getChildrenList();

                // Starts from the child count and subtracts each unchecked child, leaving the
                // number still checked. For example, 3 children with 1 still checked gives 1, so
                // the group becomes 103; with none left it becomes 101.
                int size = childrenList.size();
                for (FileItem item : (List<FileItem>) childrenList) {
                    if (item.checkState == 101) {
                        size--;
                    }
                }
                if (size == 0) {
                    group.checkState = 101;
                } else {
                    group.checkState = 103;
                }

                // The totals are reduced only after the group state is settled; both are the same
                // amounts that were added when the item was checked.
                selectedSize -= info.size;
                selectedCount--;
            }

            //刷新列表
            if (recyclerView != null) {
                recyclerView.notifyDataChanged();
            }

            updateDeleteButton();

            ((AppManagerActivity) getActivity()).showSelectedCount(selectedCount);
        }
    };

    /**
     * The label goes through Html.fromHtml so a nonzero size can be shown in colour; at zero the
     * button is disabled and shows the plain formatted size.
     */
    private void updateDeleteButton() {
        String text;
        if (selectedSize == 0) {
            cleanButton.setEnabled(false);

            text =
                    getResources().getString(R.string.string_delete) + " " + SizeFormatter.formatSize(
                            selectedSize, false);
        } else {
            cleanButton.setEnabled(true);

            text = getResources().getString(R.string.string_delete) + " <font color='#FFE900'>" +
                    SizeFormatter.formatSize(selectedSize, false) + "</font>";
        }
        cleanButton.setText(Html.fromHtml(text));
    }

    /**
     * Shared by the file detail dialog and the delete confirmation, so only one of them is built
     * while another is showing.
     */
    ConfirmDialog deleteDialog;
    /**
     * Set for the body of the delete in onConfirm, so a second confirm that arrives while it is
     * running skips the work.
     */
    boolean deleting = false;

    public static AppApkFragment newInstance() {
        return new AppApkFragment();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // The context is kept as an Activity; later code also casts it to AppManagerActivity, so
        // the host must be of that type.
        activity = (Activity) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params are not resolved against container.
        View mTab3View = inflater.inflate(R.layout.fragment_app_apk, null);

        noApkLayout = mTab3View.findViewById(R.id.fragment_app_apk_noapk_ll);

        emptyProgressView = mTab3View.findViewById(R.id.empty_progress);

        cleanButton = mTab3View.findViewById(R.id.fragment_app_apk_clean_btn);
        cleanButton.setOnClickListener(this);

        recyclerView =
                (StickyHeaderRecyclerView) mTab3View.findViewById(R.id.fragment_app_apk_rv);
        // Group headers scroll with the list instead of sticking to the top.
        recyclerView.setUseStickyHeader(false);
        // Supplies view holders for the two row kinds and the items to show; both holders report
        // taps to the fragment's check callbacks.
        recyclerView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {
            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(final Context context, ViewGroup parent,
                                                        int viewType) {
                final RecyclerView.ViewHolder
                        viewHolder;

                View childView = null;
                View groupView = null;

                // 2: 分组, 0: 子项
                switch (viewType) {
                    case 2:
                        groupView = LayoutInflater.from(context).inflate(R.layout
                                .item_layout_appuninstall_group, parent, false);
                        break;
                    case 0:
                        childView = LayoutInflater.from(context).inflate(R.layout
                                .item_layout_appuninstall_child, parent, false);
                        break;
                }

                switch (viewType) {
                    case 2:
                        viewHolder = new RubbishGroupHolder(context,
                                groupView,
                                groupCheckCallback);
                        break;
                    case 0:
                        viewHolder = new RubbishChildHolder(context,
                                childView,
                                childCheckCallback);
                        break;
                    // Any view type other than 2 or 0 gets no holder.
                    default:
                        viewHolder = null;
                        break;
                }

                return viewHolder;
            }

            @Override
            public final void onLoadItems(List<ExpandableGroup> baseItems) {
                // rubbishGroups is empty when case 101 dropped the APK group or a delete left
                // nothing; the empty state is posted and no items are added.
                if (rubbishGroups.isEmpty()) {
                    uiHandler.sendEmptyMessage(103);
                    return;
                }

                final AppApkFragment fragment = AppApkFragment.this;
                // Only the first group is sorted; the delete path leaves exactly one group, so it
                // is always the APK list.
                Collections.sort(rubbishGroups.get(0).getChildrenList(), new Comparator() {
                    @Override
                    public final int compare(Object o1, Object o2) {
                        int result = 0;

                        FileItem f1 = (FileItem) o1;
                        FileItem f2 = (FileItem) o2;

                        if (f1 == null || f2 == null) {
                            return result;
                        }

                        // 0 sorts newest first by modifiedTime, 1 largest first by size, 2 by app
                        // label, and 4 oldest first. Any other value returns 0 throughout, and
                        // because Collections.sort is stable the current order is kept.
                        switch (fragment.sortType) {
                            case 0:
                                if (f1.modifiedTime != f2.modifiedTime) {
                                    if (f1.modifiedTime > f2.modifiedTime) {
                                        result = -1;
                                    } else {
                                        result = 1;
                                    }
                                }
                                break;
                            case 1:
                                if (f1.size != f2.size) {
                                    if (f1.size > f2.size) {
                                        result = -1;
                                    } else {
                                        result = 1;
                                    }
                                }
                                break;
                            case 2:
                                String label1 =
                                        (String) PackageUtils.getAppLabel(fragment.activity, f1.packageName);
                                String label2 =
                                        (String) PackageUtils.getAppLabel(fragment.activity, f2.packageName);
                                // Compares labels with String.compareTo, which is case-sensitive
                                // and not locale-aware.
                                result = label1.compareTo(label2);
                                break;
                            case 4:
                                if (f1.modifiedTime != f2.modifiedTime) {
                                    if (f1.modifiedTime < f2.modifiedTime) {
                                        result = -1;
                                    } else {
                                        result = 1;
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        return result;
                    }
                });

                // The groups are added after sorting, so the widget receives the children in their
                // sorted order.
                baseItems.addAll(rubbishGroups);

                //finish刷新
                Intent intent = new Intent();
                // Setting the package limits the finish_apk_list broadcast to receivers in this
                // app.
                intent.setPackage(activity.getPackageName());
                intent.setAction("finish_apk_list");
                activity.sendBroadcast(intent);
            }
        });

        return mTab3View;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Detaches the current scan callback so results that arrive later no longer reach this
        // fragment.
        CacheScanManager.getInstance(activity).removeCallback(scanListener);

        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Unregistering is wrapped in a catch, so an exception from unregisterReceiver is ignored
        // while the dialog dismissal below still runs.
        try {
            if (sortReceiver != null) {
                activity.unregisterReceiver(sortReceiver);
            }
        } catch (Exception e) {
        }

        DialogUtils.dismiss(deleteDialog);
    }

    @Override
    public final void onClick(View v) {
        // Logs the selected size and count before any dialog, so the event is recorded even if the
        // user cancels.
        if (v.getId() == R.id.fragment_app_apk_clean_btn) {
            StatsReporter.logEvent(
                    "APK Clean", "Delete", selectedSize + "", selectedCount + "",
                    null);

            // The count is captured now and used to pick the plural form and fill in the dialog
            // title.
            final int count = selectedCount;

            if (deleteDialog == null || !deleteDialog.isShowing()) {
                deleteDialog =
                        new ConfirmDialog(activity,
                                String.format(Locale.US,
                                        getResources().getQuantityString(
                                                com.selritec.cache.R.plurals.wa_dialog_delete_x_items, count),
                                        count),
                                String.format(Locale.US,
                                        getString(com.selritec.cache.R.string.app_clean_confirm_delete_dialog_desc),
                                        getString(R.string.string_big_file_delete_des)),
                                getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text),
                                getString(com.selritec.cache.R.string.wa_clean_dialog_delete_text));
                deleteDialog.setIcon(R.drawable.ic_dc_file_package);
                deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public final void onConfirm() {
                        DialogUtils.dismiss(deleteDialog);
                        if (!deleting) {
                            deleting = true;

                            List<FileItem> selectedFiles = new ArrayList<>();
                            List<FileItem> unSelectedFilesList = new ArrayList<>();
                            // backup not selected data structure
                            List listGroupItemForRubbishList = new ArrayList<>();

                            // Splits every child of every non-empty group into selected and
                            // unselected lists.
                            for (ListGroupItemForRubbish info : rubbishGroups) {
                                if (info.children == null || info.children.isEmpty()) {
                                    continue;
                                }

                                for (final FileItem item : info.children) {
                                    if (item.isChecked()) {
                                        selectedFiles.add(item);
                                    } else {
                                        unSelectedFilesList.add(item);
                                    }
                                }

                                // backup not selected data structure
                                listGroupItemForRubbishList.add(info.removeCheckedElement
                                        (activity));
                            }

                            // After the delete, rubbishGroups holds a single group of type 2
                            // containing all unselected items, each re-pointed to it. For example,
                            // 5 APKs with 2 selected leave one group of 3.
                            ListGroupItemForRubbish listGroupItemForRubbish = new
                                    ListGroupItemForRubbish();
                            listGroupItemForRubbish.type = 2;
                            listGroupItemForRubbish.children = unSelectedFilesList;
                            // recalculate not-selected parent, due to children is changed.

                            for (FileItem fileItem : listGroupItemForRubbish.children) {
                                fileItem.parentGroup = listGroupItemForRubbish;
                            }

                            rubbishGroups.clear();

                            rubbishGroups.add(listGroupItemForRubbish);

                            // Deletes the selected files, sends the cleaned notice, and removes
                            // the same items from the scan manager so later reads of its results
                            // leave them out.
                            CacheCleaner.deleteFiles(activity, selectedFiles);
                            CacheCleaner.notifyCleaned(activity);
                            CacheScanManager.getInstance(activity).removeItems(selectedFiles);

                            // reset all.
                            String text =
                                    String.format(Locale.US,
                                            getString(R.string.app_clean_h_c_d_d),
                                            SizeFormatter.formatSize(selectedSize, false));
                            // The toast text is formatted before the reset, so it reports the
                            // amount just deleted, which is also added to the running saved total.
                            SelmeVioItemHolder.savedSize += selectedSize;
                            selectedSize = 0;
                            selectedCount = 0;

                            //刷新列表
                            recyclerView.reloadData();

                            updateDeleteButton();

                            deleting = false;

                            // If nothing is left, the stored result is emptied and saved, the list
                            // is hidden, and the empty state is shown. The toast, the
                            // selected-count update and the needRefresh flag still follow.
                            for (ListGroupItemForRubbish info : rubbishGroups) {
                                if (info.getChildrenList().isEmpty()) {
                                    scanResult.items.clear();
                                    scanResult.totalSize = 0;

                                    CacheScanManager.getInstance(activity);
                                    CacheScanManager.setScanResult(scanResult);

                                    recyclerView.setVisibility(View.GONE);
                                    uiHandler.sendEmptyMessage(103);
                                    break;
                                }
                            }

                            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();

                            ((AppManagerActivity) getActivity())
                                    .showSelectedCount(selectedCount);

                            // Rebuilds the stored result from the remaining group. For example,
                            // remaining items of 4 MB and 6 MB give a totalSize of 10 MB, so a
                            // later 101 shows only what is left.
                            long size = 0;
                            if (rubbishGroups.size() > 0) {
                                scanResult.items = rubbishGroups.get(0).children;

                                for (FileItem item : scanResult.items) {
                                    size += item.size;
                                }

                                scanResult.totalSize = size;

                                CacheScanManager.getInstance(activity);
                                CacheScanManager.setScanResult(scanResult);
                            }
                        }

                        // Set even when the delete body was skipped because deleting was already
                        // true.
                        CommonBaseActivity.needRefresh = true;
                    }

                    @Override
                    public final void onCancel() {
                        DialogUtils.dismiss(deleteDialog);
                    }

                    @Override
                    public final void onClose() {
                        DialogUtils.dismiss(deleteDialog);
                    }
                });

                // The tip is shown only on the first delete; the setting is marked done at once,
                // so it appears once even if this dialog is cancelled.
                if (CacheSettings.isFirstDelete(getActivity())) {
                    deleteDialog.showTip = true;

                    CacheSettings.setFirstDeleteDone(getActivity());
                } else {
                    deleteDialog.showTip = false;
                }
                DialogUtils.show(deleteDialog);
            }
        }
    }

    @Override
    public final void loadData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("SORT_LIST_DATA_FRAGMENT3");
        // The receiver is created and registered only once, however many times loadData runs.
        if (sortReceiver == null) {
            sortReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("SORT_LIST_DATA_FRAGMENT3".equals(intent.getAction())) {
                        // A broadcast without sort_type falls back to 0, newest first.
                        sortType = intent.getIntExtra("sort_type", 0);

                        uiHandler.sendEmptyMessage(101);
                    }
                }
            };
            try {
                activity.registerReceiver(sortReceiver, filter);
            } catch (Exception e) {
            }
        }

        // Without storage permission no scan starts; the empty state is shown instead.
        if (!PermissionChecker.hasPermissions(activity, PermissionConstants.STORAGE)) {
            uiHandler.sendEmptyMessage(103);
            return;
        }

        //异步扫描线程
        if (scanHandler == null) {
            // Created once and bound to the looper from LooperProvider, so creating the callback
            // and starting the scan run off the caller's thread.
            scanHandler = new Handler(LooperProvider.getLooper()) {
                @Override
                public final void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        //扫描监听器
                        scanListener = new CacheScanManager.ScanCallback(activity) {
                            @Override
                            public final void onScanStart(int taskSize) {
                            }

                            @Override
                            public final void onProgress(int type, long size) {
                            }

                            @Override
                            public final void onResult(CacheScanManager.ScanResult resultData) {
                                // Only APK results are kept; other result types from the same scan
                                // are ignored.
                                if (resultData.type == CacheScanManager.TYPE_APK) {
                                    scanResult = resultData;
                                    uiHandler.sendEmptyMessage(101);
                                }
                            }

                            @Override
                            public final void onScanFinished() {
                            }
                        };
                        CacheScanManager scanManager = CacheScanManager.getInstance(activity);
                        scanManager.addCallback(scanListener);
                        scanManager.startScan(PackageSizeHelper.getPackageNames(activity),
                                ScanTargetProvider.getTargets(activity),
                                false);

                        // Shows the loading view once the scan has been requested; a later 101
                        // replaces it with the list.
                        uiHandler.sendEmptyMessage(102);
                    }
                }
            };
        }
        // Every call posts message 1, so each loadData starts a new scan with a new callback
        // stored in scanListener.
        scanHandler.sendEmptyMessage(1);
    }
}
