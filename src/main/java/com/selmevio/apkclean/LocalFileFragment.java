/*
 * Shows one folder as a single FileGroup whose entries come from FileScanner.scan of currentPath.
 * Taps and long presses arrive through the item and group listener interfaces, and commands from
 * the activity arrive as FileActionEvents on EventBus. Navigation, sorting and deletion all
 * rebuild the group from disk, and every selection change posts a FileSelectionEvent.
 * selectedCount is the shared state: non-zero means multi-select is active, and it changes what a
 * tap does.
 */
package com.selmevio.apkclean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.android.commonlib.recycler.StableLinearLayoutManager;
import com.android.commonlib.utils.DialogUtils;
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
import com.selritec.cache.CacheSettings;
import com.selritec.cache.scanner.base.CacheCleaner;
import com.selritec.file.util.CategoryMapper;
import com.ui.widget.dialog.ConfirmDialog;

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
 * The internal storage page of the file manager (storageType 3): the twin of the SD card page
 * InternalStorageFragment, deleting with java.io.File. Folders come first, then files, each in
 * sortMode order (0 newest, 1 largest, 2 name, 4 oldest).
 */
public final class LocalFileFragment extends LazyLoadFragment
        implements FileItemCallbacks.FileItemListener, FileGroupCallbacks.FileGroupListener {

    /**
     * Only events carrying 3 are handled, and every state event posted here carries 3.
     */
    private static final int STORAGE_TYPE = 3;

    public StickyHeaderRecyclerView fileListView;
    /**
     * Number of checked entries; any value above 0 puts the page in multi-select. buildGroup
     * resets it to 0.
     */
    public int selectedCount;
    public boolean isGridMode;
    /**
     * 2 falls to the default branch of the comparator, as does any value other than 0, 1 and 4, so
     * the page starts in name order.
     */
    public int sortMode = 2;
    /** The folder shown now, without a trailing "/". */
    public String currentPath = "";

    private Activity activity;
    private View emptyView;
    private ConfirmDialog confirmDialog;

    /**
     * The root path travels as the root_path argument, so it survives the fragment being
     * recreated.
     */
    public static LocalFileFragment newInstance(String rootPath) {
        LocalFileFragment fragment = new LocalFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("root_path", rootPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to be an Activity; the cast throws otherwise.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rootPath = getArguments().getString("root_path");
        // A missing root_path starts the page at "", a path whose getParent is null, so going up
        // stays there.
        currentPath = rootPath == null ? "" : rootPath;
        // Registering in onCreate rather than onCreateView means events can arrive before the view
        // exists, which is why onFileAction checks fileListView for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the storage layout; its clean button is hidden, since deleting goes through
        // action 6.
        View root = inflater.inflate(R.layout.fragment_interal_storage, container, false);
        emptyView = root.findViewById(R.id.fragment_app_apk_noapk_ll);
        root.findViewById(R.id.fragment_interal_clean_btn).setVisibility(View.GONE);
        fileListView = root.findViewById(R.id.fragment_interal_rv);
        fileListView.setUseStickyHeader(true);
        // Picks the grid or list manager from isGridMode before any rows are laid out.
        setLayout();
        fileListView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
                return FileItemViewHolderFactory.createViewHolder(context, parent, viewType);
            }

            @Override
            public void onLoadItems(List<ExpandableGroup> groups) {
                // Exactly one group is added, which is what lets shownGroup read index 0.
                groups.add(buildGroup());
            }
        });
        return root;
    }

    @Override
    public void loadData() {
        // Fills the list through onLoadItems, which calls buildGroup.
        fileListView.reloadData();
    }

    private FileGroup buildGroup() {
        // Sorts first, so the child order matches what is shown. For example, with sortMode 1, a
        // 20-byte file comes before a 10-byte one, because Long.compare(20, 10) is positive.
        List<FileInfo> infos = FileScanner.scan(currentPath);
        Collections.sort(infos, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                if (a.isDirectory != b.isDirectory) {
                    // Folders always sort ahead of files, in every sort mode.
                    return a.isDirectory ? -1 : 1;
                }
                switch (sortMode) {
                    case 0:
                        return Long.compare(b.modifiedTime, a.modifiedTime);
                    case 1:
                        return Long.compare(b.size, a.size);
                    case 4:
                        return Long.compare(a.modifiedTime, b.modifiedTime);
                    default:
                        return a.name.compareToIgnoreCase(b.name);
                }
            }
        });
        FileGroup group = new FileGroup();
        group.listener = this;
        group.path = currentPath;
        for (FileInfo info : infos) {
            // Every new FileItem starts unchecked (state 101) with no check box, so a rebuild ends
            // any selection.
            FileItem item = new FileItem(activity);
            item.group = group;
            item.info = info;
            item.listener = this;
            item.showAsGrid = isGridMode;
            group.getChildrenList().add(item);
        }
        // Shows the empty view when the folder has no entries.
        emptyView.setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
        // Matches the all-unchecked children just built.
        selectedCount = 0;
        return group;
    }

    private FileGroup shownGroup() {
        // Relies on the single group added in onLoadItems sitting first in the item list.
        return (FileGroup) fileListView.getRecyclerView().getItemList().get(0);
    }

    private void setLayout() {
        if (isGridMode) {
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
            // The folder header spans the row; every entry takes one of the 4 columns.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 is the folder header, since the group is the only header and
                    // comes first.
                    return position == 0 ? 4 : 1;
                }
            });
            fileListView.setLayoutManager(layoutManager);
        } else {
            // StableLinearLayoutManager is used in list mode; grid mode uses a 4-column
            // GridLayoutManager.
            fileListView.setLayoutManager(new StableLinearLayoutManager(activity));
        }
    }

    /** Rebuilds the list from the disk and tells the activity the selection is gone. */
    private void reload() {
        // The state event goes out after the reload, and it reports the value selectedCount holds
        // at that moment.
        fileListView.reloadData();
        postStateEvent();
    }

    /** Redraws after a selection change: the group state follows its entries. */
    private void selectionChanged(FileGroup group) {
        // Recounts from the entries rather than adjusting a running count, so any mix of toggles
        // leaves selectedCount right.
        int checked = 0;
        for (FileItem item : group.getChildrenList()) {
            if (item.isChecked()) {
                checked++;
            }
        }
        selectedCount = checked;
        // With 5 entries: 0 checked gives 101, 2 give 103 and 5 give 102.
        group.state = checked == 0 ? 101 : checked == group.getChildrenList().size() ? 102 : 103;
        // When the last check is cleared the boxes hide and multi-select ends, so a tap opens
        // entries again.
        if (checked == 0) {
            for (FileItem item : group.getChildrenList()) {
                item.showCheckBox = false;
            }
        }
        fileListView.notifyDataChanged();
        postStateEvent();
    }

    /**
     * true checks every entry and shows the boxes; false unchecks them and hides the boxes, ending
     * multi-select.
     */
    private void selectAll(FileGroup group, boolean select) {
        for (FileItem item : group.getChildrenList()) {
            item.state = select ? 102 : 101;
            item.showCheckBox = select;
        }
        selectionChanged(group);
    }

    private void postStateEvent() {
        FileSelectionEvent event = new FileSelectionEvent();
        event.selectedCount = selectedCount;
        event.storageType = STORAGE_TYPE;
        event.isGridMode = isGridMode;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onItemClick(FileItem item) {
        // While anything is checked, a tap toggles the entry instead of opening it.
        if (selectedCount != 0) {
            onItemToggled(item);
        } else if (item.info.isDirectory) {
            // The folder's full path becomes the new current folder, and the reload lists it.
            currentPath = item.info.path;
            reload();
        } else {
            // Files are opened through CategoryMapper.openFile with a File built from the entry's
            // path.
            CategoryMapper.openFile(activity, new File(item.info.path));
        }
    }

    /** A long press starts the multi-select with this entry checked. */
    @Override
    public void onItemSelected(FileItem item) {
        // A long press during multi-select is ignored, so it cannot reset the existing checks.
        if (selectedCount != 0) {
            return;
        }
        for (FileItem other : item.group.getChildrenList()) {
            other.showCheckBox = true;
        }
        // The pressed entry is the first one checked, so selectionChanged counts 1 and the group
        // turns partial, or full if it is the only entry.
        item.state = 102;
        selectionChanged(item.group);
    }

    @Override
    public void onItemToggled(FileItem item) {
        // Flips between unchecked (101) and checked (102).
        item.state = item.isChecked() ? 101 : 102;
        selectionChanged(item.group);
    }

    /** The header's box selects all, or clears a partial or full selection. */
    @Override
    public void onGroupClick(FileGroup group) {
        // Only 101, nothing checked, selects all; 102 and 103 both clear.
        selectAll(group, group.state == 101);
    }

    @Subscribe
    public void onFileAction(FileActionEvent event) {
        // Ignores events for the other storage page, and events that arrive before the view
        // exists.
        if (event.storageType != STORAGE_TYPE || fileListView == null) {
            return;
        }
        switch (event.action) {
            case 1:
                // For example, "/storage/emulated/0" goes to "/storage/emulated". At "/" or ""
                // getParent is null and the path stays put.
                String parent = new File(currentPath).getParent();
                currentPath = parent == null ? currentPath : parent;
                reload();
                break;
            case 2:
                // Goes through onGroupClick, so the result follows the group state exactly as a
                // tap on the header box would.
                onGroupClick(shownGroup());
                break;
            case 5:
                // Switches the layout and redraws the existing entries without rescanning, so the
                // checks and the scroll data stay.
                isGridMode = !isGridMode;
                setLayout();
                for (FileItem item : shownGroup().getChildrenList()) {
                    item.showAsGrid = isGridMode;
                }
                fileListView.notifyDataChanged();
                postStateEvent();
                break;
            case 6:
                showDeleteConfirm();
                break;
            case 7:
                // Takes the new order from the event and rebuilds so the comparator applies it.
                sortMode = event.sortMode;
                reload();
                break;
            case 8:
            case 9:
                // Action 8 selects every entry; action 9 clears them.
                selectAll(shownGroup(), event.action == 8);
                break;
            default:
                break;
        }
    }

    private void showDeleteConfirm() {
        // The title is a plural resource filled with selectedCount, so a count of 1 and a count of
        // 3 pick different forms.
        String title = String.format(Locale.US, getResources().getQuantityString(
                com.selritec.cache.R.plurals.wa_dialog_delete_x_items, selectedCount), selectedCount);
        String message = String.format(Locale.US, getString(com.selritec.cache.R.string.app_clean_confirm_delete_dialog_desc),
                getString(R.string.string_big_file_delete_des));
        // Closes any dialog still open before replacing the field, so two confirm dialogs never
        // stack.
        DialogUtils.dismiss(confirmDialog);
        confirmDialog = new ConfirmDialog(activity, title, message,
                getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text),
                getString(com.selritec.cache.R.string.wa_clean_dialog_delete_text));
        confirmDialog.setIcon(R.drawable.ic_dialog_big_files);
        // The tip shows only on the first delete. The flag is marked done as soon as the dialog
        // appears, even if the user then cancels.
        confirmDialog.showTip = CacheSettings.isFirstDelete(activity);
        CacheSettings.setFirstDeleteDone(activity);
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                DialogUtils.dismiss(confirmDialog);
                // Reports the user's choice to StatsReporter before the delete starts.
                StatsReporter.logEvent("Downloaded Flies", "Confirm", "DeleteDialog");
                deleteSelectedFiles();
            }

            @Override
            public void onCancel() {
                StatsReporter.logEvent("Downloaded Flies", "Cancel", "DeleteDialog");
                DialogUtils.dismiss(confirmDialog);
            }
        });
        DialogUtils.show(confirmDialog);
    }

    private void deleteSelectedFiles() {
        // Collects the checked paths on the UI thread, so the background task never touches the
        // FileItems.
        final List<File> files = new ArrayList<>();
        for (FileItem item : shownGroup().getChildrenList()) {
            if (item.isChecked()) {
                files.add(new File(item.info.path));
            }
        }
        // The deletes run off the main thread, one file after another, through
        // CacheCleaner.delete.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                for (File file : files) {
                    CacheCleaner.delete(file);
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // The fragment may have been detached while the deletes ran; reloading then would
                // touch a view that is gone.
                if (isAdded()) {
                    reload();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
