/*
 * Scans running processes, groups them by battery cost and shows them in a sticky-header
 * expandable list, under a header that estimates the remaining battery time, so the user can pick
 * apps and freeze them. Start-up builds the Room database and starts its background init; either
 * the init callback or a 5 s timeout posts MSG_DELAYED_LOAD_TIMEOUT, which runs startScan once.
 * ProcessDataManager delivers grouped results through dataListener into batteryItems and
 * selectedProcesses, and all view updates are funneled through handler messages. The bottom button
 * leads, possibly by way of the accessibility dialog, the overlay-permission dialog and guide, or
 * a relaunch from accessibilityReceiver, to freezeSelectedApps, which queues a FreezeScanner task.
 * The flags pendingFreeze and pendingPermissionToast are shared by the permission dialog,
 * MSG_PERMISSION_GRANTED and onResume, and decide between freezing and exitPage.
 */
package com.valdeza.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.persistence.room.Room;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.android.commonlib.anim.AnimatorUtils;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.TimeUtils;
import com.android.commonlib.utils.ToastUtils;
import com.android.commonlib.widget.expandable.StickyHeaderExpandableListView;
import com.android.commonlib.widget.expandable.model.ExpandableItem;
import com.apus.accessibility.monitor.AccessibilityUtils;
import com.apus.taskmanager.processclear.ProcessRunningInfo;
import com.apus.taskmanager.processclear.ProcessScanner;
import com.apusapps.turbocleaner.R;
import com.valdeza.adapter.BatteryListAdapter;
import com.valdeza.cloud.db.database.PowerDataBase;
import com.valdeza.cloud.db.database.PowerDbHolder;
import com.valdeza.helper.CheckHelper;
import com.valdeza.helper.ChildClickHelper;
import com.valdeza.data.ProcessDataManager;
import com.valdeza.data.model.BatteryChildItem;
import com.valdeza.data.model.BatteryGroupItem;
import com.valdeza.view.BatteryHeaderView;
import com.valdeza.view.RootTipsHelper;
import com.config.prop.reader.PropReader;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.global.utils.BatteryInfoUtil;
import com.albeno.global.utils.OverlayPermissionUtils;
import com.albeno.global.utils.PrefUtil;
import com.albeno.global.utils.WindowPermissionUtils;
import com.albeno.launcher.stats.ActionCounter;
import com.albeno.launcher.stats.report.StatsReporter;
import com.selritec.cache.scanner.base.ProcessBaseActivity;
import com.albeno.security.pro.app.AppConfig;
import com.albeno.security.pro.cpu.ui.CpuUiHelper;
import com.albeno.security.pro.dialog.LoadingDialog;
import com.albeno.security.pro.guide.GuideLauncher;
import com.albeno.security.pro.model.db.ProcessDbContract;
import com.albeno.security.pro.service.BaseMainService;
import com.albeno.security.pro.service.FreezeScanner;
import com.albeno.security.pro.service.ScanQueue;
import com.albeno.security.pro.service.ServiceHelper;
import com.albeno.security.pro.ui.CommonTransitionNewActivity;
import com.albeno.security.pro.ui.FreezeLauncher;
import com.albeno.security.pro.ui.PageLauncher;
import com.albeno.security.pro.ui.TransitionHelper;
import com.albeno.security.pro.util.PageUtils;
import com.ui.lib.dialog.DialogCallbacks;
import com.ui.lib.customview.AlphaImageAnimView;
import com.ui.lib.customview.CommonDialog;
import com.ui.lib.customview.CustomToast;
import com.ui.lib.customview.PermissionDialog;
import com.ui.lib.customview.RotationView;
import com.ui.lib.support.OverlayPermissionHelper;

import org.alex.analytics.biz.track.api.AnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Activity for the battery-saving page; it is its own click listener for the back views and the
 * bottom button.
 */
public class BatterySaverActivity extends ProcessBaseActivity implements View.OnClickListener {
    /**
     * Handler message that refreshes the bottom button and the header, then either shows the list
     * or, when no groups are left, schedules the optimized result page.
     */
    private static final int MSG_UPDATE_BOTTOM_BTN = 0x01;
    // 显示扫描loading图标
    private static final int MSG_SHOW_SCAN_ROW = 0x02;
    // 关闭扫描loading图标
    private static final int MSG_HIDE_SCAN_ROW = 0x03;
    // 显示root提示
    private static final int MSG_SHOW_ROOT_TIPS = 0x05;
    // 关闭进度条
    private static final int MSG_HIDE_PROGRESS = 0x06;
    // 显示提示
    private static final int MSG_SHOW_TOAST = 0x07;
    // 更新freezeEnabled
    private static final int MSG_FREEZE_ENABLED = 0x08;
    /**
     * Asks the sticky list to redraw its group headers after the data has been replaced.
     */
    private static final int MSG_REFRESH_HEADER = 0x09;
    /**
     * Posted 500 ms after the overlay helper reports a change; clears pendingPermissionToast
     * before onResume can count the request as denied.
     */
    private static final int MSG_PERMISSION_GRANTED = 10;
    /**
     * Polled once a second, starting 3 s after onCreate, until scanComplete is true; the scan
     * animation therefore lasts at least 3 s.
     */
    private static final int MSG_CHECK_SCAN_END = 11;
    /**
     * Starts the scan; the database callback and the 5 s timeout both send it, and delayedScanDone
     * lets only the first one through.
     */
    private static final int MSG_DELAYED_LOAD_TIMEOUT = 12;

    /**
     * Values written to BatteryHeaderView.state by updateHeader; the two LOW states are chosen
     * only when the battery level is below 20.
     */
    private static final int HEADER_STATE_LOW_WITH = 5;
    private static final int HEADER_STATE_LOW = 4;
    private static final int HEADER_STATE_FULL = 3;
    private static final int HEADER_STATE_POWER_SAVED = 2;
    private static final int HEADER_STATE_CAN_IMPROVE = 1;
    private static final int HEADER_STATE_HIGH = 0;

    /**
     * Boolean intent extra set by accessibilityReceiver when it relaunches this page; onNewIntent
     * copies it into wmGuide and onResume then shows the overlay guide.
     */
    private static final String STATE_GUIDE = "WM_GUIDE";
    /**
     * Static, so one lock is shared by every instance of this activity; the listeners, the package
     * receiver and the freeze snapshot take it around selectedProcesses.
     */
    private static final Object listLock = new Object();
    private View emptyView;
    private View progressBar;
    private RotationView scanRotationView;
    private StickyHeaderExpandableListView listView;
    private TextView bottomButton;
    private BatteryListAdapter adapter;
    /**
     * Checking overlay; FadeCheckingOverlay fades it and then sets it GONE.
     */
    View checkingView;
    private AlphaImageAnimView shieldAnimView;
    private ImageView thunderImage;
    /**
     * Package-private so HeaderTipsCallback can reach the tips layout, close button and height.
     */
    BatteryHeaderView headerView;
    private RootTipsHelper rootTipsHelper;
    private PermissionDialog permissionDialog;
    private LoadingDialog progressDialog;
    private Toast toast;
    private OverlayPermissionHelper guideHelper;
    private TextView titleView;
    private View backView;
    /**
     * Created on first use in showAccessibilityDialog and reused on later calls; only its button
     * layout and text change between shows.
     */
    CommonDialog accessibilityGuideDialog;
    private com.albeno.security.pro.guide.Guide guideDialog;
    /**
     * Set by freezeAfterPermission and FreezeListener.onFreezeRequested, cleared by exitPage; the
     * freeze callback hands it to the executor's freeze view when a task starts.
     */
    boolean hasAccessibilityPermission;

    /**
     * Registered on the application context in onCreate and unregistered from that same context in
     * onDestroy.
     */
    private BroadcastReceiver packageReceiver;
    // 调用者标记
    private int caller = -1;
    private boolean forceTurbo = false;
    /**
     * Time at the end of onCreate; scheduleResult uses it to keep the scan page up for at least 2
     * s.
     */
    private long lastCreateTime = 0;

    /**
     * Runs when PowerDbHolder.InitTask finishes; it sends the same message as the 5 s timeout, so
     * the scan starts after whichever arrives first.
     */
    private PowerDbHolder.Callback dbCallback = new PowerDbHolder.Callback() {
        @Override
        public final void onDbReady() {
            // A database that becomes ready after the page started finishing must not start a
            // scan.
            if (isFinishing()) {
                return;
            }
            if (handler != null) {
                handler.sendEmptyMessage(MSG_DELAYED_LOAD_TIMEOUT);
            }
        }
    };
    /**
     * One-shot guard for MSG_DELAYED_LOAD_TIMEOUT; it is never reset, so each activity instance
     * scans once through this path.
     */
    private boolean delayedScanDone = false;

    Context appContext;
    private FreezeLauncher guideController;
    /**
     * Copied from guideController and into dataManager by startScan; MSG_FREEZE_ENABLED and
     * freezeAfterPermission also write it.
     */
    private boolean freezeEnabled;
    /**
     * Gates both the enabled bottom button and the end-of-scan animation; a partial result from
     * the three-argument onDataLoaded may set it false again.
     */
    private boolean scanComplete = false;
    /**
     * Set when onCreate returns before any views, receivers or animations are set up, so onDestroy
     * skips their cleanup.
     */
    private boolean guardBlocked;
    // 数据集合
    final List<BatteryGroupItem> batteryItems = new ArrayList<>();
    /**
     * Processes chosen for freezing; its size is shown on the bottom button and freezeSelectedApps
     * freezes a copy of it.
     */
    private final Set<ProcessRunningInfo> selectedProcesses = new HashSet<>();
    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so each message below runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Once the result page is scheduled for an empty list, every later message is dropped,
            // so nothing redraws while ShowOptimizedResult waits.
            if (resultPending && batteryItems.isEmpty()) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_BOTTOM_BTN:
                    updateBottomButton();
                    updateHeader();
                    // 数据有变更
                    if (batteryItems.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);

                        // 延迟提交结果
                        scheduleResult();
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter is created on the first non-empty data and serves as group
                        // click listener and as both adapters of the sticky list; later updates
                        // only swap in the data.
                        if (null == adapter) {
                            adapter = new BatteryListAdapter(getApplicationContext(), batteryItems);
                            listView.setOnGroupClickListener(adapter);
                            listView.setAdapters(adapter, adapter);
                        } else {
                            adapter.updateData(batteryItems);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case MSG_SHOW_SCAN_ROW:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_HIDE_SCAN_ROW:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                // Builds the tips helper on first use, puts the tips text into its view when one
                // exists, then shows it as a toast view.
                case MSG_SHOW_ROOT_TIPS: {
                    if (rootTipsHelper == null) {
                        rootTipsHelper = new RootTipsHelper(getApplicationContext());
                    }
                    String tips = getResources().getString(R.string.string_battery_root_tips_text);
                    if (rootTipsHelper.tipsView != null) {
                        if (rootTipsHelper.tipsView.textView != null) {
                            rootTipsHelper.tipsView.textView.setText(tips);
                        }
                    }
                    rootTipsHelper.toast.setView(rootTipsHelper.tipsView);
                    ToastUtils.show(rootTipsHelper.toast);
                    ActionCounter.record(getApplicationContext(), 10480, 1);
                    break;
                }
                case MSG_HIDE_PROGRESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        DialogUtils.dismiss(progressDialog);
                    }
                    break;
                // A single Toast instance is kept and its text and duration reset for each
                // message; msg.obj must carry the String to show.
                case MSG_SHOW_TOAST: {
                    String message = (String) msg.obj;
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT);
                    }
                    toast.setText(message);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    ToastUtils.show(toast);
                    break;
                }
                // msg.obj must be a non-null Boolean because it is unboxed; true forces freezing
                // on, otherwise accessibility has to be both enabled and supported.
                case MSG_FREEZE_ENABLED: {
                    boolean enabled = AccessibilityUtils.isAccessibilityEnabled(getApplicationContext());
                    boolean supported = AccessibilityUtils.isSupported();
                    boolean forced = (Boolean) msg.obj;
                    freezeEnabled = forced || (enabled && supported);
                    break;
                }
                case MSG_REFRESH_HEADER:
                    listView.refreshHeaders();
                    break;
                // With pendingFreeze still set from the bottom-button path the page exits;
                // otherwise the overlay grant leads straight into a freeze.
                case MSG_PERMISSION_GRANTED:
                    pendingPermissionToast = false;
                    if (pendingFreeze) {
                        pendingFreeze = false;
                        exitPage();
                    } else {
                        freezeAfterPermission();
                    }
                    break;
                // Keeps re-posting itself every second until a complete scan result has arrived.
                case MSG_CHECK_SCAN_END:
                    if (scanComplete) {
                        playScanEnd();
                    } else {
                        sendEmptyMessageDelayed(MSG_CHECK_SCAN_END, 1000);
                    }
                    break;
                // Guards against a second start when both the database callback and the timeout
                // arrive.
                case MSG_DELAYED_LOAD_TIMEOUT:
                    // 数据库就绪或等待超时后开始扫描
                    if (delayedScanDone) {
                        break;
                    }
                    delayedScanDone = true;
                    startScan();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Null until startScan first runs; created once and reused for later scans.
     */
    ProcessDataManager dataManager;
    // 是否在guide模式
    private boolean wmGuide = false;
    /**
     * Set once by scheduleResult; from then on the handler ignores messages while the list is
     * empty.
     */
    private boolean resultPending = false;
    /**
     * Tracks whether accessibilityReceiver is registered, so it is registered at most once and
     * unregistered only when registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Debounce for exitPage. DebounceReset clears it 400 ms later.
     */
    boolean dismissing = false;

    /**
     * 结束Activity的dismiss动画
     */
    private boolean finishOnDismiss = false;
    // 是否开启辅助功能检测服务
    private boolean accessibilityPopupShown = false;
    // 是否正在执行冻结操作
    private boolean freezing = false;
    /**
     * Check选进程时的回调
     *
     * @see #startScan
     */
    public CheckHelper.Listener childCheckListener = new CheckHelper.Listener() {
        // Checking a group clears its selected list and refills it with every member; unchecking
        // leaves it empty. For a group with members A and B, checking adds A and B to both lists
        // and unchecking removes them from selectedProcesses. An index outside batteryItems is
        // ignored.
        @Override
        public final void onChecked(boolean checked, int groupIndex, int groupType) {
            BatteryGroupItem group = null;
            if (groupIndex >= 0 && groupIndex < batteryItems.size()) {
                group = batteryItems.get(groupIndex);
            }
            if (null == group) {
                return;
            }

            if (null != group.selected) {
                group.selected.clear();
            }

            if (checked) {
                synchronized (listLock) {
                    selectedProcesses.addAll(group.members);
                }

                // 全选Group下的子项
                if (null != group.selected) {
                    group.selected.addAll(group.members);
                }

                // The counter recorded depends on the group type; types outside 0 to 2 record
                // nothing.
                switch (groupType) {
                    case 0:
                        ActionCounter.record(getApplicationContext(), 10561, 1);
                        break;
                    case 1:
                        ActionCounter.record(getApplicationContext(), 10563, 1);
                        break;
                    case 2:
                        ActionCounter.record(getApplicationContext(), 10562, 1);
                        break;
                    default:
                        break;
                }
            } else {
                synchronized (listLock) {
                    selectedProcesses.removeAll(group.members);
                }
                switch (groupType) {
                    case 0:
                        ActionCounter.record(getApplicationContext(), 10564, 1);
                        break;
                    case 1:
                        ActionCounter.record(getApplicationContext(), 10564, 1);
                        break;
                    case 2:
                        ActionCounter.record(getApplicationContext(), 10565, 1);
                        break;
                    default:
                        break;
                }
            }
            // The refresh goes through the handler, so the button count and header follow the
            // changed selection.
            updateBottomButtonAndHeader();
        }
    };
    /**
     * Child点击回调
     *
     * @see #startScan
     */
    public ChildClickHelper.Listener childClickListener = new ChildClickHelper.Listener() {
        // childIndex indexes the child's processes list, not the group's children. The old check
        // state picks the branch, then the flag is flipped and the same change is copied into
        // dataManager.selectedMap under the group type, which is -1 when groupIndex falls outside
        // batteryItems.
        @Override
        public final void onChildClick(BatteryChildItem child, int groupIndex, int childIndex) {
            if (null == child || child.processes == null) {
                return;
            }

            // 查找点击Group
            int groupType = -1;
            if (groupIndex >= 0 && groupIndex < batteryItems.size()) {
                BatteryGroupItem group = batteryItems.get(groupIndex);
                if (null != group) {
                    groupType = group.getType();
                }
            }

            if (childIndex < child.processes.size()) {
                ProcessRunningInfo process = child.processes.get(childIndex);
                // The branch reads the state before the flip below, so a checked process is
                // removed from both selections and an unchecked one added.
                if (process.isChecked()) {
                    batteryItems.get(groupIndex).selected.remove(process);
                    synchronized (listLock) {
                        selectedProcesses.remove(process);
                    }

                    if (groupType == 0) {
                        ActionCounter.record(getApplicationContext(), 10476, 1);
                    }
                } else {
                    batteryItems.get(groupIndex).selected.add(process);
                    synchronized (listLock) {
                        selectedProcesses.add(process);
                    }

                    if (groupType == 1) {
                        ActionCounter.record(getApplicationContext(), 10477, 1);
                    }
                }
                // Flipped only after both selections are updated, so the code below sees the new
                // state.
                process.setIsChecked(!process.isChecked());

                // selectedMap keeps one list per group type; the contains checks stop duplicates,
                // and a missing list is created only when a process is being checked.
                if (dataManager != null) {
                    // 同步分组的选中列表
                    ProcessDataManager manager = dataManager;
                    boolean isChecked = process.isChecked();
                    List<ProcessRunningInfo> list = manager.selectedMap.get(groupType);
                    if (list != null) {
                        if (isChecked) {
                            if (!list.contains(process)) {
                                list.add(process);
                            }
                        } else if (list.contains(process)) {
                            list.remove(process);
                        }
                    } else if (isChecked) {
                        List<ProcessRunningInfo> newList = new ArrayList<>();
                        newList.add(process);
                        manager.selectedMap.put(groupType, newList);
                    }
                }
                // 上报选择
                reportPackageChange(process.packageName, process.isChecked());
                updateBottomButtonAndHeader();
            }
        }
    };
    // 监听扫描结果
    private ProcessDataManager.DataCallback dataListener = new ProcessDataManager.DataCallback() {

        // Completed scan: results from a callback that is no longer dataManager.callback are
        // ignored, and so are results that arrive while finishing. The selection and groups are
        // replaced whole, the bottom button can turn active, and the scan row is hidden.
        @Override
        public final void onDataLoaded(List<BatteryGroupItem> groups, List<ProcessRunningInfo> selected) {
            if (dataManager != null && dataManager.callback == this) {
                if (isFinishing()) {
                    return;
                }
                // 数据处理好，提交数据
                scanComplete = true;

                // 获取用户选择的列表
                synchronized (listLock) {
                    // Cleared before copying, so a null selection leaves nothing selected rather
                    // than keeping the old choice.
                    selectedProcesses.clear();
                    if (selected != null) {
                        selectedProcesses.addAll(selected);
                    }
                }

                batteryItems.clear();
                batteryItems.addAll(groups);

                updateBottomButtonAndHeader();

                // 数据加载完了，关闭进度条
                hideScanRow();
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_REFRESH_HEADER);
                }
            }
        }

        // Possibly partial scan: scanComplete follows the complete flag, and the scan row stays
        // visible. While complete is false the bottom button shows no count and takes no clicks.
        @Override
        public final void onDataLoaded(List<BatteryGroupItem> groups, List<ProcessRunningInfo> selected,
                                       boolean complete) {
            if (dataManager != null && dataManager.callback == this) {
                if (isFinishing()) {
                    return;
                }
                scanComplete = complete;

                // 获取用户选择的列表
                synchronized (listLock) {
                    selectedProcesses.clear();
                    if (selected != null) {
                        selectedProcesses.addAll(selected);
                    }
                }

                batteryItems.clear();
                batteryItems.addAll(groups);

                updateBottomButtonAndHeader();
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_REFRESH_HEADER);
                }
            }
        }
    };

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity; a null
     * context does nothing, and any failure to start is swallowed.
     */
    public static void start(Context context, String fromSourceType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BatterySaverActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_statistic_constants_from_source", fromSourceType);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Three gates may stop set-up early; each still calls super.onCreate as the platform requires
     * and sets guardBlocked, and only the third also finishes. After that an extend-minutes intent
     * can redirect, and otherwise the views, animations, receiver, database init and scan timeout
     * are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final boolean isEnabled = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        if (!ActivityGuard.canCreate(isEnabled, getClass().getName())) {
            // 功能未启用
            guardBlocked = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        if (!ActivityGuard.canShow(isEnabled, getClass().getName())) {
            // 功能未启用
            guardBlocked = true;
            super.onCreate(savedInstanceState);
            return;
        }
        if (FantasyCore.getStatus() != 0) {
            guardBlocked = true;
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }

        super.onCreate(savedInstanceState);
        Log.v("ValdeZaActivity", "onCreate: start");
        // When the intent carries extended minutes the result page has already been started and
        // this activity finished, so no layout is set.
        if (handleExtendIntent(getIntent())) {
            return;
        }

        setContentView(R.layout.activity_battery_save);
        setStatusBarColor(getResources().getColor(
                com.ui.lib.R.color.color_main_status_color));
        appContext = getApplicationContext();

        // 统计
        ActionCounter.record(appContext, 10460, 1);
        ActionCounter.record(appContext, 10049, 1);
        ActionCounter.record(appContext, 10137, 1);

        // 检查intent的内容
        Intent intent = getIntent();
        // Missing extras fall back to caller -1, no forced turbo and fromSource -1; sources 1 to 3
        // mark the statistic source as a notification, and any positive fromSource changes
        // back-press handling.
        if (intent != null) {
            caller = intent.getIntExtra("caller", -1);
            forceTurbo = intent.getBooleanExtra("force_turbo", false);
            fromSource = intent.getIntExtra("from", -1);
            switch (fromSource) {
                case 1:
                    AppConfig.statisticSource = "Notification";
                    ActionCounter.record(appContext, 10437, 1);
                    ActionCounter.record(appContext, 10468, 1);
                    break;
                case 2:
                    AppConfig.statisticSource = "Notification";
                    ActionCounter.record(appContext, 10437, 1);
                    ActionCounter.record(appContext, 10469, 1);
                    StatsReporter.logEvent("Notification", "Power Saver", null);
                    break;
                case 3:
                    AppConfig.statisticSource = "Notification";
                    ActionCounter.record(appContext, 10437, 1);
                    ActionCounter.record(appContext, 10468, 1);
                    break;
                default:
                    break;
            }
        }
        checkingView = findViewById(R.id.layout_battery_checking);
        shieldAnimView = findViewById(R.id.layout_battery_aliv);
        thunderImage = findViewById(R.id.layout_battery_thunder);
        titleView = findViewById(com.lib.ads.R.id.tv_title);
        titleView.setText(R.string.name_battery_save);
        backView = findViewById(com.lib.batterysaver.R.id.iv_back);
        listView = findViewById(R.id.act_battery_save_list_view);

        bottomButton = findViewById(R.id.act_battery_save_bottom_btn);
        headerView = findViewById(R.id.act_battery_save_header_view);
        emptyView = findViewById(R.id.act_battery_save_empty_view);
        progressBar = findViewById(R.id.act_battery_save_progressbar);

        // The header callback handles closing the tips panel and saves that choice.
        headerView.setCallback(new HeaderTipsCallback(this));
        PrefUtil.getBoolean(getApplicationContext(), "sp_key_battery_header_tips_click", false);
        backView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        scanRotationView = findViewById(R.id.layout_scan_smiv);
        // Both animations run until playScanEnd or onDestroy stops them; the first scan-end check
        // is due 3 s from now.
        scanRotationView.startRotation();
        shieldAnimView.setImages(R.drawable.ic_battery_shield, R.drawable.ic_battery_shield_light);
        shieldAnimView.startPulse();
        handler.sendEmptyMessageDelayed(MSG_CHECK_SCAN_END, 3000);

        // batteryItems is still empty here, so this hides the bottom button until data arrives.
        updateBottomButton();

        // FreezeListener routes the controller's answers to showAccessibilityDialog or to
        // freezeSelectedApps.
        guideController = new FreezeLauncher(getApplicationContext(), "MemoryBoostPage");
        guideController.listener = new FreezeListener(this);
        guideController.autoShow = true;

        if (appContext != null) {

            // PACKAGE_REMOVED broadcasts carry a package: data URI, so the filter needs that data
            // scheme to match them.
            IntentFilter filter = new IntentFilter();
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            if (null == packageReceiver) {
                packageReceiver = new PackageRemovedReceiver(this);
            }
            appContext.registerReceiver(packageReceiver, filter);
        }

        PageUtils.initPage(this);

        if (PrefUtil.getString(this, "install_build", null) == null) {
            PrefUtil.putString(this, "install_build", "1.0.22.1003");
        }

        // 初始化
        PowerDbHolder dbHolder = PowerDbHolder.getInstance();
        Context applicationContext = getApplicationContext();
        PowerDbHolder.Callback callback = dbCallback;
        // The database is built here. PowerDbHolder.InitTask continues in the background and
        // reports through dbCallback.
        if (dbHolder.dataBase == null) {
            dbHolder.dataBase = Room.databaseBuilder(applicationContext, PowerDataBase.class, "power.db").build();
        }
        Task.callInBackground(new PowerDbHolder.InitTask(dbHolder, callback, applicationContext));
        // 消息延迟发送，数据库初始化失败，或扫描超时，直接进行扫描
        handler.sendEmptyMessageDelayed(MSG_DELAYED_LOAD_TIMEOUT, 5000);

        BaseMainService.startMainService(getApplicationContext(), "com.albeno.security.pro.enter.memoryboost");
        CpuUiHelper.prepareCpuPage(appContext);
        CpuUiHelper.refreshCpuPage(appContext);

        // 上报统计量
        String statisticSource = getIntent().getStringExtra("key_statistic_constants_from_source");
        // An empty or missing source extra is reported as "Power Saver".
        if (TextUtils.isEmpty(statisticSource)) {
            statisticSource = "Power Saver";
        }
        String statisticName = getIntent().getStringExtra("key_statistic_constants_name");

        // The notification event is logged only when a statistic name was passed in.
        if (!TextUtils.isEmpty(statisticName)) {
            StatsReporter.logEvent(statisticName, "Notification", "Notification",
                    getIntent().getStringExtra("key_statistic_constants_type"));
        }
        StatsReporter.logEvent("Power Saver", "Activity", statisticSource, "SecondaryFeatures");

        // Set last, so the 2 s minimum in scheduleResult is measured from the end of set-up.
        lastCreateTime = System.currentTimeMillis();
    }

    /**
     * A relaunch from accessibilityReceiver carries STATE_GUIDE and is left to onResume; any other
     * new intent may redirect to the extend-minutes result page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        wmGuide = intent.getBooleanExtra(STATE_GUIDE, false);

        if (!wmGuide) {
            handleExtendIntent(intent);
        }
    }

    /**
     * A missing extra reads as -1, and zero is treated the same, so only a positive minute count
     * redirects. The formatted duration is put into the result page's title, the minutes and
     * RESULT_TYPE 304 are passed on, and this page finishes.
     */
    private boolean handleExtendIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        int minutes = intent.getIntExtra("EXTRA_MINUTES_EXTENDED", -1);
        if (minutes > 0) {
            Intent cttIntent = new Intent(this, CommonTransitionNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("commontransition_bottomtitle_text", String.format(Locale.US,
                    getResources().getString(R.string.string_extend_battery_life),
                    TimeUtils.format(BatterySaverActivity.this, minutes)));
            bundle.putString("commontransition_bottomcontent_text", "");
            bundle.putInt("commontransition_bottomcontent_textsize", 24);
            cttIntent.putExtra("EXTRA_MINUTES_EXTENDED", minutes);
            cttIntent.putExtra("RESULT_TYPE", 304);
            cttIntent.putExtras(bundle);
            startActivity(cttIntent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * A new track id per start; exitPage binds its analytics report to it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        trackId = "track-" + System.currentTimeMillis();
    }

    /**
     * Pages opened with a positive fromSource start a transition before finishing.
     */
    @Override
    public void onBackPressed() {
        if (fromSource > 0) {
            PageLauncher.startTransition(appContext, -1);
        }
        finish();
    }

    /**
     * Marshals the refresh onto the handler, so listeners and receivers may call it from any
     * thread.
     */
    void updateBottomButtonAndHeader() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_UPDATE_BOTTOM_BTN);
        }
    }

    /**
     * No groups hides the button. With groups it is active only when the scan is complete and
     * something is selected, for example "Save power (3)" with three processes. Otherwise its
     * click listener is removed, so taps do nothing.
     */
    private void updateBottomButton() {
        if (null == bottomButton) {
            return;
        }
        boolean hasItem = !batteryItems.isEmpty();

        if (!hasItem) {
            bottomButton.setVisibility(View.GONE);
            return;
        }
        bottomButton.setVisibility(View.VISIBLE);
        String text = getResources().getString(R.string.string_save_power);
        if (scanComplete && selectedProcesses.size() > 0) {
            bottomButton.setText(text + " (" + String.valueOf(selectedProcesses.size()) + ")");
            bottomButton.setOnClickListener(this);
            bottomButton.setBackgroundResource(com.ui.lib.R.drawable.selector_green_btn);
        } else {
            bottomButton.setOnClickListener(null);
            bottomButton.setBackgroundResource(com.ui.lib.R.drawable.shape_rect_gray_corner_2);
            bottomButton.setText(text);
        }
    }

    /**
     * Both back views log the same event and share onBackPressed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                StatsReporter.logEvent("PowerSavePage", "Back", null);
                onBackPressed();
                break;
            case com.lib.batterysaver.R.id.iv_back:
                StatsReporter.logEvent("PowerSavePage", "Back", null);
                onBackPressed();
                break;
            case R.id.act_battery_save_bottom_btn:
                // The permission dialog is considered only when accessibility is supported and
                // enabled and the overlay permission is still missing. Otherwise the page exits.
                if (AccessibilityUtils.isSupported()
                        && AccessibilityUtils.isAccessibilityEnabled(this)
                        && !OverlayPermissionUtils.canDrawOverlays(getApplicationContext())) {
                    // The first time this path is taken the preference is set, the dialog shown
                    // and window permission requested; later taps show the dialog only when
                    // canShowWindowGuide allows it and exit otherwise.
                    if (!PrefUtil.getBoolean(getApplicationContext(), "FIRST_SHOW_BATTERY_TOP_PERMISSION", false)) {
                        PrefUtil.putBoolean(getApplicationContext(), "FIRST_SHOW_BATTERY_TOP_PERMISSION", true);
                        pendingFreeze = true;
                        showPermissionDialog();
                        WindowPermissionUtils.requestWindowPermission(getApplicationContext());
                    } else {
                        if (WindowPermissionUtils.canShowWindowGuide(this)) {
                            pendingFreeze = true;
                            showPermissionDialog();
                        } else {
                            exitPage();
                        }
                    }
                } else {
                    exitPage();
                }

                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built once. Confirm starts the overlay guide with pendingFreeze still set, so
     * a grant ends in exitPage. Cancel clears pendingFreeze and freezes right away.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(this, getString(R.string.name_battery_save));
            permissionDialog.listener = new DialogCallbacks.Listener() {
                @Override
                public void onConfirm() {
                    DialogUtils.dismiss(permissionDialog);
                    showGuide(BatterySaverActivity.this);
                }

                @Override
                public void onCancel() {
                    DialogUtils.dismiss(permissionDialog);
                    pendingFreeze = false;
                    freezeAfterPermission();
                }
            };
        }

        DialogUtils.show(permissionDialog);
    }

    /**
     * Does nothing while a freeze runs or when nothing is selected. The selection is copied under
     * the lock so later check changes do not alter the queued task, and pkgList is built in the
     * same order as scanData, which onProgress relies on.
     */
    final void freezeSelectedApps() {
        DialogUtils.dismiss(accessibilityGuideDialog);

        if (freezing || selectedProcesses.isEmpty()) {
            return;
        }

        TransitionHelper.getInstance().show(getApplicationContext(), 304);
        List<ProcessRunningInfo> scanData = new ArrayList<>();
        synchronized (listLock) {
            scanData.addAll(selectedProcesses);
        }
        List<String> pkgList = new ArrayList<>();
        for (ProcessRunningInfo info : scanData) {
            pkgList.add(info.packageName);
        }

        scanFrozenApps(scanData, pkgList);
    }


    /**
     * 冻结选中的应用
     */
    private void scanFrozenApps(final List<ProcessRunningInfo> scanData, List<String> pkgList) {
        // Callback state lives per task: the current process, the minutes gained so far, the task
        // itself and the elapsed-time start.
        FreezeScanner scanner = new FreezeScanner(appContext);
        FreezeScanner.Callback callback = new FreezeScanner.Callback(appContext) {
            private ProcessRunningInfo currentInfo;
            private int extendedMinutes;
            private ScanQueue.Task currentTask;
            long startTime = -1;

            // The task is given the per-package minutes map from dataManager. dataManager is
            // non-null here, since the selection only comes from its scan results.
            @Override
            public void onStart(ScanQueue.Task task, List<String> packages) {
                super.onStart(task, packages);
                currentTask = task;
                extendedMinutes = 0;

                // 传入需要的数据
                Map<String, Integer> minutesMap = dataManager.minutesMap;
                if (executor != null) {
                    executor.minutesMap = minutesMap;
                }
                if (executor != null) {
                    if (executor.freezeView != null) {
                        executor.freezeView.setHasAccessibilityPermission(hasAccessibilityPermission);
                    }
                }
                // Set before the queue reports progress, so freezeSelectedApps refuses to queue
                // another run until onFinish or onCancel clears it.
                freezing = true;

                ServiceHelper.setFreezing(appContext);
                startTime = SystemClock.elapsedRealtime();
            }

            // Shows the result with the minutes gained, drops the map from the task and reports
            // the elapsed time together with the accessibility and permission state.
            @Override
            public void onFinish() {
                super.onFinish();
                freezing = false;
                showExtendResult(extendedMinutes);

                if (currentTask != null) {
                    currentTask.minutesMap = null;
                }
                boolean accessibilityEnabled = AccessibilityUtils.isAccessibilityEnabled(
                        BatterySaverActivity.this.getApplicationContext());
                StatsReporter.reportResult("complete",
                        accessibilityEnabled && com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext()),
                        accessibilityEnabled, SystemClock.elapsedRealtime() - startTime, "freeze");
            }

            // A quit shows nothing more. Otherwise a partial run with gained minutes shows the
            // extend result, and one with none reopens this page through a transition.
            @Override
            public void onCancel(String lastApp, int processed, int remaining,
                                 List<String> failedList, boolean quit) {
                super.onCancel(lastApp, processed, remaining, failedList, quit);
                boolean accessibilityEnabled = AccessibilityUtils.isAccessibilityEnabled(
                        BatterySaverActivity.this.getApplicationContext());

                StatsReporter.reportResult("cancel",
                        accessibilityEnabled && com.ui.lib.support.PermissionChecker.hasPermission(getApplicationContext()),
                        accessibilityEnabled, SystemClock.elapsedRealtime() - startTime, "freeze");

                freezing = false;
                if (!quit) {
                    if (extendedMinutes > 0) {
                        showExtendResult(extendedMinutes);
                    } else {
                        PageLauncher.startTransition(BatterySaverActivity.this, new ComponentName(
                                BatterySaverActivity.this.getApplicationContext(), BatterySaverActivity.class), null);
                    }
                }

                if (currentTask != null) {
                    currentTask.minutesMap = null;
                }
            }

            // scanned counts from 1, so scanned = 1 maps to index 0, the first entry of scanData
            // and of pkgList; values out of range keep the previous process.
            @Override
            public void onProgress(String pkg, int scanned, int total,
                                   List<String> infos) {
                super.onProgress(pkg, scanned, total, infos);
                int index = scanned - 1;
                if (index >= 0 && index < scanData.size()) {
                    currentInfo = scanData.get(index);
                }
            }

            @Override
            public void onItemDone(String pkg) {
                super.onItemDone(pkg);
                // Adds the value that minutesMap holds for this package, then records the last
                // process seen by onProgress.
                extendedMinutes += dataManager.minutesMap.get(pkg);
                if (currentInfo != null) {
                    recordBoostedProcess(currentInfo);
                }
            }

            @Override
            public void onReset() {
                super.onReset();
            }
        };

        // 加入冻结队列，队列线程未运行时启动线程
        ScanQueue queue = scanner.queue;
        // The queue's task list is locked while checking; a task equal to one already queued is
        // not added again, and a null package list becomes an empty list first.
        ScanQueue.Task task = ScanQueue.Task.create(pkgList, callback);
        synchronized (queue.tasks) {
            if (!queue.tasks.contains(task)) {
                if (task.packages == null) {
                    task.packages = Collections.EMPTY_LIST;
                }
                queue.tasks.add(task);
            }
        }
        // The running flag is set before the worker starts, so a later call while it runs only
        // adds its task.
        if (!queue.running) {
            queue.running = true;
            queue.thread = new ScanQueue.Worker(queue);
            if (queue.thread != null) {
                queue.thread.start();
            }
        }
    }

    /**
     * The flag is cleared first and any failure to unregister is swallowed, so repeated calls are
     * harmless.
     */
    private void unregisterAccessibilityReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                unregisterReceiver(accessibilityReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The counter and the analytics report run on every call, but the close step runs at most once
     * per 400 ms through dismissing. With finishOnDismiss set the page finishes; otherwise
     * guideController is closed.
     */
    private void exitPage() {
        ActionCounter.record(getApplicationContext(), 10478, 1);
        if (!dismissing) {
            dismissing = true;
            hasAccessibilityPermission = false;
            if (handler != null) {
                handler.postDelayed(new DebounceReset(this), 400);
            }
            if (finishOnDismiss) {
                if (!isFinishing()) {
                    finish();
                }
            } else if (guideController != null) {
                guideController.close();
            }
        }
        Bundle params = new Bundle();
        params.putString("name_s", "Time");
        params.putString("container_s", "Activity");
        params.putString("from_source_s", "PowerSavePage");

        AnalyticsTracker.getTracker("default", null, false).start().bind(trackId).report(67240565, params);
    }

    /**
     * Treats the permissions as granted for this run and freezes the current selection.
     */
    private void freezeAfterPermission() {
        freezeEnabled = true;
        hasAccessibilityPermission = true;
        freezeSelectedApps();
    }

    /**
     * The helper is built once; each overlay change posts MSG_PERMISSION_GRANTED after 500 ms.
     */
    private void showGuide(Activity activity) {
        if (guideHelper == null) {
            guideHelper = new OverlayPermissionHelper(new OverlayPermissionHelper.OverlayChangeListener() {
                @Override
                public void onOverlayChanged() {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(MSG_PERMISSION_GRANTED, 500);
                    }
                }
            });
        }
        // Cleared by MSG_PERMISSION_GRANTED. If it is still set when onResume runs, the permission
        // is treated as denied and the flag cleared.
        pendingPermissionToast = true;
        guideHelper.checkAndRequest(activity);
    }

    /**
     * Acts only when accessibility is supported and not yet enabled. The receiver is registered
     * once, the system settings are opened and any earlier guide is replaced by a new one.
     */
    public final void enableAccessibility() {
        if (!AccessibilityUtils.isAccessibilityEnabled(this) && AccessibilityUtils.isSupported()) {
            if (!receiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("BROADCAST_ACCESSIBILITY_ENABLED");
                registerReceiver(accessibilityReceiver, intentFilter);
                receiverRegistered = true;
            }
            accessibilityPopupShown = true;
            AccessibilityUtils.openAccessibilitySettings(this);
            if (guideDialog != null) {
                guideDialog.dismiss();
            }
            // 跳转辅助功能设置
            guideDialog = GuideLauncher.openAccessibilityGuide(this);
            ActionCounter.record(appContext, 10003, 1);
        }
    }

    /**
     * The accessibility receiver is dropped on each resume, so it only listens between
     * enableAccessibility and the user's return. Guide mode takes precedence over the pending
     * flags below.
     */
    @Override
    protected void onResume() {
        super.onResume();

        unregisterAccessibilityReceiver();
        if (wmGuide) {
            wmGuide = false;
            showGuide(BatterySaverActivity.this);
            return;
        }
        // A pending overlay request still open on return counts as a failure, but the freeze goes
        // ahead anyway. It takes precedence over pendingFreeze, which that freeze answers too. Each
        // is answered once, so its flag is cleared here.
        if (pendingPermissionToast) {
            pendingPermissionToast = false;
            pendingFreeze = false;
            new CustomToast(getApplicationContext(), Toast.LENGTH_SHORT)
                    .show(com.albeno.av.R.string.usage_access_permission_fail_toast);
            freezeAfterPermission();
        } else if (pendingFreeze) {
            pendingFreeze = false;
            new CustomToast(getApplicationContext(), Toast.LENGTH_SHORT)
                    .show(com.albeno.av.R.string.usage_access_permission_fail_toast);
            exitPage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A blocked start skips cleanup. Otherwise pending handler work such as ShowOptimizedResult,
     * DebounceReset or the scan checks is cancelled before the animations, receivers and overlay
     * helper are released.
     */
    @Override
    protected void onDestroy() {
        if (guardBlocked) {
            super.onDestroy();
            return;
        }

        super.onDestroy();

        lastCreateTime = 0;
        // 移除延时任务，释放context引用
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (shieldAnimView != null) {
            shieldAnimView.stopPulse();
        }
        if (scanRotationView != null) {
            scanRotationView.stopRotation();
        }
        // Mirrors the registration condition in onCreate, so only a registered receiver is
        // unregistered.
        if (appContext != null && packageReceiver != null) {
            appContext.unregisterReceiver(packageReceiver);
        }
        if (guideHelper != null) {
            guideHelper.release();
        }
        unregisterAccessibilityReceiver();
    }

    /**
     * 打印选项勾选改变
     */
    private void reportPackageChange(String pkg, boolean checked) {
        // Empty package names are not reported.
        if (!TextUtils.isEmpty(pkg)) {
            getApplicationContext();
            StatsReporter.logEvent("Power Saver", checked ? "Add" : "Remove",
                    pkg, "PowerSavePage");
        }
    }

    /**
     * Picks a header state and fills the title, time, description and icon. Example: battery 15
     * with a high-usage group gives HEADER_STATE_LOW, while battery 15 with an empty list gives
     * HEADER_STATE_LOW_WITH; battery 60 with groups but none of type 0 gives
     * HEADER_STATE_POWER_SAVED.
     */
    private void updateHeader() {
        // 是否处理完高耗点项目
        boolean completedAll = batteryItems.isEmpty();
        boolean hasHighItem = false;
        for (BatteryGroupItem group : batteryItems) {
            if (group.getType() == 0) {
                hasHighItem = true;
                break;
            }
        }
        int state;
        BatteryInfoUtil.BatteryInfo batteryInfo = BatteryInfoUtil.getBatteryInfo(getApplicationContext());
        // An unknown battery state counts as not low.
        boolean lowBattery = batteryInfo != null && batteryInfo.level < 20;
        if (lowBattery) {
            // 低电量
            if (completedAll || !hasHighItem) {
                state = HEADER_STATE_LOW_WITH;
            } else {
                state = HEADER_STATE_LOW;
            }
        } else {
            if (completedAll) {
                state = HEADER_STATE_FULL;
            } else if (hasHighItem) {
                // 建议冻结
                state = HEADER_STATE_HIGH;
            } else {
                // 已节能
                state = HEADER_STATE_POWER_SAVED;
            }
        }
        if (headerView != null) {
            BatteryHeaderView header = headerView;
            header.state = state;
            Context context = header.getContext();
            BatteryInfoUtil.BatteryInfo info = BatteryInfoUtil.getBatteryInfo(context);
            String desc = null;
            SpannableStringBuilder timeText = null;
            if (info != null) {
                // 根据电量估算剩余可用分钟数
                int level = info.level;
                int minutes;
                // Levels 1 to 10 give 4 minutes per percent, for example 5 gives 20. Above 10 each
                // percent adds 13 minutes from 43 at level 11, so 50 gives 39 * 13 + 43 = 550 and
                // 100 reaches exactly the 1200 cap. Zero or below gives 0 and no time text.
                if (level < 11 && level > 0) {
                    minutes = level * 4;
                } else if (level > 10) {
                    minutes = (level - 11) * 13 + 43;
                    if (minutes > 1200) {
                        minutes = 1200;
                    }
                } else {
                    minutes = 0;
                }
                if (minutes > 0) {
                    // 三分钟内冻结过应用，加上延长的时间
                    long clickTime = PrefUtil.getLong(context, "SP_ISCLICK_FREEZE_APPS_TIME", 0L);
                    // Within 180000 ms (3 min) of a freeze click, the stored extra minutes are
                    // added to the estimate.
                    if (System.currentTimeMillis() - clickTime <= 180000L) {
                        int extended = PrefUtil.getInt(context, "SP_THREE_MINUTE_BATTERY_TIME_VALUE", 0);
                        if (extended > 0) {
                            minutes += extended;
                        }
                    }
                    String timeString;
                    // Under 60 minutes shows "45 m"; otherwise integer division splits it, so 550
                    // becomes "9 h 10 m" and 1200 becomes "20 h" with the zero minutes omitted.
                    if (minutes > 0 && minutes < 60) {
                        timeString = minutes + " m";
                    } else {
                        int hours = (int) Math.floor(minutes / 60);
                        int rest = minutes % 60;
                        StringBuilder builder = new StringBuilder();
                        builder.append(hours);
                        builder.append(" h");
                        if (rest != 0) {
                            builder.append(" ");
                            builder.append(rest);
                            builder.append(" m");
                        }
                        timeString = builder.toString();
                    }
                    timeText = new SpannableStringBuilder(timeString);
                    // 数字放大加粗
                    for (int i = 0; i < timeString.length(); i++) {
                        char c = timeString.charAt(i);
                        if (c >= '0' && c <= '9') {
                            timeText.setSpan(new RelativeSizeSpan(2.0f), i, i + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            timeText.setSpan(new StyleSpan(Typeface.BOLD), i, i + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            // States without their own icon keep the good-battery icon; an unknown state hides it.
            int iconRes = R.drawable.img_battery_is_good;
            switch (state) {
                case HEADER_STATE_HIGH:
                    header.titleView.setText(header.getResources().getString(R.string.string_battery_status_high));
                    desc = header.getResources().getString(R.string.string_battery_freeze_app_save_power);
                    ActionCounter.record(header.getContext(), 10472, 1);
                    iconRes = R.drawable.img_battery_is_high;
                    break;
                case HEADER_STATE_CAN_IMPROVE:
                    header.titleView.setText(header.getResources().getString(R.string.string_battery_status_good));
                    desc = header.getResources().getString(R.string.string_battery_can_improve);
                    ActionCounter.record(header.getContext(), 10473, 1);
                    break;
                case HEADER_STATE_POWER_SAVED:
                    header.titleView.setText(header.getResources().getString(R.string.string_battery_status_good));
                    ActionCounter.record(header.getContext(), 10473, 1);
                    ActionCounter.record(header.getContext(), 10478, 1);
                    break;
                case HEADER_STATE_FULL:
                    header.titleView.setText(header.getResources().getString(R.string.string_battery_status_nice));
                    ActionCounter.record(header.getContext(), 10475, 1);
                    break;
                case HEADER_STATE_LOW:
                    header.titleView.setText(String.format(Locale.US,
                            header.getResources().getString(R.string.string_battery_status_low), "20%"));
                    desc = header.getResources().getString(R.string.string_battery_freeze_app_save_power);
                    ActionCounter.record(header.getContext(), 10474, 1);
                    iconRes = R.drawable.img_battery_is_low;
                    break;
                case HEADER_STATE_LOW_WITH:
                    header.titleView.setText(String.format(Locale.US,
                            header.getResources().getString(R.string.string_battery_status_low), "20%"));
                    desc = header.getResources().getString(R.string.string_battery_has_improve);
                    ActionCounter.record(header.getContext(), 10474, 1);
                    iconRes = R.drawable.img_battery_is_low;
                    break;
                default:
                    iconRes = 0;
                    break;
            }
            // Any part left null or empty has its view hidden, for example the description in the
            // FULL and POWER_SAVED states.
            if (header.timeView != null) {
                if (!TextUtils.isEmpty(timeText)) {
                    header.timeView.setVisibility(View.VISIBLE);
                    header.timeView.setText(timeText);
                } else {
                    header.timeView.setVisibility(View.GONE);
                }
            }
            if (header.descView != null) {
                if (!TextUtils.isEmpty(desc)) {
                    header.descView.setVisibility(View.VISIBLE);
                    header.descView.setText(desc);
                } else {
                    header.descView.setVisibility(View.GONE);
                }
            }
            if (header.iconView != null) {
                if (iconRes != 0) {
                    header.iconView.setVisibility(View.VISIBLE);
                    header.iconView.setImageResource(iconRes);
                } else {
                    header.iconView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs once per instance. Example: with 500 ms since onCreate the result opens after 1500 ms;
     * after more than 2 s it opens at once.
     */
    private void scheduleResult() {
        if (!resultPending) {
            resultPending = true;
            // 扫描页至少展示2秒
            long delta = 2000L - (System.currentTimeMillis() - lastCreateTime);
            long delay = delta <= 0 ? 0 : delta;
            handler.postDelayed(new ShowOptimizedResult(this), delay);
        }
    }

    /**
     * The rotation stops first; the end animations run only while the page is not finishing.
     */
    private void playScanEnd() {
        scanRotationView.stopRotation();
        if (!isFinishing()) {
            // 播放结束动画
            ViewCompat
                    .animate(scanRotationView)
                    .setDuration(300)
                    .alpha(0)
                    .scaleX(1.1f)
                    .scaleY(1.1f)
                    .withEndAction(new FadeCheckingOverlay(this)).start();
            // FadeCheckingOverlay runs after the 300 ms fade and then fades the checking
            // overlay.
            ViewCompat.animate(thunderImage).setDuration(300).alpha(0).start();
        }
    }

    /**
     * dataManager is created once and wired to this activity's listeners. Each call refreshes
     * freezeEnabled from the controller and copies it in, shows the scan row, resets the manager's
     * completion flag and starts a fresh uncached scan of non-system apps including services.
     */
    private void startScan() {
        if (dataManager == null) {
            dataManager = new ProcessDataManager(getApplicationContext(), caller);
            dataManager.callback = dataListener;
            dataManager.childClickListener = childClickListener;
            dataManager.childCheckListener = childCheckListener;
        }

        if (guideController != null) {
            freezeEnabled = guideController.isFreezeEnabled();
        }
        dataManager.freezeEnabled = freezeEnabled;

        if (handler != null) {
            handler.sendEmptyMessage(MSG_SHOW_SCAN_ROW);
        }

        ProcessDataManager manager = dataManager;
        ProcessScanner scanner = new ProcessScanner(manager.context, new ProcessDataManager.ScanCallback(manager));
        manager.scanCompleted = false;
        scanner.filterSystemApps = true;
        scanner.includeServices = true;
        scanner.useCache = false;
        scanner.startScan(true);
    }

    /**
     * Marshals the hide onto the handler like the other view updates.
     */
    void hideScanRow() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_HIDE_SCAN_ROW);
        }
    }

    /**
     * The dialog is dismissed and then reused. Selections of group types 0, 1 and 2 together with
     * a config value decide between a cancel button and a close button. Example: config 2 with
     * only type 2 selected gives no cancel button, the alternate layout and the forced popup.
     */
    void showAccessibilityDialog() {
        ActionCounter.record(getApplicationContext(), 10483, 1);
        StatsReporter.logEvent("Dialog Power Accessibility Guide", "Dialog",
                "PowerSavePage");
        DialogUtils.dismiss(accessibilityGuideDialog);

        if (accessibilityGuideDialog == null) {
            accessibilityGuideDialog = new CommonDialog(this);
            accessibilityGuideDialog.listener = dialogListener;
            accessibilityGuideDialog.setTitle(getString(R.string.string_battery_access_dialog_title));
            accessibilityGuideDialog.setCancelText(getString(R.string.string_boost_dialog_btn_cancel_do_it_next));
            accessibilityGuideDialog.setOkText(getString(com.ui.lib.R.string.applock_gp_reset_dialog_ok));

            accessibilityGuideDialog.setIcon(R.drawable.img_battery_header_icon);
            if (accessibilityGuideDialog.closeButton != null) {
                accessibilityGuideDialog.closeButton.setImageResource(com.ui.lib.R.drawable.icon_x);
            }
            String tips = getString(R.string.string_battery_access_desc_two);
            if (accessibilityGuideDialog.tipsText != null) {
                accessibilityGuideDialog.tipsText.setText(tips);
            }
            if (accessibilityGuideDialog.tipsIcon != null) {
                accessibilityGuideDialog.tipsIcon.setImageResource(R.drawable.tips_bulb);
            }
        }

        boolean hasHighUsage = dataManager.hasSelection(0);
        boolean hasLowUsage = dataManager.hasSelection(2);
        boolean hasMediumUsage = dataManager.hasSelection(1);

        int hasBtnStatus = PropReader.getInt(appContext, "common_prop.prop", "battery_access_dialog_negative_btn_status", 0);
        boolean hasBtn;
        // Config 1 shows the cancel button only when no type 2 process is selected; config 2 hides
        // it when neither type 0 nor type 1 is selected; any other value shows it.
        if (hasBtnStatus == 1) {
            hasBtn = !hasLowUsage;
        } else if (hasBtnStatus == 2 && !hasHighUsage && !hasMediumUsage) {
            hasBtn = false;
        } else {
            hasBtn = true;
        }

        if (accessibilityGuideDialog.cancelButton != null) {
            accessibilityGuideDialog.cancelButton.setVisibility(hasBtn ? View.VISIBLE : View.GONE);
        }
        if (accessibilityGuideDialog.closeButton != null) {
            accessibilityGuideDialog.closeButton.setVisibility(!hasBtn ? View.VISIBLE : View.GONE);
        }
        accessibilityGuideDialog.setAlternate(!hasBtn);

        if (!hasBtn) {
            accessibilityGuideDialog.setDesc(String.format(Locale.US,
                    getString(R.string.string_battery_access_desc_one),
                    getString(com.nox.R.string.app_name)));
        } else {
            StatsReporter.logEvent("PowerSavePage", "AccessibilityPopup", null);
            accessibilityGuideDialog.setDesc(getString(R.string.string_battery_access_dialog_desc));
        }
        // Recorded so the confirm handler logs which of the two popups was answered.
        popupType = 0;
        if (!hasBtn) {
            popupType = 1;
            StatsReporter.logEvent("PowerSavePage", "ForceAccessibilityPopup", null);
            ActionCounter.record(appContext, 10508, 1);
        }
        DialogUtils.show(accessibilityGuideDialog);
    }

    // 0: original request; 1: asked for a new request(force)
    int popupType = 0;
    /**
     * Confirm starts the accessibility flow, skip freezes without it, and dismiss only logs and
     * closes.
     */
    CommonDialog.Listener dialogListener = new CommonDialog.Listener() {
        @Override
        public final void onConfirm() {

            enableAccessibility();

            if (popupType == 0) {
                StatsReporter.logEvent("Freeze", "Enable", "AccessibilityPopup");
            } else {
                StatsReporter.logEvent("Freeze", "Enable", "ForceAccessibilityPopup");
            }
            ActionCounter.record(getApplicationContext(), 10484, 1);
        }

        @Override
        public final void onSkip() {
            freezeSelectedApps();
            StatsReporter.logEvent("Freeze", "Cancel", "AccessibilityPopup");
            ActionCounter.record(getApplicationContext(), 10485, 1);
        }

        @Override
        public void onDismiss() {
            StatsReporter.logEvent("Freeze", "Cancel", "ForceAccessibilityPopup");
            DialogUtils.dismiss(accessibilityGuideDialog);
        }
    };

    private String trackId = "";
    private int fromSource = -1;
    /**
     * Set by showGuide, cleared by MSG_PERMISSION_GRANTED or by onResume, which then counts the
     * overlay request as failed.
     */
    private boolean pendingPermissionToast = false;
    /**
     * Set by the bottom-button path before the permission dialog; cleared by cancel,
     * MSG_PERMISSION_GRANTED and onResume.
     */
    private boolean pendingFreeze = false;

    /**
     * The bundle carries the extra key that handleExtendIntent reads, so a positive count can lead
     * on to the result page.
     */
    private void showExtendResult(int minutes) {
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_MINUTES_EXTENDED", minutes);
        ComponentName component = new ComponentName(getApplicationContext(), BatterySaverActivity.class);
        PageLauncher.startTransition(BatterySaverActivity.this, component, bundle);
    }

    /**
     * Stores one row with the package, its memory and today's date; null info is skipped and any
     * failure to insert is swallowed.
     */
    private void recordBoostedProcess(ProcessRunningInfo info) {
        if (info == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("packageName", info.packageName);
            values.put("memory", info.useMemory);
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            values.put("boostTime", dbDateFormat.format(new Date()));
            ContentResolver cr = getContentResolver();
            if (cr != null) {
                cr.insert(ProcessDbContract.ProcessTable.CONTENT_URI, values);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the page-used preference flag, false when never set.
     */
    public static boolean isBatteryActUsed(Context context) {
        return PrefUtil.getBoolean(context, "sp_key_battery_act_used", false);
    }

    /**
     * Sets the preference flag that isBatteryActUsed reads.
     */
    public static void markBatteryActUsed(Context context) {
        PrefUtil.putBoolean(context, "sp_key_battery_act_used", true);
    }

    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("BROADCAST_ACCESSIBILITY_ENABLED".equals(action)) {
                // The receiver unregisters itself first, so one enable broadcast is handled at
                // most once.
                unregisterAccessibilityReceiver();
                ActionCounter.record(getApplicationContext(), 10486, 1);

                // Without overlay permission, the page is relaunched in guide mode so the overlay
                // guide is shown. With it, the selection is frozen directly.
                if (!OverlayPermissionUtils.canDrawOverlays(context)) {
                    Intent guideIntent = new Intent(context, BatterySaverActivity.class);
                    guideIntent.putExtra(STATE_GUIDE, true);
                    if (!(context instanceof Activity)) {
                        guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // CLEAR_TOP brings an existing instance to the front, and onNewIntent then
                    // reads the guide flag.
                    guideIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(guideIntent);
                } else {
                    freezeAfterPermission();
                }
            }
        }
    };

    /**
     * The freeze controller's answers: the guide request shows the accessibility dialog, a direct
     * freeze request freezes.
     */
    static final class FreezeListener implements FreezeLauncher.Listener {
        final BatterySaverActivity activity;

        FreezeListener(BatterySaverActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onAccessibilityGuide() {
            activity.showAccessibilityDialog();
        }

        @Override
        public final void onFreezeRequested() {
            // A direct freeze request counts as having accessibility permission before the
            // selection is frozen.
            activity.hasAccessibilityPermission = true;
            StatsReporter.logEvent("PowerSavePage", "Freeze", null);
            activity.freezeSelectedApps();
        }
    }

    /**
     * Posted by exitPage 400 ms ahead; onDestroy removes it if the page goes away first.
     */
    static final class DebounceReset implements Runnable {
        final BatterySaverActivity activity;

        DebounceReset(BatterySaverActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            activity.dismissing = false;
        }
    }

    /**
     * Drops an uninstalled app from the list and the selection. Only type-1 children inside type-0
     * groups are searched, and the search stops at the first match.
     */
    static final class PackageRemovedReceiver extends BroadcastReceiver {
        final BatterySaverActivity activity;

        PackageRemovedReceiver(BatterySaverActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // For package: URIs the scheme-specific part is the package name.
            String action = intent.getAction();
            Uri data = intent.getData();
            String pkg = null;
            if (data != null) {
                pkg = data.getSchemeSpecificPart();
            }
            // 复制当前数据集合
            List<BatteryGroupItem> dataItems = new ArrayList<>();
            // The group list is copied, but the children lists and selections below are the live
            // ones and are changed in place.
            dataItems.addAll(activity.batteryItems);
            if (!"android.intent.action.PACKAGE_REMOVED".equals(action) || TextUtils.isEmpty(pkg)) {
                return;
            }
            boolean removed = false;
            for (int i = 0; i < dataItems.size(); i++) {
                BatteryGroupItem item = dataItems.get(i);
                if (item == null || item.getType() != 0) {
                    continue;
                }
                List<ExpandableItem> items = item.getChildrenList();
                if (items == null) {
                    continue;
                }
                for (int j = 0; j < items.size(); j++) {
                    ExpandableItem expandableItem = items.get(j);
                    if (expandableItem == null || expandableItem.getType() != 1) {
                        continue;
                    }
                    BatteryChildItem child = (BatteryChildItem) expandableItem;
                    if (child.processes == null) {
                        continue;
                    }
                    for (int k = 0; k < child.processes.size(); k++) {
                        ProcessRunningInfo process = child.processes.get(k);
                        if (process == null || process.packageName == null) {
                            continue;
                        }
                        // 找到被卸载的应用，移除对应子项
                        if (process.packageName.equals(pkg)) {
                            // The whole child entry is removed, and the loops then stop because
                            // its list has just changed.
                            items.remove(expandableItem);
                            // The app also leaves the selection, so the button count and a later
                            // freeze no longer include it.
                            synchronized (listLock) {
                                activity.selectedProcesses.remove(process);
                            }
                            item.selected.remove(process);
                            item.members.remove(process);
                            removed = true;
                            break;
                        }
                    }
                    if (removed) {
                        break;
                    }
                }
                if (removed) {
                    break;
                }
            }
            // The refresh runs only when something was removed.
            if (removed) {
                activity.updateBottomButtonAndHeader();
            }
        }
    }

    /**
     * Posted by scheduleResult; opens the optimized result page with RESULT_TYPE 304 and finishes
     * this one.
     */
    static final class ShowOptimizedResult implements Runnable {
        final BatterySaverActivity activity;

        ShowOptimizedResult(BatterySaverActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            Intent intent = new Intent(activity, CommonTransitionNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("commontransition_bottomtitle_text", activity.getResources().getString(com.albeno.av.R.string.string_optimized));
            bundle.putString("commontransition_bottomcontent_text", "");
            intent.putExtra("RESULT_TYPE", 304);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Second stage of the scan-end animation: fades the checking overlay to 0.2 over 375 ms, then
     * hides it and switches the status bar color.
     */
    static final class FadeCheckingOverlay implements Runnable {
        final BatterySaverActivity activity;

        FadeCheckingOverlay(BatterySaverActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            ViewCompat.animate(activity.checkingView).alpha(0.2f).setDuration(375).withEndAction(new Runnable() {
                @Override
                public final void run() {
                    activity.checkingView.setVisibility(View.GONE);
                    activity.setStatusBarColor(activity.getResources().getColor(com.albeno.av.R.color.security_main_blue));
                }
            }).start();
        }
    }

    /**
     * Saves that the tips were closed and slides the tips layout up by the header height.
     * tipsClosed and the removed click listener make later taps skip the animation.
     */
    static final class HeaderTipsCallback implements BatteryHeaderView.Callback {
        final BatterySaverActivity activity;

        HeaderTipsCallback(BatterySaverActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onTipsClosed() {
            PrefUtil.putBoolean(activity.getApplicationContext(), "sp_key_battery_header_tips_click", true);
            ActionCounter.record(activity.getApplicationContext(), 10470, 1);
            // 关闭动画
            BatteryHeaderView view = activity.headerView;
            if (!view.tipsClosed) {
                view.tipsClosed = true;
                if (view.closeButton != null) {
                    view.closeButton.setOnClickListener(null);
                }
                ObjectAnimator animator = AnimatorUtils.ofFloat(view.tipsLayout, BatteryHeaderView.TRANSLATION_Y,
                        new float[]{0.0f, -view.getHeight()});
                animator.addListener(new BatteryHeaderView.TipsHideListener(view));
                animator.start();
            }
        }
    }
}
