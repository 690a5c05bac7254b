/*
 * Lists the entries of one directory as a single sticky-header group and lets the user browse,
 * sort, switch between list and grid, select entries and delete them through a saved document tree
 * URI. onCreateView installs a load callback that scans rootPath, sorts directories ahead of files
 * and fills one FileGroup, and every reload goes through notifyListChanged. Selection lives in
 * selectedCount, selectedSize and the item and group state codes; the item, group and bus handlers
 * update these and then broadcast them with postStateEvent. Deletion passes a confirm dialog and a
 * permission check, walks the tree URI on a background task, reports progress to messageHandler
 * and resets selection on the UI thread.
 */
package com.selmevio.apkclean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.ToastUtils;
import com.android.commonlib.recycler.StableLinearLayoutManager;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.common.FileActionEvent;
import com.selmevio.common.FileGroup;
import com.selmevio.common.FileGroupCallbacks;
import com.selmevio.common.FileInfo;
import com.selmevio.common.FileItem;
import com.selmevio.common.FileItemCallbacks;
import com.selmevio.common.FileItemViewHolderFactory;
import com.selmevio.common.FileScanner;
import com.selmevio.common.FileSelectionEvent;
import com.selmevio.common.PermissionDialog;
import com.albeno.global.utils.PrefUtil;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.guide.GuideLauncher;
import com.selritec.cache.CacheSettings;
import com.selritec.cache.R;
import com.selritec.file.util.CategoryMapper;
import com.ui.lib.customview.CustomToast;
import com.ui.widget.dialog.ConfirmDialog;
import com.ui.widget.dialog.ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 内部储存空间文件管理
 */
public final class InternalStorageFragment extends LazyLoadFragment implements View.OnClickListener{

    /**
     * Set in onAttach and used as the Context for dialogs, toasts, scanning and FileProvider; the
     * cast there requires the host to be an Activity.
     */
    protected Activity activity;
    /** 展示各类文件的控件 */
    public StickyHeaderRecyclerView recyclerView;
    /**
     * Built once in onCreateView and reused each time grid mode is turned on; the linear manager
     * is created anew each time grid mode is turned off.
     */
    private GridLayoutManager layoutManager;
    /**
     * Made visible by message 2 when a scan yields no entries and hidden again by message 3.
     */
    private LinearLayout emptyView;
    private TextView cleanButton;
    private ConfirmDialog confirmDialog;
    private PermissionDialog permissionDialog;

    /**
     * The directory being listed. It starts from the "root_path" argument and changes when a
     * directory item is clicked or when action 1 moves up to the parent; each reload scans
     * whatever it holds at that moment.
     */
    public String rootPath;
    /** 已选中的文件数目 */
    public int selectedCount;
    /** 选中的文件的总大小 */
    private long selectedSize;
    /** 已进入多选模式的标记，为 true 时忽略再次进入多选的操作，选中数目归零时复位 */
    private boolean multiSelecting;
    /**
     * Flipped by action 5. It selects the layout manager and each item's showAsGrid, and it is
     * carried in every selection event.
     */
    public boolean isGridMode;
    /**
     * When true, onLoadItems logs every scanned entry under the tag "files".
     */
    boolean debugLog = false;
    /** 排序的模式：0 按时间降序，1 按大小降序，2 按名称，4 按时间升序 */
    public int sortMode = 2;

    /**
     * The path is kept in the arguments bundle under "root_path", the key onCreateView reads back,
     * so it is still there when the system recreates the fragment.
     */
    public static InternalStorageFragment newInstance(String rootPath) {
        InternalStorageFragment fragment = new InternalStorageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("root_path", rootPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** 需要重写此方法，获取上下文对象 */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.albeno.security.pro.selmevio.R.layout.fragment_interal_storage, container, false);
        // Read on every view creation, so a new view starts again at the argument path rather than
        // at the last directory browsed.
        rootPath = getArguments().getString("root_path");
        // The subscription is removed in onDestroy, not when the view is destroyed, so a new view
        // of the same fragment finds it already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Four columns, with position 0 spanning all four, so the group header fills a row and
        // each item takes one cell. Example: a header followed by 6 items lays out as a full-width
        // row, then a row of 4 cells, then a row of 2.
        layoutManager = new GridLayoutManager(activity, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                return position == 0 ? 4 : 1;
            }
        });
        emptyView = root.findViewById(com.albeno.security.pro.selmevio.R.id.fragment_app_apk_noapk_ll);
        cleanButton = root.findViewById(com.albeno.security.pro.selmevio.R.id.fragment_interal_clean_btn);
        cleanButton.setOnClickListener(this);
        recyclerView = root.findViewById(com.albeno.security.pro.selmevio.R.id.fragment_interal_rv);
        recyclerView.setUseStickyHeader(true);
        recyclerView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
                return FileItemViewHolderFactory.createViewHolder(context, parent, viewType);
            }

            @Override
            public void onLoadItems(List<ExpandableGroup> groups) {
                // Runs when the list loads its data. A null or empty scan result leaves both lists
                // empty, which produces an empty group and message 2.
                FileScanner.prepare();
                List<FileInfo> results = FileScanner.scan(rootPath);
                List<FileInfo> directories = new ArrayList<>();
                List<FileInfo> files = new ArrayList<>();
                if (results != null && !results.isEmpty()) {
                    for (FileInfo file : results) {
                        if (debugLog) {
                            Log.i("files", file.toString());
                        }
                        if (file.isDirectory) {
                            directories.add(file);
                        } else {
                            files.add(file);
                        }
                    }
                }

                // Modes 2, 1, 0 and 4 order by name ignoring case, by size from largest, by
                // modification time from newest, and by modification time from oldest. Any other
                // mode, and any equal size or time, gives 0, and because Collections.sort is
                // stable those entries keep their scan order. Example for mode 1: sizes 10, 30, 20
                // come out as 30, 20, 10.
                Collections.sort(directories, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int result = 0;
                        FileInfo file1 = (FileInfo) o1;
                        FileInfo file2 = (FileInfo) o2;
                        if (file1 != null && file2 != null) {
                            switch (sortMode) {
                                case 2:
                                    result = file1.name.compareToIgnoreCase(file2.name);
                                    break;
                                case 1:
                                    if (file1.size != file2.size) {
                                        result = file1.size > file2.size ? -1 : 1;
                                    }
                                    break;
                                case 0:
                                    if (file1.modifiedTime != file2.modifiedTime) {
                                        result = file1.modifiedTime > file2.modifiedTime ? -1 : 1;
                                    }
                                    break;
                                case 4:
                                    if (file1.modifiedTime != file2.modifiedTime) {
                                        result = file1.modifiedTime > file2.modifiedTime ? 1 : -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        return result;
                    }
                });

                // Uses the same rules as the directory comparator, so folders and files follow one
                // ordering within their own halves.
                Collections.sort(files, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int result = 0;
                        FileInfo file1 = (FileInfo) o1;
                        FileInfo file2 = (FileInfo) o2;
                        if (file1 != null && file2 != null) {
                            switch (sortMode) {
                                case 2:
                                    result = file1.name.compareToIgnoreCase(file2.name);
                                    break;
                                case 1:
                                    if (file1.size != file2.size) {
                                        result = file1.size > file2.size ? -1 : 1;
                                    }
                                    break;
                                case 0:
                                    if (file1.modifiedTime != file2.modifiedTime) {
                                        result = file1.modifiedTime > file2.modifiedTime ? -1 : 1;
                                    }
                                    break;
                                case 4:
                                    if (file1.modifiedTime != file2.modifiedTime) {
                                        result = file1.modifiedTime > file2.modifiedTime ? 1 : -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        return result;
                    }
                });

                // Directories always come before files whatever the mode. With mode 2 a folder
                // named "b" is therefore listed above a file named "a".
                List<FileInfo> newfiles = new ArrayList<>();
                newfiles.addAll(directories);
                newfiles.addAll(files);
                // Each load builds exactly one group. Later handlers reach it as item 0 of the
                // list, so this single-group layout is what they depend on.
                FileGroup fileGroup = new FileGroup();
                fileGroup.listener = groupCallback;
                fileGroup.path = rootPath;
                List<FileItem> fileItems = fileGroup.getChildrenList();
                for (FileInfo item : newfiles) {
                    FileItem fileItem = new FileItem(activity);
                    // Items built while grid mode is on are shown as grid cells, so a reload keeps
                    // the grid look.
                    if (isGridMode) {
                        fileItem.showAsGrid = true;
                    }
                    fileItem.group = fileGroup;
                    fileItem.info = item;
                    fileItem.listener = itemCallback;
                    fileItems.add(fileItem);
                }
                groups.add(fileGroup);
                // The empty view is switched through messageHandler with what 2 or 3 instead of
                // being changed directly from this callback.
                if (fileGroup.getChildrenList().size() == 0) {
                    messageHandler.sendEmptyMessage(2);
                } else {
                    messageHandler.sendEmptyMessage(3);
                }
            }
        });
        return root;
    }

    /** 隐藏「删除」按钮并重置其文字 */
    private void hideCleanButton() {
        cleanButton.setVisibility(View.GONE);
        cleanButton.setText(getResources().getString(com.albeno.security.pro.selmevio.R.string.string_delete));
    }

    /**
     * Created by a field initializer with the no-argument constructor, so it handles messages on
     * the looper of the thread that constructs the fragment. What 1 comes from the deletion loop;
     * what 2 and 3 come from onLoadItems.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The deletion loop boxes the counter into obj, and this cast unboxes it.
                    int counter = (int) msg.obj;
                    if (progressDialog != null) {
                        progressDialog.updateProgress(counter, false);
                        progressDialog.setCountText(String.valueOf(counter));
                    }
                    break;
                case 2:
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /** 通知列表刷新，如果已选中文件数目为 0，便复位多选模式的标记 */
    private void refreshList() {
        if (selectedCount == 0) {
            multiSelecting = false;
        }
        // The view is null until onCreateView has run, so calls made before that only change the
        // flag.
        if (recyclerView != null) {
            recyclerView.notifyDataChanged();
        }
    }

    @Override public void onClick(View v) {
        if (v.getId() == com.albeno.security.pro.selmevio.R.id.fragment_interal_clean_btn) {
            showDeleteConfirm(selectedCount);
        }
    }

    /**
     * Gets the storage permission first. If it is missing, this only starts a request with
     * isDelete true, and handlePermissionResult calls this method again once a usable tree URI has
     * been granted.
     */
    private void deleteSelectedFiles() {
        FileScanner.prepare();
        if (!FileScanner.hasPermission(activity)) {
            requestStoragePermission(true);
        } else {
            // Item 0 is the one group built by onLoadItems. Checked paths are collected here on
            // the UI thread so the background task works from a fixed list and does not read item
            // state.
            FileGroup fileGroup = (FileGroup) recyclerView.getRecyclerView().getItemList().get(0);
            final List<FileItem> childrenList = fileGroup.getChildrenList();
            final List<String> selectedPaths = new ArrayList<>();
            for (FileItem fileItem : childrenList) {
                if (fileItem.isChecked()) {
                    selectedPaths.add(fileItem.info.path);
                }
            }
            int max = selectedPaths.size();
            // The dialog and its listener are created once and reused. Its progress, max and
            // message are set again before every run.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setListener(new ProgressDialog.Listener() {
                    @Override public void onProgressStart() {
                        if (progressDialog != null) {
                            progressDialog.reset();
                        }
                    }

                    @Override public void onProgressCancel() {
                        DialogUtils.dismiss(progressDialog);
                    }

                    @Override public void onProgressUpdate(long arg0) {}
                });
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.initProgress();
            // Both the message and the max are the number of checked paths, and the counter sent
            // with what 1 advances the dialog toward that number.
            progressDialog.setMessage(String.valueOf(max));
            progressDialog.setMax(max);
            DialogUtils.show(progressDialog);

            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    int counter = 0;
                    for (String path : selectedPaths) {
                        DocumentFile ret = null;
                        // The tree root comes from the preference "shareper_sdcard_uri", which
                        // handlePermissionResult stores. It is looked up again for each path, so
                        // every walk starts at the top of the tree.
                        DocumentFile documentFile = DocumentFile.fromTreeUri(activity,
                                Uri.parse(PrefUtil.getString(activity, "shareper_sdcard_uri", "")));
                        // Example: "/storage/card/Download/a.apk" splits into "", "storage",
                        // "card", "Download" and "a.apk". Starting at index 3 skips the first
                        // three parts and descends from "Download", one child per part.
                        String[] pathItems = path.split("\\/");
                        int i = 3;
                        for (; i < pathItems.length; i++) {
                            DocumentFile isExits = documentFile.findFile(pathItems[i]);
                            if(isExits==null){
                                // When a folder in the middle of the path is not found the walk
                                // stops early, so i stays below the length and that path is
                                // skipped.
                                if(i<pathItems.length-1){
                                    break;
                                } else {
                                    //如果是最后一个条目，表示是文件
                                    documentFile = documentFile.createFile("image", pathItems[i]);
                                }
                            } else{
                                documentFile=isExits;
                            }
                        }
                        // 只有整条路径都找到时才删除
                        if (i >= pathItems.length) {
                            ret = documentFile;
                        }
                        if(ret!=null) {
                            // The counter is raised and posted before delete is called, so the
                            // dialog advances for every fully walked path whatever delete returns.
                            counter++;
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = counter;
                            messageHandler.sendMessage(message);
                            ret.delete();
                        }
                    }
                    return null;
                }
            }).continueWith(new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) throws Exception {
                    // Runs whether or not the deletion failed. The count is cleared before
                    // postStateEvent so that listeners receive 0 selected.
                    selectedCount = 0;
                    selectedSize = 0;
                    multiSelecting = false;
                    postStateEvent();
                    hideCleanButton();
                    // Reloading rescans rootPath, so the list is rebuilt from what is actually on
                    // disk after the deletions.
                    notifyListChanged();
                    DialogUtils.dismiss(progressDialog);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * The dialog is rebuilt only when none exists or the current one is not showing. If it is
     * already showing it is shown again unchanged, and the new value does not reach its title.
     */
    private void showDeleteConfirm(int value) {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            // The count selects the plural form and is also formatted into the title. Locale.US
            // keeps the digits ASCII.
            String title = String.format(Locale.US, getResources().getQuantityString(R.plurals.wa_dialog_delete_x_items, value), value);
            String message = String.format(Locale.US, getString(R.string.app_clean_confirm_delete_dialog_desc),
                    getString(com.albeno.security.pro.selmevio.R.string.string_big_file_delete_des));
            confirmDialog = new ConfirmDialog(activity, title, message,
                    getString(R.string.wa_clean_dialog_cancel_text), getString(R.string.wa_clean_dialog_delete_text));

            confirmDialog.setIcon(com.albeno.security.pro.selmevio.R.drawable.ic_dialog_big_files);

            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    DialogUtils.dismiss(confirmDialog);
                    StatsReporter.logEvent("Downloaded Flies", "Confirm", "DeleteDialog");
                    deleteSelectedFiles();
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
            // The first-delete flag is marked done as soon as this dialog is built, so the tip
            // appears only on the first dialog ever built, even if that dialog is cancelled.
            if (CacheSettings.isFirstDelete(activity)) {
                confirmDialog.showTip = true;
                CacheSettings.setFirstDeleteDone(activity);
            } else {
                confirmDialog.showTip = false;
            }
        }
        DialogUtils.show(confirmDialog);
    }

    private void requestStoragePermission(final boolean isDelete) {
        // Above API 23 the guide opens directly. Otherwise a PermissionDialog asks first, and only
        // onGranted opens the guide. In both cases isDelete chooses the legacy guide for deletions
        // and the plain guide for browsing.
        if (Build.VERSION.SDK_INT>23) {
            if (isDelete) {
                GuideLauncher.openSdCardGuideLegacy(this);
            } else {
                GuideLauncher.openSdCardGuide(this);
            }
        } else {
            if(permissionDialog==null){
                permissionDialog=new PermissionDialog(activity);
            }
            // The listener is replaced on each call, so it captures the isDelete of the latest
            // request even though the dialog itself is reused.
            permissionDialog.listener = new PermissionDialog.Listener() {
                @Override
                public void onGranted() {
                    if (isDelete) {
                        GuideLauncher.openSdCardGuideLegacy(InternalStorageFragment.this);
                    } else {
                        GuideLauncher.openSdCardGuide(InternalStorageFragment.this);
                    }
                    DialogUtils.dismiss(permissionDialog);
                }

                @Override
                public void onDenied() {
                    if (permissionDialog.isShowing()) {
                        DialogUtils.dismiss(permissionDialog);
                    }
                    if(isDelete) {
                        new CustomToast(activity, Toast.LENGTH_SHORT).show(getString(com.albeno.security.pro.selmevio.R.string.delete_a_file_fail) +"\r\n"+getString(com.albeno.security.pro.selmevio.R.string.sd_permission_carousel_title));
                    }else {
                        new CustomToast(activity, Toast.LENGTH_SHORT).show(getString(com.albeno.security.pro.selmevio.R.string.failed_obtain_permissions));
                    }
                }
            };
            DialogUtils.show(permissionDialog);
        }
    }

    /** 选择状态：101 未选中，102 已选中，103 部分选中 */
    FileItemCallbacks.FileItemListener itemCallback = new FileItemCallbacks.FileItemListener() {
        @Override
        public void onItemClick(FileItem fileItem) {
            // A nonzero count means the list is in selection mode, and a click toggles the item.
            // Otherwise a click opens a directory in place or hands the file to another app.
            if (selectedCount != 0) {
                if (fileItem.state == 101) {
                    selectedCount++;
                    fileItem.state = 102;
                    selectedSize += fileItem.info.size;

                    FileGroup fileGroup = fileItem.group;
                    List<FileItem> fileItems = fileGroup.getChildrenList();
                    // The group becomes fully selected (102) only when every child is checked, and
                    // partial (103) otherwise. Example: 3 of 5 checked gives 103, and 5 of 5 gives
                    // 102.
                    int count = 0;
                    for (FileItem item : fileItems) {
                        if (item.state == 102) {
                            count++;
                        }
                    }
                    if (count == fileItems.size()) {
                        fileGroup.state = 102;
                    } else {
                        fileGroup.state = 103;
                    }
                } else {
                    fileItem.state = 101;

                    FileGroup fileGroup = fileItem.group;
                    List<FileItem> fileItems = fileGroup.getChildrenList();
                    // The count starts at the number of children and drops once for each unchecked
                    // one, so 0 means none is left checked and the group returns to 101.
                    int count = fileItems.size();
                    for (FileItem item : fileItems) {
                        if (item.state == 101) {
                            count--;
                        }
                    }

                    if (count == 0) {
                        fileGroup.state = 101;
                    } else {
                        fileGroup.state = 103;
                    }
                    selectedSize -= fileItem.info.size;
                    selectedCount--;
                }
                // Unchecking the last selected item hides every check box, which leaves selection
                // mode. refreshList then clears multiSelecting as well.
                if (selectedCount == 0) {
                    for (FileItem item : fileItem.group.getChildrenList()) {
                        item.showCheckBox = false;
                    }
                }
                refreshList();
                hideCleanButton();
                postStateEvent();
            } else {
                if (fileItem.info.isDirectory) {
                    // Browsing into a directory replaces rootPath and rescans it. Selection
                    // counters are not touched, which holds because this branch only runs when
                    // nothing is selected.
                    rootPath = fileItem.info.path;
                    notifyListChanged();
                } else {
                    try {
                        // The file is shared through the "<package>.fileprovider" authority with a
                        // read grant. Any exception, including a path outside the provider roots
                        // or no app able to open it, ends in the "open failed" toast.
                        File apkFile = new File(fileItem.info.path);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String type = CategoryMapper.getMimeType(apkFile);
                        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile), type);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.show(Toast.makeText(activity, R.string.open_failed, Toast.LENGTH_LONG));
                    }
                }
            }
        }

        @Override
        public void onItemSelected(FileItem fileItem) {
            // Only the first selection enters multi-select. Later calls are ignored until
            // refreshList clears the flag at a count of 0, or a deletion ends. An item already
            // checked is not counted again.
            if (multiSelecting) {
                return;
            }
            // The item's state and the counters are only changed when it was unchecked, which
            // keeps selectedCount equal to the number of items in state 102.
            if (fileItem.state == 101) {
                selectedCount++;
                selectedSize += fileItem.info.size;
            }
            fileItem.state = 102;
            FileGroup group = fileItem.group;
            // The group is marked partial and every child shows its check box, whatever the other
            // children's states are.
            group.state = 103;
            for (FileItem item : group.getChildrenList()) {
                item.showCheckBox = true;
            }

            refreshList();
            postStateEvent();

            multiSelecting = true;
        }

        @Override
        public void onItemToggled(FileItem fileItem) {
            if (fileItem.state == 101) {
                selectedCount++;
                fileItem.state = 102;
                selectedSize += fileItem.info.size;

                FileGroup fileGroup = fileItem.group;
                List<FileItem> fileItems = fileGroup.getChildrenList();
                int count = 0;
                for (FileItem item : fileItems) {
                    if (item.state == 102) {
                        count++;
                    }
                }
                if (count == fileItems.size()) {
                    fileGroup.state = 102;
                } else {
                    fileGroup.state = 103;
                }
            } else {
                fileItem.state = 101;

                FileGroup fileGroup = fileItem.group;
                List<FileItem> fileItems = fileGroup.getChildrenList();
                int count = fileItems.size();
                for (FileItem item : fileItems) {
                    if (item.state == 101) {
                        count--;
                    }
                }

                if (count == 0) {
                    fileGroup.state = 101;
                } else {
                    fileGroup.state = 103;
                }
                selectedSize -= fileItem.info.size;
                selectedCount--;
            }
            if (selectedCount == 0) {
                for (FileItem item : fileItem.group.getChildrenList()) {
                    item.showCheckBox = false;
                }
            }
            refreshList();
            hideCleanButton();
            postStateEvent();
        }
    };

    FileGroupCallbacks.FileGroupListener groupCallback = new FileGroupCallbacks.FileGroupListener() {
        @Override
        public void onGroupClick(FileGroup group) {
            toggleGroupSelection(group);
        }

    };

    /**
     * Only a group in state 101 becomes fully selected. A group in state 102 or 103 is cleared
     * entirely. Example: a partial group with 2 of 5 items checked lowers selectedCount by 2 and
     * hides every check box.
     */
    private void toggleGroupSelection(FileGroup group) {
        List<FileItem> fileItems = group.getChildrenList();
        if (group.state == 101) {
            group.state = 102;
            for (FileItem item : fileItems) {
                // Counters change only for items whose state actually flips, so items that were
                // already checked are not counted twice.
                if (item.state == 101) {
                    selectedCount++;
                    selectedSize += item.info.size;
                }
                item.state = 102;
            }
        } else {
            group.state = 101;
            for (FileItem item : fileItems) {
                if (item.state == 102) {
                    selectedSize -= item.info.size;
                    selectedCount--;
                }
                item.showCheckBox = false;
                item.state = 101;
            }
        }
        refreshList();
        hideCleanButton();
        postStateEvent();
    }

    /**
     * Sends the current count and grid flag to the bus so other parts of the screen can follow the
     * selection.
     */
    private void postStateEvent() {
        FileSelectionEvent event = new FileSelectionEvent();
        event.selectedCount = selectedCount;
        // Category 4 is the same value that onFileAction filters on, so this fragment
        // reacts only to events of its own category.
        event.storageType = 4;
        event.isGridMode = isGridMode;
        EventBus.getDefault().post(event);
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 190 takes the delete path and 180 takes the plain grant path. Both hand the
        // returned intent to handlePermissionResult.
        if (requestCode == 190) {
           handlePermissionResult(true, data);
        }
        if (requestCode == 180) {
            handlePermissionResult(false, data);
        }
    }

    private void handlePermissionResult(boolean isDelete, Intent data) {
        // No returned intent or URI means the picker was dismissed, and the toast shown depends on
        // whether a deletion was waiting.
        if (data == null || data.getData() == null) {
            if(isDelete){
                new CustomToast(activity, Toast.LENGTH_SHORT).show(getString(com.albeno.security.pro.selmevio.R.string.delete_a_file_fail)+"\r\n"+getString(com.albeno.security.pro.selmevio.R.string.sd_permission_carousel_title));
            }else {
                new CustomToast(activity, Toast.LENGTH_SHORT).show(getString(com.albeno.security.pro.selmevio.R.string.failed_obtain_permissions));

            }
            return;
        }
        Uri treeUri = data.getData();
        // The grant is accepted only for a tree from the external-storage documents provider whose
        // document id ends in ":", which is a volume root, and that is not the primary volume. Any
        // other pick is ignored without a message.
        boolean externalStorageDoc = "com.android.externalstorage.documents".equals(treeUri.getAuthority());
        boolean isTreeUri = DocumentsContract.getTreeDocumentId(treeUri).endsWith(":");
        boolean isPrimaryUsb = DocumentsContract.getTreeDocumentId(treeUri).contains("primary");
        if (externalStorageDoc && isTreeUri && !isPrimaryUsb) {
            PrefUtil.putString(activity, "shareper_sdcard_uri", treeUri.toString());
            int takeFlags = data.getFlags();
            // Masking keeps only the read and write grant bits that came with the result.
            // takePersistableUriPermission then keeps that access across restarts, so the saved
            // URI stays usable.
            takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            activity.getContentResolver().takePersistableUriPermission(treeUri,takeFlags);
            if(isDelete) {
                deleteSelectedFiles();
            }else {
                new CustomToast(activity, Toast.LENGTH_SHORT).show(getString(com.albeno.security.pro.selmevio.R.string.permission_granted));
            }
        }
    }

    /** 被系统回收之前调用，用于解绑必要的对象，释放资源 */
    @Override public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the fragment stays subscribed while its
        // view is rebuilt and stops only when it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public final void onFileAction(FileActionEvent event) {
        if (event.storageType != 4) {
            return;
        }
        // 切换全选（同时切换列表与网格布局）
        if (event.action == 5) {
            // Grid mode switches the layout: the 4-column grid when it is on, a linear list
            // when it is off.
            isGridMode = !isGridMode;
            if (isGridMode) {
                recyclerView.setLayoutManager(layoutManager);
            } else {
                recyclerView.setLayoutManager(new StableLinearLayoutManager(activity));
            }
            // The layout manager is swapped before the items are re-flagged and redrawn, so the
            // existing items render in the new mode without a rescan.
            FileGroup fileGroup = (FileGroup) recyclerView.getRecyclerView().getItemList().get(0);
            List<FileItem> fileItems = fileGroup.getChildrenList();
            for (FileItem fileItem : fileItems) {
                fileItem.showAsGrid = isGridMode;
            }

            recyclerView.notifyDataChanged();
            postStateEvent();
        }
        // 切换分组选中
        if (event.action == 2) {
            FileGroup fileGroup = (FileGroup) recyclerView.getRecyclerView().getItemList().get(0);
            toggleGroupSelection(fileGroup);
        }
        // 返回上一级目录
        if (event.action == 1) {
            // Moves one directory up and rescans. Selection counters are left as they are.
            rootPath = new File(rootPath).getParent();
            notifyListChanged();
        }
        // 删除
        if (event.action == 6) {
            showDeleteConfirm(selectedCount);
        }
        // 排序
        if (event.action == 7) {
            // The new mode is read by both comparators on the rescan that follows.
            sortMode = event.sortMode;
            notifyListChanged();
        }
        // 选中分组
        if(event.action==8){
            FileGroup fileGroup = (FileGroup) recyclerView.getRecyclerView().getItemList().get(0);
            selectGroup(true,fileGroup);
        }
        // 取消选中分组
        if(event.action==9){
            FileGroup fileGroup = (FileGroup) recyclerView.getRecyclerView().getItemList().get(0);
            selectGroup(false,fileGroup);

        }

    }

    /**
     * Selecting only happens when something is already selected. An action 8 with nothing selected
     * falls into the else branch and clears the group instead. Like toggleGroupSelection, it
     * changes the counters only for items whose state flips.
     */
    private void selectGroup(boolean isSelect, FileGroup fileGroup) {
        List<FileItem> fileItems = fileGroup.getChildrenList();
        if (selectedCount>0&&isSelect) {
            fileGroup.state=102;
            for (FileItem item : fileItems) {
                if (item.state == 101) {
                    selectedCount++;
                    selectedSize += item.info.size;
                }
                item.state = 102;
            }
        }else {
            fileGroup.state=101;
            for (FileItem item : fileItems) {
                if (item.state == 102) {
                    selectedSize -= item.info.size;
                    selectedCount--;
                }
                item.state = 101;
                item.showCheckBox=false;
            }
        }
        refreshList();
        hideCleanButton();
        postStateEvent();
    }

    /**
     * reloadData leads to onLoadItems, which rescans rootPath and builds new FileItem objects.
     * refreshList, by contrast, only redraws the existing items and keeps their state.
     */
    private void notifyListChanged() {
        if (recyclerView != null) {
            recyclerView.reloadData();
        }
    }

    /**
     * A missing permission starts a request with isDelete false, but the reload still runs, so the
     * list shows whatever the scan can read.
     */
    @Override public void loadData() {
        FileScanner.prepare();
        if (!FileScanner.hasPermission(activity)) {
            requestStoragePermission(false);
        }
        //Loading file data.
        notifyListChanged();
        hideCleanButton();
    }

    /** ProgressDialog */
    ProgressDialog progressDialog;
}
