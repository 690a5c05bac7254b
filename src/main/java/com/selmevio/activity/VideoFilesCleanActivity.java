/*
 * Shows the video files from the shared cache scan result as one checkable list, and lets the user
 * select, sort, search, preview and delete them; the remaining files are written back to the scan
 * result when the screen closes. onCreate reads CacheScanManager's result, turns it into a group
 * of FileItem children and fills the StickyHeaderRecyclerView, whose onLoadItems callback re-sorts
 * by sortType on each reload. The group and row listeners keep selectedCount and selectedSize in
 * step with the items' check states, and updateDeleteButton and updateSelectionTitle redraw from
 * those totals. A native ad item may be inserted at index 0 of groups through the handler, so code
 * that looks up the file group checks whether it sits at index 1. The handler also swaps in the
 * empty view and closes the screen once no files remain.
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

import com.android.commonlib.glidemodel.VideoGlide;
import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.PopupUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.holder.VideoItemHolder;
import com.selmevio.listholder.NativeAdHolder;
import com.selmevio.listholder.UninstallChildHolder2;
import com.selmevio.listholder.UninstallGroupHolder;
import com.selmevio.model.AudioADDCItem;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.RoundedCornerTransform;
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
 * Handles clicks for the back, delete, sort and search views. launchBlocked is set by the guard
 * checks in onCreate and makes onDestroy skip cleanup of listeners that were never added.
 */
public class VideoFilesCleanActivity extends ProcessBaseActivity implements View.OnClickListener {
	RelativeLayout rootLayout;
	StickyHeaderRecyclerView recyclerView;
	private View emptyProgress;
	private TextView titleText;
	private ImageView sortIcon;
	private LinearLayout noFilesLayout;
	private TextView noFilesText;
	/**
	 * Shared scan result read in onCreate. finish writes the surviving items and their summed size
	 * back into it, but only when groups is non-empty, which happens only after this was read with
	 * items.
	 */
	private CacheScanManager.ScanResult scanResult;
	/**
	 * Holds the file group and, once an ad has loaded, the ad item at index 0. The recycler view
	 * draws from this list through onLoadItems.
	 */
	public List<ListGroupItemForRubbish> groups = new ArrayList<>();
	TextView deleteButton;
    SortPopupWindow sortPopup;
    private ImageView backIcon;
    private ImageView searchIcon;
    private SearchBarLayout searchBar;
	private View searchTitleLayout;
    private View titleLayout;
	/**
	 * Running totals of checked files. The group and row listeners add or subtract each item's
	 * size as its state moves into or out of 102, and a completed delete resets both to zero.
	 */
	long selectedSize = 0;
	int selectedCount = 0;
	ConfirmDialog confirmDialog;
	/**
	 * Set while a delete runs, so a second confirm cannot start another pass over the same items.
	 */
	boolean deleting;
    /**
     * Single ad item reused for every ad load. Its presence in groups is tested with indexOf and
     * contains, so it is inserted at most once.
     */
    AudioADDCItem adItem = new AudioADDCItem();
    /**
     * Sort key read by the comparator in onLoadItems: 0 puts newest first, 1 largest first, 2
     * orders by name and 4 puts oldest first. It starts at 1.
     */
    int sortType = 1;

	/**
	 * Message 103 swaps the list controls for the empty view and queues 104 one second later.
	 * Message 104 finishes the activity, and 105 shows the ad item.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 103: {
					sortIcon.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					noFilesLayout.setVisibility(View.VISIBLE);
					emptyProgress.setVisibility(View.GONE);

					// The empty view stays visible for 1000 ms before message 104 closes the
					// screen.
					handler.sendEmptyMessageDelayed(104, 1000);
					break;
				}

				case 104: {
					finish();
					break;
				}

				// inserts the native ad card at the top of the list
				case 105: {
					if (groups != null && groups.size() > 0) {
						StatsReporter.logEvent("Videos Clean", "Card AD Show", "Activity");
						// Index -1 means the ad is not yet in the list. A later ad load reuses
						// adItem instead of adding a duplicate row.
						if(groups.indexOf(adItem) == -1) {
							groups.add(0, adItem);
						}
						recyclerView.reloadData();
					}
					break;
				}
				default:
					break;
			}
		}
	};

    /**
     * callback for loading nativead
     */
    private AdCallback adListener = new AdCallback() {
        @Override
        public void onRequestResult(boolean success) {


            // The listener removes itself only after a successful load, so it fires once per
            // request; onDestroy removes it otherwise.
            if (success) {
                if (handler != null) {
                    // Takes the loaded ad for id 14 and posts message 105 only when one is
                    // returned, so a success with no ad available leaves the list unchanged.
                    adItem.mNativeAd =
                            AdManager.getInstance().getNativeAd(getApplicationContext(), 14);

                    if (adItem.mNativeAd != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 105;
                        msg.obj = adItem;
                        handler.sendMessage(msg);
                    }

                }
                if (adListener != null) {
					AdManager.getInstance()
							.removeCallback(getApplicationContext(), adListener, 14);
                }
            }
        }
        @Override
        public void onRequestStart() {
        }
    };

    private NativeAdHolder.AdActionListener adClickListener = new NativeAdHolder.AdActionListener() {
        @Override
        public void onAdAction() {
			// After a click, the next ad is requested or taken from the cache, so the card is
			// refilled through the same path used at startup.
			StatsReporter.logEvent("Videos Clean", "Card AD Click", "Activity");
            loadCardAd();
        }
    };

    private UninstallGroupHolder.GroupActionListener groupCheckListener = new UninstallGroupHolder.GroupActionListener() {
        @Override
        public void onGroupClick(ListGroupItemForRubbish groupItem) {
            List children = groupItem.getChildrenList();
            // A group in state 101 selects all of its children; any other state, including the
            // mixed state 103, clears them all. Example: five children with two checked put the
            // group at 103, so a click unchecks everything and removes those two from
            // selectedCount and their sizes from selectedSize.
            if (groupItem.checkState == 101) {
                StatsReporter.logEvent("Videos Clean", "All Select", null);
                groupItem.checkState = 102;
                for (FileItem infoItem : (List<FileItem>) children) {
                    // Only children that were not yet checked add to the totals, so an already
                    // checked child is not counted twice.
                    if (infoItem.checkState == 101) {
                        selectedCount = selectedCount + 1;
                        selectedSize = selectedSize + infoItem.size;
                    }
                    infoItem.checkState = 102;
                }
            } else {
                groupItem.checkState = 101;
                for (FileItem infoItem : (List<FileItem>) children) {
                    // This mirrors the select branch: only children that were checked are
                    // subtracted from the totals.
                    if (infoItem.checkState == 102) {
                        selectedSize = selectedSize - infoItem.size;
                        selectedCount = selectedCount - 1;
                    }
                    infoItem.checkState = 101;
                }
            }
            if (recyclerView != null) {
                recyclerView.notifyDataChanged();
            }
            updateDeleteButton();
            updateSelectionTitle();
        }
    };

    private UninstallChildHolder2.UninstallChildListener childCheckListener = new UninstallChildHolder2.UninstallChildListener() {
        @Override
        public void onRowClick(final FileItem infoItem) {
            // A plain row tap opens the file with whatever handler CategoryMapper picks for its
            // type.
            CategoryMapper.openFile(VideoFilesCleanActivity.this, new File(infoItem.path));
        }

        @Override
        public void onCheckClick(FileItem infoItem) {
            // Checks or unchecks one file and recomputes its parent group's state from all
            // siblings. Every sibling at 102 makes the group 102; no sibling left checked after an
            // uncheck makes it 101; anything in between makes it 103. Example: with three files,
            // checking the first gives 1 of 3 and state 103, and checking all three gives 102.
            if (infoItem.checkState == 101) {
                selectedCount = selectedCount + 1;
                infoItem.checkState = 102;
                selectedSize = selectedSize + infoItem.size;
                ListGroupItemForRubbish groupItem = infoItem.getParent();
                List itemList = groupItem.getChildrenList();
                int selectCount = 0;
                for (FileItem e : (List<FileItem>) itemList) {
                    if (e.checkState == 102) {
                        selectCount++;
                    }

                }
                if (selectCount == itemList.size()) {
                    groupItem.checkState = 102;
                } else {
                    groupItem.checkState = 103;

                }
            } else {
                infoItem.checkState = 101;
                ListGroupItemForRubbish groupItem = infoItem.getParent();
                List itemList = groupItem.getChildrenList();
                // Counts the siblings still checked by starting from the list size and subtracting
                // each unchecked one.
                int selectCount = itemList.size();
                for (FileItem e : (List<FileItem>) itemList) {
                    if (e.checkState == 101) {
                        selectCount--;
                    }
                }
                if (selectCount == 0) {
                    groupItem.checkState = 101;
                } else {
                    groupItem.checkState = 103;
                }
                selectedSize = selectedSize - infoItem.size;
                selectedCount = selectedCount - 1;
            }

            if (recyclerView != null) {
                recyclerView.notifyDataChanged();
            }
            updateDeleteButton();
            updateSelectionTitle();

        }

        @Override
        public void onRowLongClick(final FileItem infoItem) {

            // A new details dialog is built only when none is showing. The show call below runs
            // either way, on the existing dialog if one is open.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                String title = new File(infoItem.path).getName();
                // The message lists the size, the modification date and the parent folder, each on
                // its own line.
                CharSequence message = TextUtils.concat(
                        getString(R.string.string_av_malware_size), SizeFormatter.formatSize(infoItem.size, false), "\n",
                        getString(R.string.string_app_uninstall_by_date), ":", DateFormatter.formatDate(infoItem.modifiedTime), "\n",
                        getString(R.string.string_path), ":", new File(infoItem.path).getParent());

                confirmDialog = new ConfirmDialog(VideoFilesCleanActivity.this, title, message.toString(),
                        getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text), getString(R.string.open));
                ImageView imageView = confirmDialog.iconView;
				// The corner radius is 4 dp converted to pixels for this screen's density.
				RoundedCornerTransform transform = new RoundedCornerTransform(getApplicationContext(),
						DensityUtils.dp2px(getApplicationContext(), 4.0F));
				transform.init();
                // A stored thumbnail file is used when it exists. Otherwise the image is loaded
                // through VideoGlide's model loader from the video path itself, with the same
                // placeholder and rounded corners.
                if (!TextUtils.isEmpty(infoItem.thumbnailPath) && new File(infoItem.thumbnailPath).exists()) {
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(infoItem.thumbnailPath).centerCrop()
                            .placeholder(R.drawable.ic_dc_file_video)
                            .transform(transform).into(imageView);
                } else {
					VideoGlide.VideoModelLoader loader = new VideoGlide.VideoModelLoader();
					VideoGlide.VideoFetcher model = new VideoGlide.VideoFetcher(infoItem.path);
					com.bumptech.glide.Glide.with(getApplicationContext()).using(loader).load(new VideoGlide.ModelSource() {
								@Override
								public VideoGlide.VideoFetcher getModel() {
									return model;
								}
							})
							.centerCrop().placeholder(R.drawable.ic_dc_file_video)
							.transform(transform)
							.into(imageView);
				}
                imageView.setVisibility(View.VISIBLE);
                // Confirm opens the file, while cancel and close only dismiss it. Each handler
                // dismisses the dialog first, so it is gone before another screen opens.
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        DialogUtils.dismiss(confirmDialog);
						CategoryMapper.openFile(VideoFilesCleanActivity.this, new File(infoItem.path));
                        StatsReporter.logEvent("Videos Clean", "Open", "DetailesDialog");

                    }

                    @Override
                    public void onCancel() {
                        DialogUtils.dismiss(confirmDialog);

                        StatsReporter.logEvent("Videos Clean", "Cancel", "DetailesDialog");
                    }

                    @Override
                    public void onClose() {
                        DialogUtils.dismiss(confirmDialog);
                    }
                });
            }
            DialogUtils.show(confirmDialog);
            StatsReporter.logEvent("Videos Clean", "Details", null);
        }

    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each guard failure sets launchBlocked and still calls super.onCreate, which the
		// framework requires. It then returns before any view is set up, and onDestroy reads
		// launchBlocked to skip removing listeners that were never added.
		boolean timeCheck = ActivityGuard.isEnabled(getApplicationContext());
		this.getIntent();
		if(!ActivityGuard.canCreate(timeCheck, this.getClass().getName())) {
			launchBlocked = true;
			super .onCreate(savedInstanceState);
			return;
		}
		this.getIntent();
		if(!ActivityGuard.canShow(timeCheck, this.getClass().getName())) {
			launchBlocked = true;
			super .onCreate(savedInstanceState);
			return;
		}
		// A non-zero FantasyCore status also closes the screen at once. super.finish is used, so
		// the overridden finish, which writes to scanResult, does not run.
		if(0 != FantasyCore.getStatus()) {
			launchBlocked = true;
			super .onCreate(savedInstanceState);
			super .finish();
			return;
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_app_apk);
		this.setStatusBarColor(getResources().getColor(R.color.color_main_status_color));

        // Attaches adClickListener to the shared ad item before any ad is loaded into it.
        adItem.mCallBack = adClickListener;

		rootLayout = findViewById(R.id.fragment_app_apk_root);
        titleLayout = findViewById(R.id.fragment_app_apk_title);
        titleLayout.setVisibility(View.VISIBLE);
		backIcon = findViewById(R.id.iv_back);
		searchTitleLayout = findViewById(R.id.app_searchbar_title_layout);
        searchIcon = findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);
        sortIcon = findViewById(R.id.iv_sort);
        // The sort icon stays hidden until a non-empty scan result is loaded below.
        sortIcon.setVisibility(View.GONE);
        sortIcon.setOnClickListener(this);
        searchBar = findViewById(R.id.app_uninstall_search_layout);
        searchBar.setSearchCallback(searchCallback);
        searchBar.setViews(searchTitleLayout);
        searchBar.setEditSearchHint(getResources().getString(R.string.string_search));
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        titleBar = findViewById(R.id.app_searchbar_title_layout);
        titleText.setText(R.string.string_my_video);
		noFilesLayout = findViewById(R.id.fragment_app_apk_noapk_ll);
		emptyProgress = findViewById(R.id.empty_progress);
		deleteButton = findViewById(R.id.fragment_app_apk_clean_btn);
        deleteButton.setOnClickListener(this);
		noFilesText = findViewById(R.id.fragment_app_apk_noapk_tv);
		noFilesText.setText(getString(R.string.string_empty_video));
		recyclerView = (StickyHeaderRecyclerView) this .findViewById(R.id.fragment_app_apk_rv);
        recyclerView.setUseStickyHeader(false);
		// The recycler view asks this callback for holders and, on every reloadData, for its item
		// list.
		recyclerView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {

                View view = null;
                // View type 0 inflates the child row layout, 2 the group layout and 100 the ad
                // layout. Other types get no view, and the second switch returns null for them.
                switch (viewType) {
                    case -1:
                        break;
                    case 0:
                        view = LayoutInflater.from(context).inflate(R.layout.item_layout_appuninstall_child, parent, false);
                        break;
                    case 1:
                        break;
                    case 2:
                        view = LayoutInflater.from(context).inflate(R.layout.item_layout_appuninstall_group, parent, false);
                        break;
                    case 100:
                        view = LayoutInflater.from(context).inflate(R.layout.layout_audio_file_item_ad, parent, false);
                        break;
                    default:
                        break;
                }
                switch (viewType) {
                    case 0:
                        return new UninstallChildHolder2(context, view, childCheckListener);
                    case 2:
                        return new UninstallGroupHolder(context, view, groupCheckListener);
                    case 100:
                        return new NativeAdHolder(context, view);
                    default:
                }
                return null;
            }

            @Override
            public void onLoadItems(List<ExpandableGroup> displayedItems) {
                // An empty groups list takes the -1 path, which posts 103 and adds nothing to the
                // display.
                int type = groups.isEmpty() ? -1 : 1;
                switch (type) {

                    case 1:

                        // When the ad sits at index 0, the file group is at index 1, so the list
                        // size decides which group is sorted.
                        List childrens = groups.size() > 1 ? groups.get(1).getChildrenList() : groups.get(0).getChildrenList();
                        // The children are sorted as a copy and then written back by clearing and
                        // refilling the original list, so the group keeps the same list object.
                        List<FileItem> list = new ArrayList<FileItem>();
                        list.addAll(childrens);
                        try {
                            Collections.sort(list, new Comparator() {

                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    // Null items compare as equal. For dates and sizes, equal
                                    // values fall through to 0, and the stable sort keeps their
                                    // previous relative order.
                                    if (null == lhs || null == rhs)
                                        return 0;
                                    FileItem leftItem = (FileItem) lhs;
                                    FileItem rightItem = (FileItem) rhs;

                                    switch (sortType) {
                                        case 0:
                                            // Case 0 puts the later modification time first; case
                                            // 1 puts the larger size first.
                                            if (Math.abs(leftItem.modifiedTime - rightItem.modifiedTime) > 0) {
                                                if (leftItem.modifiedTime > rightItem.modifiedTime) {
                                                    return -1;
                                                } else {
                                                    return 1;
                                                }
                                            }
                                            break;
                                        case 1:
                                            if (Math.abs(leftItem.size - rightItem.size) > 0) {
                                                if (leftItem.size > rightItem.size) {
                                                    return -1;
                                                } else {
                                                    return 1;
                                                }
                                            }
                                            break;
                                        case 2:
                                            // Name order is plain String.compareTo, so it is
                                            // case-sensitive, and uppercase ASCII letters sort
                                            // before lowercase.
                                            return leftItem.name.compareTo(rightItem.name);
                                        case 4:
                                            // Case 4 puts the earlier modification time first.
                                            // With equal times it reaches default and returns 0.
                                            if (Math.abs(leftItem.modifiedTime - rightItem.modifiedTime) > 0) {
                                                if (leftItem.modifiedTime < rightItem.modifiedTime) {
                                                    return -1;
                                                } else {
                                                    return 1;
                                                }
                                            }
                                        default:
                                            break;
                                    }
                                    return 0;
                                }
                            });
                        } catch (Exception ignored) {
                        }

                        childrens.clear();
                        childrens.addAll(list);
                        break;
                    case -1:
                        handler.sendEmptyMessage(103);
                        return;

                }
                // All groups, including the ad item when present, become the displayed items.
                displayedItems.addAll(groups);
                // Every group's children are flattened into one list for the search bar to filter.
                List items = new ArrayList<>();
                List<ListGroupItemForRubbish> glist = new ArrayList<ListGroupItemForRubbish>();
                glist.addAll(groups);
                for (ListGroupItemForRubbish group : glist) {
                    for (Object o : group.getChildrenList()) {
                        items.add(o);
                    }
                }
                if (searchBar != null) {
                    searchBar.setApps(items);
                }
            }
        });
        // On each layout pass, moves the delete button above an open keyboard, and back to its
        // recorded position once the keyboard closes.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override

            public void onGlobalLayout() {

                // The button's Y is recorded on the first pass, while the stored value is still 0.
                // If the button really sits at Y 0, the value is read again on each pass.
                if (deleteButtonY == 0)
                    deleteButtonY = deleteButton.getY();
                Rect r = new Rect();

                rootLayout.getWindowVisibleDisplayFrame(r);

                // This is the height hidden below the visible frame, and more than 300 px counts
                // as a keyboard. Example: a root height of 1920 with a frame bottom of 1100 gives
                // 820, so the button moves.
                int heightDiff = rootLayout.getRootView().getHeight() - r.bottom;

                if (heightDiff > 300) {

                    if (decorView != null) {
                        // The new Y is the decor height minus the measured keyboard height, the
                        // button's own height and the status bar, which places the button just
                        // above the keyboard.
                        deleteButton.setY(decorView.getHeight() - keyboardHeight - deleteButton.getHeight() - statusBarHeight);
                    }
                } else {
                    deleteButton.setY(deleteButtonY);
                }

            }

        };
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        decorView = getWindow().getDecorView();
        // keyboardHeight is static, so once any instance has measured it, later instances skip
        // this listener.
        if(keyboardHeight<=0) {
            decorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);
                    int height = r.bottom - r.top;
                    int wholeHeight = decorView.getHeight();
                    double keyHeightRatio = 0.8;
                    // The keyboard counts as shown when the visible frame is under 80% of the
                    // decor height. Example: 1100 of 1920 px is about 0.57, so it is shown; with a
                    // 72 px status bar, keyboardHeight becomes 1920 - 1100 - 72 = 748.
                    boolean softKeyboardShown = ((double) height / wholeHeight < keyHeightRatio);
                    statusBarHeight = 0;
                    try {
                        // The status bar height is read through reflection on the platform's
                        // internal dimen class. On any failure it stays 0.
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field = c.getField("status_bar_height");
                        int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
                        statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(statusBarHeightId);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (softKeyboardShown) {
                        // The height is measured only on the change from hidden to shown, so
                        // repeated layouts while the keyboard stays open do not measure it again.
                        if (softKeyboardShown != keyboardShown) {
                            keyboardHeight = wholeHeight - height - statusBarHeight;
                        }
                    }
                    keyboardShown = softKeyboardShown;

                }
            };
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(decorLayoutListener);
        }


        CacheScanManager.getInstance(getApplicationContext());
        scanResult = CacheScanManager.getScanResult();
        // Only a result with at least one item fills the list. Otherwise the activity finishes
        // after one second via message 104, without showing the empty view.
        if (scanResult != null && scanResult.items != null
                && scanResult.items.size() > 0) {
            long size = scanResult.totalSize;
            int files = scanResult.items != null ? scanResult.items.size() : 0;
            sortIcon.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // convertListFromScanResult can return an empty list. In that case reloadData reaches
            // the -1 path in onLoadItems and posts 103.
            groups = convertListFromScanResult(scanResult);
            deleteButton.setEnabled(true);
            deleteButton.setVisibility(View.VISIBLE);
            emptyProgress.setVisibility(View.GONE);
            recyclerView.reloadData();
            updateDeleteButton();
            updateSelectionTitle();
			StatsReporter.logEvent("Videos Clean", null, "Activity", String.valueOf(files), String.valueOf(size));
            // The first ad request starts only after the list has been filled.
            loadCardAd();
        } else {
            handler.sendEmptyMessageDelayed(104, 1000);
        }


	}
	/**
	 * Requests a new ad only when none is cached for id 14. Otherwise it takes one at once and
	 * posts 105 to insert it, the same message adListener posts after a load.
	 */
	private void loadCardAd() {
		if (AdManager.getInstance().getAdCount(getApplicationContext(), 14) <= 0) {
			AdManager.getInstance().loadAd(getApplicationContext(), adListener, 14);
			StatsReporter.logEvent("Videos Clean", "Card AD Load", "Activity");
		} else {
			if (handler != null) {
				adItem.mNativeAd =
						AdManager.getInstance().getNativeAd(getApplicationContext(), 14);

				if (adItem.mNativeAd != null) {
					Message msg = handler.obtainMessage();
					msg.what = 105;
					msg.obj = adItem;
					handler.sendMessage(msg);
				}

			}
		}

	}

    private SearchBarLayout.JunkSearchCallback searchCallback = new SearchBarLayout.JunkSearchCallback() {
        @Override
        public void onSearchResult(List<ListGroupItemForRubbish> groups) {
            // Copies the matched groups into a fresh list; a null result shows an empty list.
            List<ListGroupItemForRubbish> apps = new ArrayList<>();
            if (groups != null) {
                for (ListGroupItemForRubbish group : groups) {
                    apps.add(group);
                }
            }
            if (recyclerView != null) {
                recyclerView.setItemList(apps);

                recyclerView.notifyDataChanged();
            }
        }

        @Override
        public void onSearchClosed() {
            // On close the full list is restored. The file group's check state and its children's
            // parent links are recomputed, because selection may have changed while filtered.
            if (VideoFilesCleanActivity.this.groups == null) {
                return;
            }
            if (recyclerView != null) {
                // The file group is at index 1 when the ad sits at index 0.
                if (VideoFilesCleanActivity.this.groups != null && VideoFilesCleanActivity.this.groups.size() != 0) {
                    List<ListGroupItemForRubbish> allGroups = VideoFilesCleanActivity.this.groups;
                    int i = allGroups.size() > 1 ? 1 : 0;
                    ListGroupItemForRubbish fileGroup = allGroups.get(i);
                    if (fileGroup != null && fileGroup.getChildrenList() != null) {
                        List itemList = fileGroup.getChildrenList();
                        int selectCount = 0;
                        for (FileItem e : (List<FileItem>) itemList) {
                            if (e.checkState == 102) {
                                selectCount++;
                            }
                            // Each child is pointed back at the full list's group, so later check
                            // clicks update that group.
                            e.parentGroup = fileGroup;
                        }
                        // An empty children list matches this first test, since 0 equals 0, and
                        // the group becomes 102.
                        if (selectCount == itemList.size()) {
                            fileGroup.checkState = 102;
                        } else if (selectCount == 0) {
                            fileGroup.checkState = 101;
                        } else {
                            fileGroup.checkState = 103;
                        }
                    }

                }

                recyclerView.setItemList(VideoFilesCleanActivity.this.groups);
                recyclerView.notifyDataChanged();
            }
        }
    };

    /**
     * Button Y recorded on the first layout pass and restored when the keyboard hides.
     */
    float deleteButtonY = 0;

    boolean keyboardShown = false;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    ViewTreeObserver.OnGlobalLayoutListener decorLayoutListener = null;
    /**
     * Static, so the measured keyboard height, and likewise statusBarHeight, are shared by every
     * instance of this activity.
     */
    public static int keyboardHeight;
    View decorView;
    static int statusBarHeight;

    private LinearLayout titleBar;

    /**
     * With any selection, the title shows the count through a format string, and the bar, status
     * bar and icons switch to the blue and white variants. With none, the plain title and the
     * default colors return.
     */
    final void updateSelectionTitle() {
        if (selectedCount > 0) {
            titleText.setTextColor(getResources().getColor(R.color.white));
            // The number is wrapped in a font tag and rendered by Html.fromHtml, so the format
            // string receives HTML rather than the bare count.
            String count = "<font color='#FFE900'>" + selectedCount + "</font>";
            String countFormat = String.format(Locale.US,getString(R.string.dp_rubbish_select_count), count);

            titleText.setText(Html.fromHtml(countFormat));
            titleBar.setBackgroundColor(getResources().getColor(R.color.security_main_blue));
            setStatusBarColor(getResources().getColor(R.color.security_main_blue));

            backIcon.setImageResource(R.drawable.ic_elite_back_white);
            searchIcon.setImageResource(R.drawable.ic_search_white);

            sortIcon.setImageResource(R.drawable.ic_sort_white);
        } else {
            titleText.setTextColor(getResources().getColor(R.color.black));
            titleText.setText(R.string.string_my_video);
            titleBar.setBackgroundColor(getResources().getColor(R.color.color_main_bg_blue));
			setStatusBarColor(getResources().getColor(R.color.color_main_status_color));

			backIcon.setImageResource(R.drawable.ic_elite_back);
            searchIcon.setImageResource(R.drawable.ic_search_black);

            sortIcon.setImageResource(R.drawable.ic_sort_black);
        }
    }


    /**
     * Builds a single video group and fills it only when the scan result's type equals TYPE_VIDEO.
     * A group with no items or a total size of 0 is dropped, so the returned list may be empty.
     */
    private List<ListGroupItemForRubbish> convertListFromScanResult(CacheScanManager.ScanResult scanTypeItem) {
        List<ListGroupItemForRubbish> items = new ArrayList<ListGroupItemForRubbish>();
        if (scanTypeItem == null) {
            return items;
        }

		ListGroupItemForRubbish group1 = new ListGroupItemForRubbish();
		group1.title = getResources().getString(R.string.string_my_video);
		group1.displayType = CacheScanManager.TYPE_VIDEO;
		items.add(group1);
		Iterator<ListGroupItemForRubbish> groupIterator = items.iterator();
		while (groupIterator.hasNext()) {
			ListGroupItemForRubbish group = groupIterator.next();
			if (scanTypeItem.type == group.displayType) {
				// The group starts at 101, and refreshState then recomputes it from the children.
				group.checkState = 101;
				group.size = scanTypeItem.totalSize;
				group.children = scanTypeItem.items;
				if (group.children == null || group.children.isEmpty() || group.size == 0) {
					groupIterator.remove();
					continue;
				}

				// Zero-byte files are removed from the scan result's own list, because the group
				// was given that list directly rather than a copy.
				Iterator<FileItem> iterator = group.children.iterator();
				while (iterator.hasNext()) {
					FileItem item = iterator.next();
					if (item.size == 0) {
						iterator.remove();
						continue;
					}
					item.parentGroup = group;
				}
				group.refreshState();
			}
		}
        return items;
    }


    /**
     * The button is disabled at zero bytes; otherwise the formatted size is colored with a font
     * tag. In both cases the label is built as HTML.
     */
    final void updateDeleteButton() {
        String deleteText;
        if (selectedSize == 0) {
            deleteButton.setEnabled(false);
			deleteText = getResources().getString(R.string.string_delete) + " " + SizeFormatter.formatSize(selectedSize, false);
        } else {
            deleteButton.setEnabled(true);
			deleteText = getResources().getString(R.string.string_delete) + " <font color='#FFE900'>" + SizeFormatter.formatSize(selectedSize, false) + "</font>";
        }
        deleteButton.setText(Html.fromHtml(deleteText));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
		} else if (id == R.id.fragment_app_apk_clean_btn) {
            StatsReporter.logEvent("Videos Clean", "Delete", "" + selectedSize, "" + selectedCount, null);
			int count = selectedCount;
			// The delete dialog is built and shown only when no dialog is showing, unlike the
			// details dialog, which is shown in either case.
			if (confirmDialog == null || !confirmDialog.isShowing()) {
				// The title uses a plural resource selected by the count captured when the button
				// was pressed.
				String title2delete = String.format(
						Locale.US, getResources().getQuantityString(com.selritec.cache.R.plurals.wa_dialog_delete_x_items, count),
						count);

                String message = String.format(Locale.US, getString(com.selritec.cache.R.string.app_clean_confirm_delete_dialog_desc), getString(R.string.string_big_file_delete_des));
                confirmDialog = new ConfirmDialog(VideoFilesCleanActivity.this, title2delete, message,
						getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text), getString(com.selritec.cache.R.string.wa_clean_dialog_delete_text));

                confirmDialog.setIcon(R.drawable.ic_dialog_video_clean);
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void onConfirm() {
						DialogUtils.dismiss(confirmDialog);
						// deleting blocks a second confirm from starting another pass while this
						// one runs.
						if (!deleting) {
							deleting = true;
							List<FileItem> junks = new ArrayList<FileItem>();
							List<FileItem> unJunks = new ArrayList<FileItem>();
							List<ListGroupItemForRubbish> groups1 = new ArrayList<ListGroupItemForRubbish>();
							long deleteSize = 0;
							// Checked children are gathered for deletion with their sizes summed;
							// unchecked ones are kept.
							for (ListGroupItemForRubbish group : groups) {
								if (group.children == null || group.children.isEmpty())
									continue;
								for (FileItem infoItem : group.children) {
									if (infoItem.isChecked()) {
										junks.add(infoItem);
										deleteSize += infoItem.size;
									} else {
										unJunks.add(infoItem);
									}
								}
								ListGroupItemForRubbish newGroup = group.removeCheckedElement(getApplicationContext());
								groups1.add(newGroup);
							}

							// The list is rebuilt as the ad item, if it was present, followed by
							// one new group of type 2 that holds only the kept files, each linked
							// to it.
							ListGroupItemForRubbish group = new ListGroupItemForRubbish();
							group.type = 2;
							group.children = unJunks;
							for (FileItem e : group.children) {
								e.parentGroup = group;
							}
							boolean isHadRecommend = adItem != null && groups.contains(adItem);
							groups.clear();
							if (isHadRecommend) {
								groups.add(adItem);
							}
							groups.add(group);

							String summary = String.format(Locale.US, getString(com.selritec.cache.R.string.app_clean_h_c_d_d), SizeFormatter.formatSize(deleteSize, false));
							// The freed bytes are added to VideoItemHolder's static savedSize
							// before the files are deleted and removed from the shared scan
							// manager.
							VideoItemHolder.savedSize += deleteSize;
							CacheCleaner.deleteFiles(getApplicationContext(), junks);
							CacheCleaner.notifyCleaned(getApplicationContext());
							CacheScanManager.getInstance(getApplicationContext()).removeItems(junks);
							// Both totals reset to zero, since every remaining item was unchecked.
							selectedSize = 0;
							selectedCount = 0;
							recyclerView.reloadData();
							updateDeleteButton();
							updateSelectionTitle();
							deleting = false;
							boolean empty = false;
							// A group whose children list is empty means nothing is left: the list
							// is hidden, and 103 leads to finish a second later. Otherwise a toast
							// reports the freed size.
							for (ListGroupItemForRubbish group1 : groups) {
								if (group1.children != null && group1.children.isEmpty()) {
									empty = true;
									break;
								}
							}
							if (empty) {
								recyclerView.setVisibility(View.GONE);
								handler.sendEmptyMessage(103);
							} else {
								Toast.makeText(getApplicationContext(), summary, Toast.LENGTH_SHORT).show();
							}
						}

						StatsReporter.logEvent("Videos Clean", "Confirm", "DeleteDialog");
					}

					@Override
					public void onCancel() {
						DialogUtils.dismiss(confirmDialog);
						StatsReporter.logEvent("Videos Clean", "Cancel", "DeleteDialog");
					}

					@Override
					public void onClose() {
						DialogUtils.dismiss(confirmDialog);
					}
				});

                // Only the first delete dialog ever shown is marked showTip.
                if (CacheSettings.isFirstDelete(getApplicationContext())) {
                    confirmDialog.showTip = true;
                    CacheSettings.setFirstDeleteDone(getApplicationContext());
                } else {
                    confirmDialog.showTip = false;
                }
                DialogUtils.show(confirmDialog);
            }
        } else if (id == R.id.iv_sort) {

            // The sort popup is created once and reused. Each option sets sortType, and reloadData
            // then runs onLoadItems, which sorts with the new key.
            if (sortPopup == null) {
                View contentView = LayoutInflater.from(this).inflate(R.layout.popup_layout_sort, null);
                float w = getResources().getDimension(R.dimen.qb_px_120);
                float h = getResources().getDimension(R.dimen.qb_px_140);
                sortPopup = new SortPopupWindow(contentView);
                sortPopup.sortListener = new SortPopupWindow.SortListener() {

                    @Override
                    public void onSortByDateDesc() {
                        sortType = 0;
                        StatsReporter.logEvent("Videos Clean", "Rank", null, "" + sortType, null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public void onSortByDateAsc() {
                        sortType = 4;
                        StatsReporter.logEvent("Videos Clean", "Rank", null, "" + sortType, null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public void onSortBySize() {
                        sortType = 1;
                        StatsReporter.logEvent("Videos Clean", "Rank", null, "" + sortType, null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public void onSortByName() {
                        sortType = 2;
                        StatsReporter.logEvent("Videos Clean", "Rank", null, "" + sortType, null);
                        recyclerView.reloadData();
                        PopupUtils.dismiss(sortPopup);
                    }
                };
            }
            if (sortPopup != null) {
                // The popup is offset left and up from the sort icon by amounts taken from
                // dimension resources.
                PopupUtils.showAsDropDown(sortPopup, sortIcon, -(int) getResources().getDimension(R.dimen.qb_px_82),
                        -(int) getResources().getDimension(R.dimen.qb_px_6));
            }


        } else if (id == R.id.iv_search) {
            if (searchBar != null) {
                StatsReporter.logEvent("Videos Clean", "Search", null);
                searchBar.showSearch(true);
            }
        }
    }
	/**
	 * Set in onCreate when a guard check stops setup; onDestroy then only calls super.
	 */
	private boolean launchBlocked;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

       // With the soft input state visible, the key goes straight to default handling. If the
       // search bar is open, back closes it and returns false without calling super, so this press
       // does not start the activity's default back handling.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
               return super.onKeyDown(keyCode, event);
           }
           if (searchBar != null && searchBar.isSearchShowing()) {
               searchBar.showSearch(false);

               return false;
           }
           return super.onKeyDown(keyCode, event);
       }
       return super.onKeyDown(keyCode, event);
   }

	@Override
	public void finish() {
		if (groups != null && groups.size() > 0) {
			if(groups.contains(adItem)) {
				groups.remove(adItem);
			}

			scanResult.items = groups.get(0).children;
			long size = 0;
			List<FileItem> items = scanResult.items;
			groups.get(0).checkState = 101;
			for (FileItem fileItem : items) {
				size = size + fileItem.size;
				fileItem.checkState = 101;
			}
			scanResult.totalSize = size;
			CacheScanManager.getInstance(getApplicationContext());
			CacheScanManager.setScanResult(scanResult);
		}
		// Result code 1 is set on every finish that goes through this override.
		setResult(1);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if(launchBlocked) {
			super .onDestroy();
			return;
		}
		super .onDestroy();
        if (layoutListener != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if(decorLayoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(decorLayoutListener);
        }
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
        AdManager.getInstance().removeCallback(getApplicationContext(), adListener, 14);
        DialogUtils.dismiss(confirmDialog);
	}

}
