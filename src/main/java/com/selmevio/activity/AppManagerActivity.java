/*
 * Hosts a three-tab app manager: tab 0 lists apps to uninstall, tab 1 lists apps whose data can be
 * reset, and tab 2 lists junk APK files. All tabs share one title bar with search and sort
 * buttons. onCreate first passes an ActivityGuard check and a core status check, then builds the
 * pager. It shows a UsageGuideDialog when storage permission is missing, or when usage access is
 * missing on the first visit. Tab switches and "finish_*_list" broadcasts copy the visible
 * fragment's groups into this activity's fields and give their flattened children to the search
 * bar. Sort choices go out as package-scoped broadcasts, and permission flows end by reopening the
 * page through start.
 */
package com.selmevio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.PopupUtils;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.selmevio.adapter.FragmentTitlePagerAdapter;
import com.selmevio.apkclean.AppApkFragment;
import com.selmevio.apkclean.AppResetFragment;
import com.selmevio.apkclean.UninstallFragment;
import com.selmevio.apps.AppGroup;
import com.selmevio.appsize.UninstallChild;
import com.selmevio.appsize.UninstallGroup;
import com.selmevio.appsize.UsageGuideDialog;
import com.selmevio.view.SearchBarLayout;
import com.selmevio.view.SortPopupWindow;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.global.utils.PrefUtil;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.plus.process.ProcessBaseAppCompatActivity;
import com.albeno.security.pro.selmevio.R;
import com.albeno.security.pro.guide.Guide;
import com.albeno.security.pro.guide.GuideLauncher;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.k.permission.PermissionChecker;
import com.k.permission.PermissionGrantListener;
import com.k.permission.PermissionHelper;
import com.k.permission.PermissionItem;
import com.k.permission.PermissionRequest;
import com.k.permission.PermissionRequestListener;
import com.ui.lib.customview.CustomToast;
import com.ui.lib.permission.PermissionConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppManagerActivity extends ProcessBaseAppCompatActivity implements
        View.OnClickListener {
    /**
     * Tab index taken when the sort button is pressed. sendSortBroadcast reads this field rather
     * than the pager, so the broadcast targets the tab the popup was opened for.
     */
    int currentTab;
    /**
     * Built on the first sort click and reused afterwards, so its listener is created only once.
     */
    SortPopupWindow sortPopup;
    /**
     * 是否被ActivityGuard屏蔽
     */
    private boolean bypassedInit;
    /**
     * Overlay guide shown over the settings pages. It is dismissed in onResume and onDestroy, and
     * before a new one is opened, so at most one is held here.
     */
    protected Guide guide;
    /**
     * 是否请求删除Apk文件
     */
    public boolean deleteApkRequested;
    /**
     * 垃圾Apk列表
     */
    public List<ListGroupItemForRubbish> junkGroups;
    /**
     * 卸载列表
     */
    public List<UninstallGroup> uninstallItems;
    /**
     * 数据清理列表
     */
    public List<AppGroup> resetItems;
    /**
     * viewpager的页面
     */
    private List<Fragment> fragments;
    /**
     * viewpager的标题
     */
    private List<String> tabTitles;
    private FragmentTitlePagerAdapter pagerAdapter;
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 返回按钮
     */
    private ImageView backIcon;
    /**
     * 搜索按钮
     */
    private ImageView searchIcon;
    /**
     * 排序按钮
     */
    private ImageView sortIcon;
    /**
     * Coloured by showSelectedCount and passed to the search bar through setViews in onCreate.
     */
    private View titleBar;
    /**
     * 顶部搜索框
     */
    SearchBarLayout searchBar;
    /**
     * 卸载页
     */
    UninstallFragment uninstallFragment;
    /**
     * 数据清理页
     */
    AppResetFragment resetFragment;
    /**
     * 垃圾清理页
     */
    AppApkFragment apkFragment;
    /**
     * 顶部状态栏
     */
    private View statusBarView;
    /**
     * 顶部返回按钮
     */
    private View backButton = null;
    /**
     * 未授权tip
     */
    UsageGuideDialog guideDialog;
    /**
     * 当前排序方式
     */
    int sortType = 0;
    /**
     * Registered once in onCreate for the three "finish_*_list" actions and unregistered in
     * onDestroy. It refreshes the search data only for the tab currently on screen.
     */
    private BroadcastReceiver listRefreshReceiver;
    /**
     * Counts onStoragePermissionGranted callbacks. The page reopens when this count equals the
     * size of the requested list, which holds one item.
     */
    int storagePermissionCount;
    /**
     * Start AppManagerActivity
     *
     * @param activity activity
     */
    public static void start(Activity activity) {
        // Copying the caller's extras keeps flags such as "intent_key_delete_apk" when the page
        // restarts itself through this method.
        Intent intent = new Intent(activity, AppManagerActivity.class);
        if (activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        // CLEAR_TOP removes activities stacked above an existing instance in the task. Every
        // permission path here relaunches through this method so the page starts over from
        // onCreate's checks.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a settings page closes any guide overlay that was opened for it.
        if (this.guide != null) {
            this.guide.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 加入页面拦截
        boolean componentEnabled = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        // 拦截检查
        if (!ActivityGuard.canCreate(componentEnabled, getClass().getName())) {
            bypassedInit = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        // 拦截页被屏蔽
        if (!ActivityGuard.canShow(componentEnabled, getClass().getName())) {
            bypassedInit = true;
            super.onCreate(savedInstanceState);
            return;
        }
        // A nonzero core status ends the page right after the required super call, with the same
        // bypass flag set.
        if (FantasyCore.getStatus() != 0) {
            bypassedInit = true;
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        // 状态栏
        statusBarView = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.app_searchbar_title_layout);
        searchIcon = findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);
        sortIcon = findViewById(R.id.iv_sort);
        sortIcon.setVisibility(View.VISIBLE);
        sortIcon.setOnClickListener(this);
        backIcon = findViewById(R.id.iv_back);
        searchBar = findViewById(R.id.app_uninstall_search_layout);
        // 设置搜索必要参数和逻辑
        searchBar.setViews(titleBar);
        searchBar.setEditSearchHint(getResources().getString(R.string.applock_search_edit_text_hint));
        // 标题
        titleText = findViewById(R.id.tv_title);
        titleText.setText(R.string.string_app_manager);
        // 返回按钮
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        // ViewPager
        viewPager = findViewById(R.id.activity_appmanager_vp);
        // TabLayout
        tabLayout = findViewById(R.id.activity_appmanager_tablayout);
        // The order added here fixes the tab indices used everywhere else: 0 is uninstall, 1 is
        // reset and 2 is junk APK. onPageSelected, onClick, the refresh receiver and
        // sendSortBroadcast all depend on it.
        uninstallFragment = UninstallFragment.newInstance();
        resetFragment = AppResetFragment.newInstance();
        apkFragment = AppApkFragment.newInstance();
        // 为viewpager附着adapter
        fragments = new ArrayList<Fragment>();
        fragments.add(uninstallFragment);
        fragments.add(resetFragment);
        fragments.add(apkFragment);
        tabTitles = new ArrayList<String>();
        tabTitles.add(getString(R.string.string_app_uninstall));
        tabTitles.add(getString(R.string.string_app_reset));
        tabTitles.add(getString(R.string.junk_apk));
        pagerAdapter = new FragmentTitlePagerAdapter(getSupportFragmentManager(),
                fragments, tabTitles);
        // With three pages the limit is 2, so every fragment stays attached. Their groups and
        // recyclerView fields therefore remain available to the search callbacks whatever tab is
        // shown.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The search bar is configured for a single tab at a time, so any open search is
                // closed before the reload below retargets it.
                searchBar.showSearch(false);
                switch (position) {
                    case 0://卸载
                        reloadUninstallList();
                        break;
                    case 1://数据清理
                        // This shows the usage-access prompt at most once, and only if the startup
                        // prompt was skipped because deleteApkRequested was set. isFirstEnter
                        // returns true once the flag is stored as 1, so the negation means the
                        // prompt has not been shown yet; markFirstEnter below records that it has.
                        if (deleteApkRequested && !com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext()) && !isFirstEnter(getApplicationContext())) {
                            // 显示未获得权限提示
                            if (guideDialog == null) {
                                // The dialog is built only when the field is null. If a storage
                                // dialog already exists, that instance is shown again with its own
                                // texts and listeners.
                                guideDialog = new UsageGuideDialog(AppManagerActivity.this);
                                guideDialog.pending = true;
                                guideDialog.titleText.setText(guideDialog.context.getResources().getString(R.string.d16));
                                // All three detail rows are hidden, so this variant shows only its
                                // title.
                                guideDialog.findViewById(R.id.usage_guide_dialog_ll1).setVisibility(View.GONE);
                                guideDialog.findViewById(R.id.usage_guide_dialog_ll2).setVisibility(View.GONE);
                                guideDialog.findViewById(R.id.usage_guide_dialog_ll3).setVisibility(View.GONE);
                                // Returning true consumes the back key, so the dialog is only
                                // dismissed and the activity stays open.
                                guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog,
                                                         int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            if (guideDialog != null) {
                                                DialogUtils.dismiss(guideDialog);
                                            }
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                });
                                guideDialog.listener = new UsageGuideDialog.UsageDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // This waits for the usage-access broadcast and opens the
                                        // settings guide; see startUsageReceiver.
                                        startUsageReceiver();
                                    }

                                    @Override
                                    public void onClose() {
                                        DialogUtils.dismiss(guideDialog);
                                    }
                                };
                            }
                            DialogUtils.show(guideDialog);
                            markFirstEnter(getApplicationContext());
                        }
                        // Reloading runs whether or not the prompt was shown, so the search data
                        // always follows the newly selected tab.
                        reloadResetList();
                        break;
                    case 2://应用垃圾
                        reloadJunkList();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The flag is read before the permission branches and before setCurrentItem(2). The page
        // listener above is already attached, so that jump also fires onPageSelected(2) and
        // reloads the junk search data if the fragment has its list.
        deleteApkRequested = getIntent().getBooleanExtra(
                "intent_key_delete_apk", false);

        // 首先检查存储权限
        if (!PermissionChecker.hasPermissions(this, PermissionConstants.STORAGE)) {
            if (guideDialog == null) {
                guideDialog = new UsageGuideDialog(AppManagerActivity.this);
                guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (guideDialog != null) {
                                if (guideDialog.pending) {
                                    DialogUtils.dismiss(guideDialog);
                                    // A pending dialog reopens the page instead of leaving it, so
                                    // onCreate runs its checks again.
                                    start(AppManagerActivity.this);
                                } else {
                                    DialogUtils.dismiss(guideDialog);
                                    finish();
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                guideDialog.listener = new UsageGuideDialog.UsageDialogListener() {
                    @Override
                    public void onConfirm() {
                        if (guideDialog.pending) {
                            startUsageReceiver();
                        } else {
                            requestStoragePermission();
                        }
                    }

                    @Override
                    public void onClose() {
                        if (guideDialog.pending) {
                            DialogUtils.dismiss(guideDialog);
                            start(AppManagerActivity.this);
                        } else {
                            DialogUtils.dismiss(guideDialog);
                            finish();
                        }
                    }
                };
            }
            DialogUtils.show(guideDialog);
            // Writing the same key that markFirstEnter writes also stops the usage prompt from
            // appearing later on tab 1.
            PrefUtil.putInt(getApplicationContext(),
                    "sp_is_first_enter_app_manager", 1);
        } else {
            // With storage granted, the startup usage prompt is used only when the page was not
            // opened for APK deletion. That other case is handled the first time tab 1 is
            // selected.
            if (!deleteApkRequested && !com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext()) && !isFirstEnter(getApplicationContext())) {
                // 显示未获得权限提示
                if (guideDialog == null) {
                    // This variant keeps the first two detail rows with its own texts and hides
                    // only the third.
                    guideDialog = new UsageGuideDialog(AppManagerActivity.this);
                    guideDialog.pending = true;
                    guideDialog.titleText.setText(guideDialog.context.getResources().getString(R.string.access_usage_unused_allow));
                    guideDialog.firstText.setText(guideDialog.context.getResources().getString(R.string.last_usedtime_dialog));
                    guideDialog.secondText.setText(guideDialog.context.getResources().getString(R.string.date_and_cache_size_dialog));
                    guideDialog.findViewById(R.id.usage_guide_dialog_ll3).setVisibility(View.GONE);
                    guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (guideDialog != null) {
                                    DialogUtils.dismiss(guideDialog);
                                }
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    guideDialog.listener = new UsageGuideDialog.UsageDialogListener() {
                        @Override
                        public void onConfirm() {
                            startUsageReceiver();
                        }

                        @Override
                        public void onClose() {
                            DialogUtils.dismiss(guideDialog);
                        }
                    };
                }
                DialogUtils.show(guideDialog);
                PrefUtil.putInt(getApplicationContext(),
                        "sp_is_first_enter_app_manager", 1);
            }
        }

        // The count check makes sure index 2 exists before the pager jumps to the junk tab.
        if (deleteApkRequested && viewPager != null
                && viewPager.getAdapter() != null
                && viewPager.getAdapter().getCount() > 2) {
            viewPager.setCurrentItem(2);
        }

        // 支持4.4以上透明状态栏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置状态栏为透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 由窗口绘制系统栏背景
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.translucent));
            }
            // The placeholder view gets the real status bar height, so the content begins below
            // the translucent bar. The cast requires the view's parent to be a LinearLayout, or it
            // throws ClassCastException.
            int statusBarHeight = DensityUtils.getStatusBarHeight(this);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setVisibility(View.VISIBLE);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_uninstall_list");
        filter.addAction("finish_reset_list");
        filter.addAction("finish_apk_list");
        // The null check keeps one receiver instance. Exceptions from registration are swallowed,
        // and onDestroy's unregister also tolerates failure.
        if (listRefreshReceiver == null) {
            listRefreshReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Each action reloads only when its tab is showing. Hidden tabs pick up their
                    // lists later through onPageSelected.
                    int currentItem = viewPager.getCurrentItem();
                    if ("finish_uninstall_list"
                            .equals(action)
                            && currentItem == 0) {
                        reloadUninstallList();
                    }
                    if ("finish_reset_list"
                            .equals(action) && currentItem == 1) {
                        reloadResetList();
                    }
                    if ("finish_apk_list".equals(action) && currentItem == 2) {
                        reloadJunkList();
                    }
                }
            };
            try {
                registerReceiver(this.listRefreshReceiver, filter);
            } catch (Exception ignored) {
            }
        }
        // Usage access is granted on the system page; its app-ops change is what sends the
        // usagestats_activate broadcast that this page and its tabs wait for.
        usageWatcher = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                // An op change that leaves access denied sends nothing. setPackage keeps the
                // activation broadcast inside this app, where UsageStatsBroadcastReceiver and the
                // tabs receive it.
                if (com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext())) {
                    sendBroadcast(new Intent("usagestats_activate").setPackage(getPackageName()));
                }
            }
        };
        ((AppOpsManager) getSystemService(APP_OPS_SERVICE)).startWatchingMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, getPackageName(), usageWatcher);
    }

    @Override
    protected void onDestroy() {
        // A bypassed onCreate returned before any receiver, watcher or dialog was created, so only
        // the super call is made.
        if (bypassedInit) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        if (this.guide != null) {
            this.guide.dismiss();
        }
        if (listRefreshReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example after a failed registration, so the error is ignored.
            try {
                unregisterReceiver(listRefreshReceiver);
            } catch (Exception e) {
            }
        }
        // This releases any storage-permission watch started in requestStoragePermission.
        PermissionHelper.PermissionHelperInstance.getInstance().release();
        ((AppOpsManager) getSystemService(APP_OPS_SERVICE)).stopWatchingMode(usageWatcher);
        if (usageStatsReceiver != null) {
            try {
                unregisterReceiver(usageStatsReceiver);
                // Clearing the field stops a second destroy path from unregistering the same
                // receiver again.
                usageStatsReceiver = null;
            } catch (Exception e) {
            }
        }
        if (handler != null) {
            // Passing null removes every queued message and posted runnable. The delayed guide
            // opening, the restart messages and the 200 ms permissions-guide runnable then cannot
            // run after the page is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the window's soft input mode equals STATE_VISIBLE, back goes straight to the
            // base class without checking the search bar.
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                return super.onKeyDown(keyCode, event);
            } else {
                // An open search consumes back: it is closed and super.onKeyDown is skipped, so
                // the page stays.
                if (searchBar.isSearchShowing()) {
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
    public void onClick(View v) {
        // There is no return here; the remaining checks compare other ids and do not match.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.iv_sort) {
            // The tab and that fragment's current sortType are snapshotted. The popup then
            // highlights the fragment's own order, and the value is logged as a string such as
            // "2".
            currentTab = viewPager.getCurrentItem();
            switch (currentTab) {
                case 0:
                    sortType = uninstallFragment.sortType;//获取卸载tab排序方式
                    StatsReporter.logEvent("Unused Apps",
                            "Rank", null, sortType + "", null);
                    break;
                case 1:
                    sortType = resetFragment.sortType;//获取数据清除tab排序方式
                    StatsReporter.logEvent("App Reset",
                            "Rank", null, sortType + "", null);
                    break;
                case 2:
                    sortType = apkFragment.sortType;//获取垃圾清理tab排序方式
                    StatsReporter.logEvent("APK Clean",
                            "Rank", null, sortType + "", null);
                    break;
            }
            if (sortPopup == null) {
                View popupView = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.popup_layout_sort, null);

                AppManagerActivity.this.getResources().getDimension(R.dimen.qb_px_120);
                AppManagerActivity.this.getResources().getDimension(R.dimen.qb_px_140);
                sortPopup = new SortPopupWindow(popupView);
                // Sort codes set here are 0 for date descending, 4 for the option the code labels
                // most recently used, 1 for size and 2 for name. Each choice broadcasts to the
                // snapshotted tab and then closes the popup.
                sortPopup.sortListener = new SortPopupWindow.SortListener() {

                    @Override
                    public void onSortByDateDesc() {
                        sortType = 0;
                        sendSortBroadcast();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public void onSortByDateAsc() {//按最近使用排序
                        sortType = 4;
                        sendSortBroadcast();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public void onSortBySize() {//按大小排序广播
                        sortType = 1;
                        sendSortBroadcast();
                        PopupUtils.dismiss(sortPopup);
                    }

                    @Override
                    public void onSortByName() {//按名称排序广播
                        sortType = 2;
                        sendSortBroadcast();
                        PopupUtils.dismiss(sortPopup);
                    }
                };
            }
            if (sortPopup != null) {
                // Every opening starts from all three enabled, so a restriction set for one tab
                // does not carry over when the popup opens on another tab.
                sortPopup.setSortEnabled(true, true, true);
                // Without usage access, the reset tab disables the third option.
                if (currentTab == 1 && !com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext())) {//未授权时最近使用排序不可用
                    sortPopup.setSortEnabled(true, true, false);
                }
                if (currentTab == 2) {//垃圾清理页只保留部分排序
                    sortPopup.setSortEnabled(false, false, true);
                }
                // Highlights the code copied from the active fragment, for example 1 when that tab
                // is sorted by size.
                sortPopup.setSelectedSort(sortType);
                // The negative offsets shift the popup left and up relative to the sort icon.
                PopupUtils.showAsDropDown(sortPopup, sortIcon, -(int) getResources().getDimension(R.dimen.qb_px_82), -(int) getResources().getDimension(R.dimen.qb_px_6));
            }
            return;
        }
        if (v.getId() == R.id.iv_search) {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    StatsReporter.logEvent("Unused Apps",
                            "Search", null);
                    break;
                case 1:
                    StatsReporter.logEvent("App Reset",
                            "Search", null);
                    break;
                case 2:
                    StatsReporter.logEvent("APK Clean",
                            "Search", null);
                    break;
            }
            // The search bar keeps whatever type and callback the last successful reload gave it.
            // A tab whose list was empty or null did not reconfigure it.
            if (searchBar != null) {
                searchBar.showSearch(true);
            }
        }
    }

    /**
     * 是否已进入过应用管理页
     *
     * @param context context
     * @return boolean
     */
    public static boolean isFirstEnter(Context context) {
        // A key that was never written reads as 0, so this is false on a first visit and true once
        // onCreate or markFirstEnter has stored 1.
        return PrefUtil.getInt(context,
                "sp_is_first_enter_app_manager", 0) == 1;
    }

    /**
     * 标记已进入过应用管理页
     *
     * @param context context
     */
    public static void markFirstEnter(Context context) {
        PrefUtil.putInt(context,
                "sp_is_first_enter_app_manager", 1);
    }

    public final void showSelectedCount(int selectedCount) {
        // A positive count switches to the selection look. For example, 3 becomes "<font
        // color='#FFE900'>3</font>", is inserted into the count string and rendered by
        // Html.fromHtml. Zero or a negative count restores the plain title and default colours.
        if (selectedCount > 0) {
            titleText.setTextColor(getResources().getColor(R.color.white));
            String coloredNumber = "<font color='#FFE900'>" + selectedCount + "</font>";
            String stringFormat = String.format(Locale.US, getString(R.string.dp_rubbish_select_count), coloredNumber);
            titleText.setText(Html.fromHtml(stringFormat));
            titleBar.setBackgroundColor(getResources().getColor(R.color.security_main_blue));
            setStatusBarBackground(R.color.security_main_blue);
            backIcon.setImageResource(R.drawable.ic_elite_back_white);
            searchIcon.setImageResource(R.drawable.ic_search_white);
            sortIcon.setImageResource(R.drawable.ic_sort_white);
        } else {
            titleText.setTextColor(getResources().getColor(R.color.black));
            titleText.setText(R.string.string_app_manager);
            titleBar.setBackgroundColor(getResources().getColor(R.color.color_main_bg_blue));
            setStatusBarBackground(R.color.color_main_status_color);
            backIcon.setImageResource(R.drawable.ic_elite_back);
            searchIcon.setImageResource(R.drawable.ic_search_black);
            sortIcon.setImageResource(R.drawable.ic_sort_black);
        }
    }

    private void setStatusBarBackground(int colorResourceId) {
        // The placeholder is only tinted on Lollipop and later, and only once onCreate has found
        // it.
        if (statusBarView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setBackgroundColor(getResources().getColor(colorResourceId));
        }
    }

    /**
     * Created lazily by startUsageReceiver and unregistered and cleared in onDestroy.
     */
    private UsageStatsBroadcastReceiver usageStatsReceiver;
    /**
     * App-ops listener registered at the end of onCreate and removed in onDestroy.
     */
    private AppOpsManager.OnOpChangedListener usageWatcher;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Message
     * 1 replaces any guide with the usage-access guide, 2 reopens the page, and 3 shows a toast
     * and then reopens it.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (guide != null) {
                        guide.dismiss();
                    }
                    guide = GuideLauncher
                            .openUsageAccessGuide(AppManagerActivity.this);
                    break;
                case 2:
                    AppManagerActivity.start(AppManagerActivity.this);
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.c0s),
                            Toast.LENGTH_SHORT).show();
                    AppManagerActivity.start(AppManagerActivity.this);
                    break;
            }
        }
    };

    private void startUsageReceiver() {
        // With access already granted there is nothing to wait for, so neither the receiver nor
        // the guide is set up.
        if (com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext())) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("usagestats_activate");
        if (usageStatsReceiver == null) {
            usageStatsReceiver = new UsageStatsBroadcastReceiver();
        }
        try {
            registerReceiver(usageStatsReceiver, filter);
        } catch (Exception e) {
        }

        if (handler != null) {
            // The guide opens 100 ms later through message 1. onDestroy can still cancel it,
            // because it clears the handler.
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    class UsageStatsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The activation broadcast comes from the app-ops watcher in onCreate. Closing the
            // dialog and restarting lets onCreate run again with access in place.
            if ("usagestats_activate".equals(intent.getAction())) {
                DialogUtils.dismiss(guideDialog);
                AppManagerActivity.start(AppManagerActivity.this);
            }
        }
    }

    /**
     * 申请存储权限
     */
    private void requestStoragePermission() {
        // The request holds a single WRITE_EXTERNAL_STORAGE item marked as not required. Guide
        // display is on, and the title and message are empty.
        if (!PermissionChecker.hasPermissions(AppManagerActivity.this, PermissionConstants.STORAGE)) {
            final List<PermissionItem> list = new ArrayList<>();
            PermissionItem item = new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.string_storage));
            item.required = false;
            list.add(item);

            PermissionRequest.PermissionRequestBuilder builder = new PermissionRequest.PermissionRequestBuilder();
            builder.title = "";
            builder.message = "";
            builder.showGuide = true;
            builder.permissions = list;
            PermissionRequest request = builder.build();

            PermissionChecker.requestPermissions(AppManagerActivity.this, request, new PermissionRequestListener() {
                @Override
                public void onStoragePermissionGranted() {
                    storagePermissionCount++;
                    if (storagePermissionCount == list.size()) {
                        // The page reopens in both cases. A toast is shown first when usage access
                        // is still missing, and reopening then leads to the usage prompt path.
                        if (com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext())) {
                            // 已获得使用情况访问权限，重新打开本页
                            DialogUtils.dismiss(guideDialog);
                            start(AppManagerActivity.this);
                        } else {
                            // 尚未获得使用情况访问权限，提示后重新打开本页
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.c0s),
                                    Toast.LENGTH_SHORT).show();
                            start(AppManagerActivity.this);
                        }
                    }
                }

                @Override
                public void onStoragePermissionRequest() {
                    // 已被拒绝过时跳转到应用设置页
                    if (PrefUtil.getBoolean(getApplicationContext(), "sp_key_show_storage_setting_guide", false)) {
                        Intent intentSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI points the details screen at this app.
                        intentSetting.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intentSetting);

                        // The permissions guide opens 200 ms after the settings intent is
                        // launched, replacing any guide already shown.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (guide != null) {
                                    guide.dismiss();
                                }
                                guide = GuideLauncher.openPermissionsGuide(AppManagerActivity.this);
                            }
                        }, 200);

                        // The grant is routed through the handler as message 2 or 3, so the
                        // restart runs on the handler's thread. If the page is destroyed first,
                        // the message is dropped by onDestroy.
                        PermissionHelper.PermissionHelperInstance.getInstance().watch(getApplicationContext(),
                                PermissionConstants.STORAGE,
                                new PermissionGrantListener() {
                                    @Override
                                    public void onGranted() {
                                        if (com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext())) {
                                            if (handler != null) {
                                                handler.sendEmptyMessage(2);
                                            }
                                        } else {
                                            if (handler != null) {
                                                handler.sendEmptyMessage(3);
                                            }
                                        }
                                    }
                                }
                        );
                    } else {
                        // 记录下次跳转设置页
                        PrefUtil.putBoolean(getApplicationContext(), "sp_key_show_storage_setting_guide", true);
                    }
                }

                @Override
                public void onStorageSettingResult(boolean isGranted) {
                    if (isGranted) {
                        // Clearing the pref after a grant sends the next request back through the
                        // first-request branch above.
                        PrefUtil.putBoolean(getApplicationContext(), "sp_key_show_storage_setting_guide", false);

                        new CustomToast(getApplicationContext(), Toast.LENGTH_SHORT).show(R.string.usage_access_permission_fail_toast);
                    }
                }
            });
        }
    }

    /**
     * Search results are written straight into the reset fragment's recycler view, and cancel puts
     * back the full resetItems captured by reloadResetList.
     */
    SearchBarLayout.ResetSearchCallback resetSearchCallback = new SearchBarLayout.ResetSearchCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResult(List<AppGroup> result) {
            List list = new ArrayList<>();
            // A null result produces an empty list, so the view is cleared instead of keeping
            // stale rows.
            if(result != null){
                for(AppGroup ap : result){
                    list.add(ap);
                }
            }
            StickyHeaderRecyclerView recyclerView =
                    resetFragment.recyclerView;
            if (recyclerView != null) {
                recyclerView.setItemList(list);
            }
        }

        @Override
        public void onCancel() {
            StickyHeaderRecyclerView recyclerView =
                    resetFragment.recyclerView;
            if (recyclerView != null) {
                recyclerView.setItemList(resetItems);
            }
        }
    };
    /**
     * Uninstall search works on the groups captured by reloadUninstallList and restores them, with
     * group check states rebuilt, when the search is cancelled.
     */
    SearchBarLayout.UninstallSearchCallback uninstallSearchCallback = new SearchBarLayout.UninstallSearchCallback() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(List<UninstallGroup> result) {
            List list = new ArrayList<>();
            if(result != null){
                for(UninstallGroup ap : result){
                    // Each result group gets the fragment's groupListener, so rows in the filtered
                    // view behave like rows in the fragment.
                    ap.listener = uninstallFragment.groupListener;
                    list.add(ap);
                }
            }
            StickyHeaderRecyclerView recyclerView =
                    uninstallFragment.recyclerView;
            if (recyclerView != null) {
                recyclerView.setItemList(list);
            }
        }

        @Override
        public void onCancel() {
            StickyHeaderRecyclerView recyclerView =
                    uninstallFragment.recyclerView;
            if (recyclerView != null) {
                if (uninstallItems != null) {
                    // Child checks may have changed during the search, so each group's state is
                    // recomputed and its children are linked back to it. For example, 2 checked
                    // children out of 3 gives 103. A group with no children also gets 102, because
                    // 0 equals the size.
                    for (UninstallGroup group : uninstallItems) {
                        List<UninstallChild> children = group.getChildrenList();
                        //遍历子节点
                        int num = 0;
                        for (UninstallChild child : children) {
                            if (child.checkState == 102) {
                                num++;
                            }
                            child.group = group;
                        }
                        // 102全选，101未选，103部分选中
                        if (num == children.size()) {
                            group.checkState = 102;
                        } else if (num == 0) {
                            group.checkState = 101;
                        } else {
                            group.checkState = 103;
                        }
                    }
                }
                recyclerView.setItemList(uninstallItems);
            }
        }

    };
    /**
     * Junk search results replace the APK fragment's list, and closing the search restores
     * junkGroups.
     */
    SearchBarLayout.JunkSearchCallback junkSearchCallback = new SearchBarLayout.JunkSearchCallback() {

        @SuppressWarnings("unchecked")
        @Override
        public void onSearchResult(List<ListGroupItemForRubbish> result) {
            StickyHeaderRecyclerView recyclerView =
                    apkFragment.recyclerView;
            List list = new ArrayList<>();
            if(result != null){
                for(ListGroupItemForRubbish ap : result){
                    list.add(ap);
                }
            }
            if (recyclerView != null) {
                recyclerView.setItemList(list);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSearchClosed() {
            StickyHeaderRecyclerView recyclerView =
                    apkFragment.recyclerView;
            if (recyclerView != null) {
                // Only the group at index 0 has its check state recomputed here, using the same
                // 102/101/103 rule. The unchecked cast requires every child to be a FileItem.
                if (junkGroups != null && junkGroups.size() != 0) {
                    ListGroupItemForRubbish group = junkGroups.get(0);
                    List children = group.getChildrenList();
                    //遍历子节点
                    int num = 0;
                    for (FileItem child : (List<FileItem>) children) {
                        if (child.checkState == 102) {
                            num++;
                        }
                        child.parentGroup = group;
                    }
                    // 102全选，101未选，103部分选中
                    if (num == children.size()) {
                        group.checkState = 102;
                    } else if (num == 0) {
                        group.checkState = 101;
                    } else {
                        group.checkState = 103;
                    }
                }
                recyclerView.setItemList(junkGroups);
            }
        }

    };
    /**
     * viewpager
     */
    ViewPager viewPager;
    /**
     * viewpager对应的tablayout
     */
    private TabLayout tabLayout;

    @SuppressWarnings("unchecked")
    private void reloadUninstallList() {
        // The fragment's list object itself is kept, not a copy, so checks made in the fragment
        // show in uninstallItems. A null or empty list leaves the search bar untouched.
        uninstallItems = uninstallFragment.groups;
        if (uninstallItems != null && uninstallItems.size() > 0) {
            // Type 1 marks uninstall search, matching the callback set on the next line. Reset
            // uses type 2 and junk uses type 0.
            searchBar.setType(1);
            searchBar.setUnInstallSearchCallback(uninstallSearchCallback);
            // 展开所有分组的子项作为搜索数据
            List list = new ArrayList<>();
            // The group list is iterated through a copy. For example, groups holding 3 and 4
            // children give the search bar 7 entries.
            List<UninstallGroup> groups = new ArrayList<>(uninstallItems);
            for (UninstallGroup group : groups) {
                for (Object child : group.getChildrenList()) {
                    list.add(child);
                }
            }
            if (searchBar != null) {
                searchBar.setApps(list);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void reloadResetList() {
        // Same pattern as reloadUninstallList, using the reset fragment's groups, type 2 and
        // resetSearchCallback.
        resetItems = resetFragment.groups;
        if (resetItems != null && resetItems.size() > 0) {
            searchBar.setType(2);
            searchBar.setResetSearchCallback(resetSearchCallback);
            // 展开所有分组的子项作为搜索数据
            List list = new ArrayList<>();
            List<AppGroup> groups = new ArrayList<>(resetItems);
            for (AppGroup group : groups) {
                for (Object child : group.getChildrenList()) {
                    list.add(child);
                }
            }
            if (searchBar != null) {
                searchBar.setApps(list);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void reloadJunkList() {
        // Same pattern, using the APK fragment's rubbishGroups, type 0 and junkSearchCallback.
        junkGroups = apkFragment.rubbishGroups;
        if (junkGroups != null && junkGroups.size() > 0) {
            searchBar.setType(0);
            searchBar.setSearchCallback(junkSearchCallback);
            // 展开所有分组的子项作为搜索数据
            List list = new ArrayList<>();
            List<ListGroupItemForRubbish> groups = new ArrayList<>(junkGroups);
            for (ListGroupItemForRubbish group : groups) {
                for (Object child : group.getChildrenList()) {
                    list.add(child);
                }
            }
            if (searchBar != null) {
                searchBar.setApps(list);
            }
        }
    }

    private void sendSortBroadcast() {
        Intent intent = new Intent();
        // Setting the package keeps the sort broadcast inside this app.
        intent.setPackage(AppManagerActivity.this.getApplicationContext().getPackageName());
        // currentTab picks one action per fragment: 0 gives SORT_LIST_DATA_FRAGMENT1 and 2 gives
        // SORT_LIST_DATA_FRAGMENT3. Any other value leaves the intent without an action.
        if (currentTab == 0) {
            intent.setAction("SORT_LIST_DATA_FRAGMENT1");
        }
        if (currentTab == 1) {
            intent.setAction("SORT_LIST_DATA_FRAGMENT2");
        }
        if (currentTab == 2) {
            intent.setAction("SORT_LIST_DATA_FRAGMENT3");
        }
        // The receiving fragment reads the sort code from "sort_type". It is the value the popup
        // listener set just before this call.
        intent.putExtra("sort_type", sortType);
        sendBroadcast(intent);
    }
}
