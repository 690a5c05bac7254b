/*
 * Hosts one or two file-browsing pages in a ViewPager with tabs: a local-storage page on every
 * full start, and an SD-card page only when the launching Intent reports a card. The activity
 * never touches files itself. Its title-bar buttons, popups and back key post FileActionEvent
 * objects on the default EventBus, with storageType 3 for the first page and 4 for the second. A
 * FileSelectionEvent received from the bus restyles the title bar and stores the count in
 * selectedCount. That count decides whether the two right buttons act as delete and select-all, or
 * as view toggle and sort.
 */
package com.selmevio.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.PopupUtils;
import com.selmevio.adapter.FragmentTitlePagerAdapter;
import com.selmevio.common.FileActionEvent;
import com.selmevio.common.FileGroup;
import com.selmevio.common.FileSelectionEvent;
import com.selmevio.apkclean.InternalStorageFragment;
import com.selmevio.apkclean.LocalFileFragment;
import com.selmevio.view.SelectPopupWindow;
import com.selmevio.view.SortPopupWindow;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.plus.process.ProcessBaseAppCompatActivity;
import com.albeno.security.pro.selmevio.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FileManagerActivity extends ProcessBaseAppCompatActivity
        implements View.OnClickListener {
    ViewPager viewPager;
    LocalFileFragment localFragment;
    InternalStorageFragment sdCardFragment;
    SortPopupWindow sortPopup;
    private String rootPath;
    private String sdCardPath;
    /**
     * Copied from the shown page just before the sort popup opens, so the popup highlights that
     * page's order; each sort choice then overwrites it with the code it posts.
     */
    int sortMode;
    private ImageView backButton, searchButton, sortButton;
    private TextView titleView;
    private TabLayout tabLayout;
    private boolean hasSdCard;
    private boolean sdCardClicked;

    /**
     * Last count passed to updateTitleBar. onClick branches on it, and showSelectPopup compares it
     * with the visible entry count to set the select-all check.
     */
    private int selectedCount;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;
    private FragmentTitlePagerAdapter pagerAdapter;
    private SelectPopupWindow selectPopup;
    /**
     * 1 for the local page and 2 for the SD page; the shared select listener maps them to
     * storageType 3 and 4.
     */
    private int selectPopupLocation;
    private View titleLayout;
    private View backArea = null;

    /**
     * Set when onCreate returns early. In that case no views, pages or bus registration exist, so
     * onDestroy and onBackPressed defer straight to the base class.
     */
    private boolean skipUi;
    private View statusBarView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Three gates run before any layout. A failed ActivityGuard check calls only
        // super.onCreate and returns, leaving a screen with no content view. A non-zero
        // FantasyCore status does the same and also finishes the activity.
        boolean enableComponent = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        boolean enableActivityComponent =
                ActivityGuard.canCreate(enableComponent, getClass().getName());
        if (!enableActivityComponent) {
            skipUi = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        boolean enableActivityStartup =
                ActivityGuard.canShow(enableComponent, getClass().getName());
        if (!enableActivityStartup) {
            skipUi = true;
            super.onCreate(savedInstanceState);
            return;
        }
        if (FantasyCore.getStatus() != 0) {
            skipUi = true;
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        if (getIntent() != null) {
            // Missing extras fall back to false, so without them only the local page is built; a
            // missing root path stays null and is passed on as null.
            hasSdCard = getIntent().getBooleanExtra("is_have_sdcard", false);
            sdCardClicked = getIntent().getBooleanExtra("is_sdcard_click", false);
            rootPath = getIntent().getStringExtra("phone_root_path");

            // Drops the final character, e.g. "/storage/" becomes "/storage", so the value matches
            // the page paths it is compared with in onBackPressed.
            if (!TextUtils.isEmpty(rootPath)) {
                rootPath = rootPath.substring(0, rootPath.length() - 1);
            }
            sdCardPath = getIntent().getStringExtra("phone_sdcard_path");
            if (!TextUtils.isEmpty(sdCardPath)) {
                sdCardPath = sdCardPath.substring(0, sdCardPath.length() - 1);
            }
        }
        // Registered only on this full path; onDestroy unregisters only when skipUi is false,
        // which keeps the two calls paired.
        EventBus.getDefault().register(this);
        titleLayout = findViewById(R.id.app_searchbar_title_layout);
        searchButton = findViewById(R.id.iv_search);
        // The starting icon matches what updateTitleBar shows for list mode with nothing selected.
        searchButton.setImageResource(R.drawable.pic_grid_black);
        searchButton.setOnClickListener(this);
        sortButton = findViewById(R.id.iv_sort);
        sortButton.setOnClickListener(this);
        statusBarView = findViewById(R.id.status_bar);

        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.eu);

        // Same view id as backButton, so both fields hold one view and the listener is simply set
        // twice.
        backArea = findViewById(R.id.iv_back);
        backArea.setOnClickListener(this);

        viewPager = findViewById(R.id.activity_filemanager_vp);
        tabLayout = findViewById(R.id.activity_filemanager_tablayout);

        backButton.setOnClickListener(this);

        localFragment = LocalFileFragment.newInstance(rootPath);
        if (hasSdCard) {
            sdCardFragment = InternalStorageFragment.newInstance(sdCardPath);
        }
        fragments = new ArrayList<>();
        fragments.add(localFragment);
        // The adapter pairs fragments and titles by index, so both lists must stay in the same
        // order and have the same length.
        if (sdCardFragment != null) fragments.add(sdCardFragment);
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.internal_storage));
        if (sdCardFragment != null) tabTitles.add(getString(R.string.sd_card));
        pagerAdapter = new FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        // With one page this yields 0, which ViewPager raises to its minimum of 1; with two pages
        // it keeps the SD page alive while the local page is shown.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // A single page needs no tab strip.
        if (sdCardFragment == null) {
            tabLayout.setVisibility(View.GONE);
        }

        // The sdCardClicked flag is ignored without a card, because page 1 would not exist.
        if (sdCardClicked && hasSdCard) {
            viewPager.setCurrentItem(1);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            // Each page keeps its own selection count and view mode, so switching tabs redraws the
            // title bar from the newly shown page rather than from the last event.
            @Override public void onPageSelected(int position) {
                if (position == 0) {
                    updateTitleBar(localFragment.selectedCount, localFragment.isGridMode);
                }
                if (position == 1) {
                    updateTitleBar(sdCardFragment.selectedCount, sdCardFragment.isGridMode);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });

        // On KitKat and later the window draws under a translucent status bar, and the
        // statusBarView spacer is given the status bar's height so the title bar is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.translucent));
            }
            int statusBarHeight = DensityUtils.getStatusBarHeight(this);

            // The cast requires statusBarView's parent in the layout to be a LinearLayout; any
            // other parent throws ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView
                    .getLayoutParams();
            params.height = statusBarHeight;
            statusBarView.setLayoutParams(params);
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus's default thread mode runs this on the posting thread, so events must be posted
     * from the main thread because the method updates views.
     */
    @Subscribe public void onSelectionChanged(FileSelectionEvent event) {
        updateTitleBar(event.selectedCount, event.isGridMode);
    }

    /**
     * Above zero, the bar turns blue with the count highlighted, and the two right buttons become
     * delete and select-all. At zero, it returns to browse styling with the view toggle and sort
     * buttons. isGridMode is the page's view mode: true shows pic_linear_black, false shows
     * pic_grid_black.
     */
    private void updateTitleBar(int selectedCount, boolean isGridMode) {
        this.selectedCount = selectedCount;
        if (selectedCount > 0) {
            titleView.setTextColor(getResources().getColor(R.color.white));
            // The count is wrapped in a font tag before it is formatted into the string resource,
            // so Html.fromHtml colours only the number. For example, 3 becomes "<font
            // color='#FFE900'>3</font>".
            String select = "<font color='#FFE900'>" + selectedCount + "</font>";
            String titleText =
                    String.format(Locale.US, getString(R.string.dp_rubbish_select_count), select);
            titleView.setText(Html.fromHtml(titleText));
            titleLayout.setBackgroundColor(getResources().getColor(R.color.security_main_blue));
            tintStatusBar(R.color.security_main_blue);
            backButton.setImageResource(R.drawable.ic_elite_back_white);
            searchButton.setImageResource(R.drawable.pic_item_rubbish);
            sortButton.setImageResource(R.drawable.pic_rubbish_selectall);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.black));
            titleView.setText(R.string.eu);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.color_main_bg_blue));
            tintStatusBar(R.color.color_main_status_color);
            backButton.setImageResource(R.drawable.ic_elite_back);
            // With nothing selected, the toggle button shows the icon of the other view mode: grid
            // mode shows the linear icon and list mode shows the grid icon.
            if (isGridMode) {
                searchButton.setImageResource(R.drawable.pic_linear_black);
            } else {
                searchButton.setImageResource(R.drawable.pic_grid_black);
            }
            sortButton.setImageResource(R.drawable.ic_sort_black);
        }
    }

    private void tintStatusBar(int color) {
        // Below Lollipop the spacer keeps its layout colour, because the window is only
        // translucent there.
        if (statusBarView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        statusBarView.setBackgroundColor(getResources().getColor(color));
    }

    @Override public void onClick(View v) {
        // The ids differ, so at most one of these independent ifs matches a click.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.iv_search) {
            // The same button deletes while files are selected and toggles the list/grid view
            // otherwise, matching the icons set by updateTitleBar.
            if (selectedCount > 0) {
                FileActionEvent fileActionEvent = new FileActionEvent();
                // 确认删除
                if (viewPager.getCurrentItem() == 0) {
                    fileActionEvent.action = 6;
                    fileActionEvent.storageType = 3;
                    EventBus.getDefault().post(fileActionEvent);
                } else {
                    fileActionEvent.action = 6;
                    fileActionEvent.storageType = 4;
                    EventBus.getDefault().post(fileActionEvent);
                }
            } else {
                FileActionEvent fileActionEvent = new FileActionEvent();
                // 切换 ListView 和 GridView
                if (viewPager.getCurrentItem() == 0) {
                    fileActionEvent.action = 5;
                    fileActionEvent.storageType = 3;
                    EventBus.getDefault().post(fileActionEvent);
                } else {
                    fileActionEvent.action = 5;
                    fileActionEvent.storageType = 4;
                    EventBus.getDefault().post(fileActionEvent);
                }
            }
        }
        if (v.getId() == R.id.iv_sort) {
            // While files are selected, this button opens the select-all popup instead of the sort
            // menu.
            if (selectedCount > 0) {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        // This counts the children of the first item in the page's list, which
                        // must be a FileGroup; an empty list or another item type throws here.
                        // With zero children, no popup opens.
                        int visibleLeafsCountForLocal =
                                ((FileGroup) localFragment.fileListView.getRecyclerView()
                                        .getItemList()
                                        .get(0)).getChildrenList().size();
                        if (visibleLeafsCountForLocal > 0) {
                            // Location 1 marks the local page; case 1 passes 2 for the SD page.
                            showSelectPopup(visibleLeafsCountForLocal, 1);
                        }
                        break;
                    case 1:
                        int visibleLeafsCountForSdCard =
                                ((FileGroup) sdCardFragment.recyclerView.getRecyclerView()
                                        .getItemList()
                                        .get(0)).getChildrenList().size();
                        if (visibleLeafsCountForSdCard > 0) {
                            showSelectPopup(visibleLeafsCountForSdCard, 2);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Nothing is selected here, so the button opens the sort menu.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        sortMode = localFragment.sortMode;
                        break;
                    case 1:
                        sortMode = sdCardFragment.sortMode;
                        break;
                    default:
                        break;
                }
                // The popup and its listener are built only once. Each callback reads the current
                // page at click time, so the reused popup always sorts the page being shown. Sort
                // mode codes sent: 0 newest, 1 largest, 2 name, 4 oldest.
                if (sortPopup == null) {
                    View view = LayoutInflater.from(this).inflate(R.layout.popup_layout_sort, null);
                    float popMarginRight = getResources().getDimension(R.dimen.qb_px_120);
                    float width = getResources().getDimension(R.dimen.qb_px_140);
                    sortPopup = new SortPopupWindow(view);
                    sortPopup.sortListener = new SortPopupWindow.SortListener() {
                        @Override public void onSortByDateDesc() {
                            sortMode = 0;
                            FileActionEvent fileActionEvent = new FileActionEvent();
                            if (viewPager.getCurrentItem() == 0) {
                                fileActionEvent.action = 7;
                                fileActionEvent.sortMode = sortMode;
                                fileActionEvent.storageType = 3;
                                EventBus.getDefault().post(fileActionEvent);
                                PopupUtils.dismiss(sortPopup);
                            } else {
                                fileActionEvent.action = 7;
                                fileActionEvent.sortMode = sortMode;
                                fileActionEvent.storageType = 4;
                                EventBus.getDefault().post(fileActionEvent);
                                PopupUtils.dismiss(sortPopup);
                            }
                        }

                        @Override public void onSortByDateAsc() {
                            sortMode = 4;
                            FileActionEvent fileActionEvent = new FileActionEvent();
                            if (viewPager.getCurrentItem() == 0) {
                                fileActionEvent.action = 7;
                                fileActionEvent.sortMode = sortMode;
                                fileActionEvent.storageType = 3;
                                EventBus.getDefault().post(fileActionEvent);
                                PopupUtils.dismiss(sortPopup);
                            } else {
                                fileActionEvent.action = 7;
                                fileActionEvent.sortMode = sortMode;
                                fileActionEvent.storageType = 4;
                                EventBus.getDefault().post(fileActionEvent);
                                PopupUtils.dismiss(sortPopup);
                            }
                        }

                        @Override public void onSortBySize() {
                            sortMode = 1;
                            FileActionEvent fileActionEvent = new FileActionEvent();
                            if (viewPager.getCurrentItem() == 0) {
                                fileActionEvent.action = 7;
                                fileActionEvent.sortMode = sortMode;
                                fileActionEvent.storageType = 3;
                                EventBus.getDefault().post(fileActionEvent);
                                PopupUtils.dismiss(sortPopup);
                            } else {
                                fileActionEvent.action = 7;
                                fileActionEvent.sortMode = sortMode;
                                fileActionEvent.storageType = 4;
                                EventBus.getDefault().post(fileActionEvent);
                                PopupUtils.dismiss(sortPopup);
                            }
                        }

                        @Override public void onSortByName() {
                            sortMode = 2;
                            FileActionEvent fileActionEvent = new FileActionEvent();
                            if (viewPager.getCurrentItem() == 0) {
                                fileActionEvent.action = 7;
                                fileActionEvent.sortMode = sortMode;
                                fileActionEvent.storageType = 3;
                                EventBus.getDefault().post(fileActionEvent);
                                PopupUtils.dismiss(sortPopup);
                            } else {
                                fileActionEvent.action = 7;
                                fileActionEvent.sortMode = sortMode;
                                fileActionEvent.storageType = 4;
                                EventBus.getDefault().post(fileActionEvent);
                                PopupUtils.dismiss(sortPopup);
                            }
                        }
                    };
                }
                // sortPopup is always non-null at this point. The drop-down opens under
                // sortButton, shifted left by qb_px_82 and up by qb_px_6.
                if (sortPopup != null) {
                    sortPopup.setSortEnabled(true, true, true);
                    sortPopup.setSelectedSort(sortMode);
                    PopupUtils.showAsDropDown(sortPopup, sortButton,
                            -(int) (getResources().getDimension(R.dimen.qb_px_82)),
                            -(int) (getResources().getDimension(R.dimen.qb_px_6)));
                }
            }
        }
    }

    /**
     * Opens the select-all popup under sortButton. visibleLeafsCount is the entry count of the
     * page's first group, and fileLocation 1 or 2 picks storageType 3 or 4 for the posted event.
     */
    private void showSelectPopup(int visibleLeafsCount, int fileLocation) {
        // the listener is created once, so it reads the location of the latest call
        selectPopupLocation = fileLocation;
        if (selectPopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_layout_select, null);
            float popMarginRight = getResources().getDimension(R.dimen.qb_px_130);
            float width = getResources().getDimension(R.dimen.qb_px_45);
            selectPopup = new SelectPopupWindow(view);
            selectPopup.selectListener = new SelectPopupWindow.SelectListener() {
                @Override public void onSelectAll() {
                    FileActionEvent fileActionEvent = new FileActionEvent();
                    if (selectPopupLocation == 1) {
                        fileActionEvent.storageType = 3;
                    } else {
                        fileActionEvent.storageType = 4;
                    }
                    // Action 8 asks the page to select everything; the deselect callback below
                    // sends 9 instead.
                    fileActionEvent.action = 8;

                    EventBus.getDefault().post(fileActionEvent);
                    PopupUtils.dismiss(selectPopup);
                }

                @Override public void onDeselectAll() {
                    FileActionEvent fileActionEvent = new FileActionEvent();
                    if (selectPopupLocation == 1) {
                        fileActionEvent.storageType = 3;
                    } else {
                        fileActionEvent.storageType = 4;
                    }
                    fileActionEvent.action = 9;

                    EventBus.getDefault().post(fileActionEvent);
                    PopupUtils.dismiss(selectPopup);
                }
            };
        }
        if (selectPopup != null) {
            // Select-all shows checked only when every visible entry is selected: 5 selected of 5
            // checks it, while 4 of 5 leaves it unchecked.
            if (visibleLeafsCount != selectedCount) {
                selectPopup.setSelectAllChecked(false);
            } else {
                selectPopup.setSelectAllChecked(true);
            }
            // Unlike the sort menu, this popup is not shifted sideways, only up by qb_px_6.
            PopupUtils.showAsDropDown(selectPopup, sortButton, 0,
                    -(int) (getResources().getDimension(R.dimen.qb_px_6)));
        }
    }

    @Override protected void onDestroy() {
        // On the early-return path the bus registration never happened, so the unregister is
        // skipped.
        if (skipUi) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back first clears an active selection by posting action 2. Otherwise it finishes when the
     * root path is empty or already current. In all other cases it posts action 1 carrying the
     * root path, which the pages do not read: they go up one folder, until the root is shown.
     * When onCreate returned early there are no pages, and back closes the screen.
     */
    @Override public void onBackPressed() {
        if (skipUi) {
            super.onBackPressed();
            return;
        }
        // On each page an active selection is cleared first; only when nothing is selected does
        // back move up a folder or finish.
        if (viewPager.getCurrentItem() == 0) {
            if (localFragment.selectedCount != 0) {
                FileActionEvent event = new FileActionEvent();
                event.action = 2;
                event.storageType = 3;
                EventBus.getDefault().post(event);
            } else if (TextUtils.isEmpty(
                    rootPath)) {
                finish();
            } else if (rootPath.equals(
                    localFragment.currentPath.isEmpty() ? "" : localFragment.currentPath)) {
                finish();
            } else {
                FileActionEvent event = new FileActionEvent();
                event.action = 1;
                event.storageType = 3;
                event.path = rootPath;
                EventBus.getDefault().post(event);
            }
        }
        // Page 1 exists only when a card was reported, so sdCardFragment is non-null here.
        if (viewPager.getCurrentItem() == 1) {
            if (sdCardFragment.selectedCount != 0) {
                FileActionEvent event = new FileActionEvent();
                event.action = 2;
                event.storageType = 4;
                EventBus.getDefault().post(event);
            } else {
                if (TextUtils.isEmpty(sdCardPath)
                        || sdCardPath.equals(sdCardFragment.rootPath.isEmpty() ? "" : sdCardFragment.rootPath)) {
                    finish();
                } else {
                    // 如果不是 SDCard的路径的根目录  回退到 SDCard 的根目录
                    FileActionEvent event = new FileActionEvent();
                    event.action = 1;
                    event.storageType = 4;
                    event.path = sdCardPath;
                    EventBus.getDefault().post(event);
                }
            }
        }
    }
}
