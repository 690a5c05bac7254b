/*
 * Runs the junk scan screen. onCreate first passes guard, status and permission checks, and may
 * hand off to the permission guide, turbo clean or an optimized result and finish. Otherwise it
 * builds placeholder groups, binds three progress areas and posts message 101 to a background
 * handler, which registers a CacheScanManager callback and starts the scan. The callback feeds
 * totals and group contents, the animated size counter and per-area completion through typeDone.
 * When the counter reports onResizeDone, uiHandler waits for the slowest area, fades the circle
 * and then opens the list or the optimized result. onDestroy unregisters the callback, stops a
 * scan that never reached the list and ends the stats session.
 */
package com.selritec.cache.scanner.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.commonlib.ActivityJumper;
import com.android.commonlib.utils.LooperProvider;
import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;
import com.albeno.global.utils.DeviceUtils;
import com.albeno.global.utils.PrefUtil;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.launcher.stats.ActionCounter;
import com.albeno.security.pro.feature.ProFeatureCheck;
import com.albeno.security.pro.service.BaseMainService;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.k.permission.PermissionChecker;
import com.selritec.common.manager.AdManager;
import com.selritec.common.manager.RubbishStats;
import com.selritec.cache.R;
import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.cache.widget.IncreaseLinearlayout;
import com.selritec.scan.util.PackageSizeHelper;
import com.selritec.scan.target.ScanTargetProvider;
import com.ui.lib.customview.RotationView;
import com.ui.lib.customview.RubbishRotationView;
import com.ui.lib.permission.PermissionConstants;
import org.alex.analytics.session.AnalyticsSession;
import org.alex.analytics.biz.track.api.AnalyticsTracker;

import java.util.Iterator;
import java.util.List;

public class RubbishScanActivity extends ProcessBaseActivity
        implements View.OnClickListener, IncreaseLinearlayout.SizeChangeListener {

    /**
     * Static, and assigned in onResult from a type-3 child of at least 100 MB, so the value
     * outlives this screen until a later scan overwrites it.
     */
    public static long largeItemSize = 0l;

    /**
     * Scan type ids for each of the three progress areas. An area is marked finished only after
     * onScanTypeFinished has reported every id in its array.
     */
    static final int[] cacheTypes = new int[]{
            102,
            109
    };
    static final int[] residualTypes = new int[]{
            108,
    };

    /**
     * This area is marked finished only once all six of these ids have been reported.
     */
    static final int[] otherTypes = new int[]{
            101,
            103,
            104,
            105,
            107,
            110
    };
    private ImageView backButton;

    private TextView titleView;

    private RotationView scanCircle;

    private View progressArea;

    private ImageView turboIcon;

    RubbishRotationView cacheJunkArea;

    RubbishRotationView residualJunkArea;

    RubbishRotationView otherJunkArea;

    IncreaseLinearlayout increaseLayout;

    /**
     * Sum of totalSize over every non-file result. A value of zero or less when the scan ends
     * sends message 106 to the optimized result instead of the list.
     */
    long totalSize = 0;

    /**
     * Sum of junkSize over the results, minus the size of each type-3 item that is unchecked while
     * groups are filled on a device that is not filtered.
     */
    long selectedSize = 0;

    /**
     * Starts as the loading placeholders. A group is removed when its result has no children or a
     * zero size, and groups that get no result stay as they were. Message 106 hands the list to
     * CacheScanManager.
     */
    public List<ListGroupItemForRubbish> groups = null;

    Context appContext;
    /**
     * Set to "track-" plus the current millis just before the scan starts, and bound again when
     * the finish time is reported, so both reports share one id.
     */
    String trackId = "";

    /**
     * Identity object passed to both RubbishStats.attach and reportSessionEnd, so the two calls
     * refer to the same session.
     */
    Object sessionToken = new Object();

    /**
     * Stays null until the work handler runs message 101. onDestroy checks it to tell whether this
     * screen ever started a scan.
     */
    CacheScanManager.ScanCallback scanListener = null;

    /**
     * Bound to the looper from LooperProvider, not to the looper uiHandler was created on, so the
     * scan is set up and started there.
     */
    private Handler workHandler = null;
    /**
     * Read from key_extra_is_deep_clean. It selects the turbo-clean handoff and the deep-scan
     * availability check, hides the residual area, and is passed to startScan and to the list
     * screen.
     */
    boolean selmeVio = false;
    private boolean selmeVioNoPermission = false;
    /**
     * Set when a guard or status check ends onCreate early. onDestroy then skips teardown of state
     * that was never built.
     */
    private boolean bypassed;
    /**
     * Created without a looper argument during construction, so it handles messages on the thread
     * that creates the activity. Messages 101, 103, 105 and 106 drive the animations and the exit
     * in that order.
     */
    Handler uiHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted right after startScan, to begin the circle rotation and all three area
                // animations.
                case 101:
                    scanCircle.startRotation();
                    cacheJunkArea.startAnim();
                    residualJunkArea.startAnim();
                    otherJunkArea.startAnim();
                    break;
                // Posted from onScanFinished. It marks every area finished even if some of its
                // type ids were never reported. The null checks cover calls made before the views
                // are bound.
                case 103:
                    if (cacheJunkArea != null) {
                        cacheJunkArea.markFinished();
                    }
                    if (residualJunkArea != null) {
                        residualJunkArea.markFinished();
                    }
                    if (otherJunkArea != null) {
                        otherJunkArea.markFinished();
                    }
                    break;
                // Posted by onResizeDone once the slowest area animation is done. The circle fades
                // out over 300 ms while growing to 1.1 scale, and its end action posts 106. While
                // finishing, nothing is animated and no navigation follows.
                case 105:
                    if (!isFinishing() && scanCircle != null) {
                        ViewCompat.animate(scanCircle)
                                .setDuration(300)
                                .alpha(0.0f)
                                .scaleX(1.1f)
                                .scaleY(1.1f)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendEmptyMessage(106);
                                    }
                                })
                                .start();
                    }
                    break;
                // stopAnimations runs first and sets finished, so onDestroy will not stop the scan
                // after this hand-off.
                case 106:
                    stopAnimations();
                    Intent intent = new Intent(RubbishScanActivity.this, RubbishListActivity.class);
                    intent.putExtra("INTENT_TOTAL_SIZE", totalSize);
                    intent.putExtra("INTENT_SELECETED_SIZE", selectedSize);
                    intent.putExtra("key_extra_is_deep_clean", selmeVio);
                    // The groups are stored before the branch, so the list screen can read them.
                    // Empty groups or a total of zero or less show the optimized result instead.
                    // The activity finishes in either branch.
                    CacheScanManager.getInstance(appContext).setGroups(groups);
                    if (groups.isEmpty() || (totalSize <= 0)) {
                        showOptimizedAndFinish();
                    } else {
                        ActivityOptionsCompat.makeSceneTransitionAnimation(RubbishScanActivity.this, Pair.create(progressArea, "CONTENT")).toBundle();
                        ActivityJumper.jump(RubbishScanActivity.this, intent);
                    }

                    RubbishScanActivity.this.finish();
                    break;
                // Applies a ScanResult carried in msg.obj to the groups, using the same filtering
                // onResult uses below.
                case 107:
                    CacheScanManager.ScanResult result = (CacheScanManager.ScanResult) msg.obj;
                    Iterator<ListGroupItemForRubbish> iter = groups.iterator();
                    while (iter.hasNext()) {
                        ListGroupItemForRubbish g = iter.next();
                        if (result.type == g.displayType) {
                            g.checkState = 101;
                            g.size = result.totalSize;
                            g.children = result.items;
                            if (g.children != null && !g.children.isEmpty() && g.size != 0) {
                                Iterator<FileItem> it = g.children.iterator();
                                while (it.hasNext()) {
                                    FileItem item = it.next();
                                    if (item.size == 0) {
                                        it.remove();
                                        continue;
                                    }
                                    if (!DeviceUtils.isDeviceFiltered(getApplicationContext()) && 3 == item.type) {
                                        if (item.children != null) {
                                            for (FileItem subItem : item.children) {
                                                subItem.checkState = 101;
                                                subItem.cleanSize = 0;
                                            }
                                        }
                                        item.checkState = 101;
                                        item.cleanSize = 0;
                                        selectedSize -= item.size;
                                    }
                                    item.parentGroup = g;
                                }
                                g.refreshState();
                            } else {
                                iter.remove();
                            }
                        }
                    }
                    break;
            }
        }
    };

    private String fromSource;
    private String sourceName = "Junk Files";

    /**
     * Three gates run in order: guard create, guard show, then FantasyCore status. Each one sets
     * bypassed and calls super.onCreate before leaving. Only the status gate also finishes the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isGuardEnabled = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        if (!ActivityGuard.canCreate(isGuardEnabled, getClass().getName())) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        if (!ActivityGuard.canShow(isGuardEnabled, getClass().getName())) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            return;
        }

        if (FantasyCore.getStatus() != 0) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }

        super.onCreate(savedInstanceState);
        final boolean needShowRubbishPermissionActivity;
        selmeVio = getIntent().getBooleanExtra("key_extra_is_deep_clean", false);
        selmeVioNoPermission = getIntent().getBooleanExtra("key_extra_deep_clean_not_need_permission", false);
        fromSource = getIntent().getStringExtra("key_statistic_constants_from_source");
        // Trace of the handoff: when the check applies and storage is not granted, deep clean goes
        // to turbo clean and anything else goes to the permission guide with the same extras.
        // Either way this screen then finishes.
        if (ProFeatureCheck.shouldCheckPermission() && !PermissionChecker.hasPermissions(RubbishScanActivity.this, PermissionConstants.STORAGE)) {
            //检测清理权限
            if (selmeVio) {
                StatsReporter.logEvent("Turbo Clean", "Activity", fromSource, "Main Features", "Guide");
                startCleaning();
            } else {
                //跳转到Guide界面
                StatsReporter.logEvent("Junk Files", "Activity", fromSource, "Main Features", "Guide");
                RubbishPermissionActivity.start(RubbishScanActivity.this, getIntent().getExtras());
            }
            needShowRubbishPermissionActivity = true;
        } else {
            // With storage granted, for example deep clean true on a device that is not filtered
            // with the not-need-permission flag false, the flow goes to turbo clean. If that flag
            // is true, the deep scan runs here instead.
            if (selmeVio && !DeviceUtils.isDeviceFiltered(getApplicationContext()) && !selmeVioNoPermission) {
                StatsReporter.logEvent("Turbo Clean", "Activity", fromSource, "Main Features", "Guide");
                startCleaning();
                needShowRubbishPermissionActivity = true;
            } else {
                needShowRubbishPermissionActivity = false;
            }
        }
        // After a handoff the scan is never started, so scanListener stays null and onDestroy does
        // not call stopPendingScan.
        if (needShowRubbishPermissionActivity) {
            finish();
            return;
        } else {
            if (selmeVio) {
                StatsReporter.logEvent("Turbo Clean", "Activity", fromSource, "Main Features", "Features");
            } else {
                StatsReporter.logEvent("Junk Files", "Activity", fromSource, "Main Features", "Features");
            }
        }
        // do scan...
        groups = ListGroupItemForRubbish.getLoadingGroups(getApplicationContext());
        appContext = getApplicationContext();
        //是否只清理系统缓存
        if (selmeVio) {
            PrefUtil.putBoolean(this, "SP_FIRST_SHOW_RUBBISH_PERMISSION_CLEAN", true);
            if (!ScanSupport.isDeepScanAvailable(appContext)) {
                showOptimizedAndFinish();
                RubbishStats.reportCleanResult("complete", 0, false, "system", 0);
                return;
            }
        } else {
            if (!ScanSupport.isScanAvailable(appContext)) {
                showOptimizedAndFinish();
                RubbishStats.reportCleanResult("complete", 0, false, "system", 0);
                return;
            }
        }

        setContentView(R.layout.activity_rubbish_scan);
        setStatusBarColor(getResources().getColor(R.color.color_main_status_color));
        backButton = findViewById(R.id.iv_back);
        scanCircle = findViewById(R.id.rubbish_scan_circle_area);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.junk_files);
        turboIcon = findViewById(R.id.rubbish_turboclean_icon);
        // The transition name "CONTENT" matches the name in the pair built for message 106.
        ViewCompat.setTransitionName(scanCircle, "SLOGON");
        progressArea = findViewById(R.id.rubbish_scan_progress_area);
        ViewCompat.setTransitionName(progressArea, "CONTENT");
        increaseLayout = findViewById(R.id.layout_rubbish_scan_increaselayout);
        cacheJunkArea = findViewById(R.id.cache_junk_area);
        residualJunkArea = findViewById(R.id.residual_junk_area);
        otherJunkArea = findViewById(R.id.other_junk_area);
        // Each area gets two drawables and its label before any animation starts.
        cacheJunkArea.init(R.drawable.ic_cache_junk_finish, R.drawable.ic_cache_junk, getString(R.string.junk_cache));
        residualJunkArea.init(R.drawable.ic_resu_junkfiles_finish, R.drawable.ic_redu_junkfiles, getString(R.string.junk_residual));
        otherJunkArea.init(R.drawable.ic_clean_more_finish, R.drawable.ic_clean_more, getString(R.string.junk_more));

        // In deep mode the residual area is hidden, but message 103 still marks it finished.
        if (selmeVio) {
            titleView.setText(R.string.string_clean_system_cache);
            residualJunkArea.setVisibility(View.GONE);
            turboIcon.setImageResource(R.drawable.pic_turbo_icon);
            turboIcon.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(this);
        // do scan..
        if (workHandler == null) {
            workHandler = new Handler(LooperProvider.getLooper()) {
                @Override
                public final void handleMessage(Message msg) {
                    switch (msg.what) {
                        // The callback is registered before startScan is called, so results
                        // reported while the scan starts already have a listener.
                        case 101:

                            scanListener = new CacheScanManager.ScanCallback(appContext) {
                                @Override
                                public final void onProgress(final int type, final long size) {
                                    // Progress reports of types 13, 16, 17 and 18 never move the
                                    // counter.
                                    switch (type) {
                                        case 13:
                                        case 16:
                                        case 17:
                                        case 18:
                                            break;
                                        default:
                                            if (increaseLayout != null) {
                                                IncreaseLinearlayout layout = increaseLayout;
                                                // A size is posted only when no update is already
                                                // queued, and later sizes are dropped rather than
                                                // added. For example, 4096 then 8192 within the 30
                                                // ms delay posts just 4096.
                                                if ((size > 0 || size == -10011) && layout.sizeHandler != null
                                                        && !layout.sizeHandler.hasMessages(101)) {
                                                    // Busy only while an update is queued: an empty
                                                    // find must not keep the count from finishing.
                                                    layout.idle = false;
                                                    // -10011 posts a refresh without adding size
                                                    long increment = size == -10011 ? 0 : size;
                                                    Message message = layout.sizeHandler.obtainMessage(101, Long.valueOf(increment));
                                                    layout.sizeHandler.sendMessageDelayed(message, 30);
                                                }
                                            }
                                            break;
                                    }

                                }

                                @Override
                                public final void onResult(CacheScanManager.ScanResult result) {
                                    switch (result.type) {
                                        // The file results (not junk) are kept out of
                                        // the totals and the groups.
                                        case CacheScanManager.TYPE_LARGE:
                                        case CacheScanManager.TYPE_VIDEO:
                                        case CacheScanManager.TYPE_AUDIO:
                                        case CacheScanManager.TYPE_DOWNLOAD:
                                        case CacheScanManager.TYPE_IMAGE:
                                            break;
                                        default:
                                            totalSize += result.totalSize;
                                            selectedSize += result.junkSize;
                                            List<FileItem> children = result.items;
                                            // For example, type-3 children of 150 MB and then 120
                                            // MB set this to 157286400 and then 125829120. The
                                            // last child of at least 104857600 bytes wins.
                                            if (!DeviceUtils.isDeviceFiltered(RubbishScanActivity.this.getApplicationContext()) && children != null && children.size() > 0) {
                                                for (FileItem item : children) {
                                                    if (3 == item.type) {
                                                        if (item.size >= 100 * 1024 * 1024) {
                                                            largeItemSize = item.size;
                                                        }
                                                    }
                                                }
                                            }
                                            if (increaseLayout != null) {
                                                increaseLayout.setResize(result.totalSize);
                                            }
                                            // The matching group takes the result's size and
                                            // items. Zero-size children are removed. On a device
                                            // that is not filtered, each type-3 item and its
                                            // children get checkState 101 with cleanSize 0, and
                                            // the item's size leaves selectedSize. For example,
                                            // junkSize 500 with a 200-byte type-3 child nets +300.
                                            Iterator<ListGroupItemForRubbish> iter = groups.iterator();
                                            while (iter.hasNext()) {
                                                ListGroupItemForRubbish g = iter.next();
                                                if (result.type == g.displayType) {
                                                    g.checkState = 101;
                                                    g.size = result.totalSize;
                                                    g.children = result.items;
                                                    // Removal goes through the iterators, because
                                                    // removing from the lists during a for-each would
                                                    // throw ConcurrentModificationException.
                                                    if (g.children != null && !g.children.isEmpty() && g.size != 0) {
                                                        Iterator<FileItem> it = g.children.iterator();
                                                        while (it.hasNext()) {
                                                            FileItem item = it.next();
                                                            if (item.size == 0) {
                                                                it.remove();
                                                                continue;
                                                            }
                                                            if (!DeviceUtils.isDeviceFiltered(RubbishScanActivity.this.getApplicationContext()) && 3 == item.type) {
                                                                if (item.children != null) {
                                                                    for (FileItem subItem : item.children) {
                                                                        subItem.checkState = 101;
                                                                        subItem.cleanSize = 0;
                                                                    }
                                                                }
                                                                item.checkState = 101;
                                                                item.cleanSize = 0;
                                                                selectedSize -= item.size;
                                                            }
                                                            item.parentGroup = g;
                                                        }
                                                        // Runs after every child has been adjusted, so the
                                                        // group state reflects the final children.
                                                        g.refreshState();
                                                    } else {
                                                        iter.remove();
                                                    }
                                                }
                                            }
                                            break;
                                    }


                                }

                                @Override
                                public final void onScanTypeFinished(int type) {
                                    synchronized (typeDone) {
                                        typeDone.put(type, 1);
                                    }
                                    if (isTypesDone(cacheTypes)) {
                                        cacheJunkArea.markFinished();
                                    }
                                    if (isTypesDone(residualTypes)) {
                                        residualJunkArea.markFinished();
                                    }
                                    if (isTypesDone(otherTypes)) {
                                        otherJunkArea.markFinished();
                                    }
                                }

                                @Override
                                public final void onScanFinished() {
                                    if (increaseLayout != null) {
                                        IncreaseLinearlayout layout = increaseLayout;
                                        long cost = layout.startTime > 0 ? SystemClock.elapsedRealtime() - layout.startTime : 0;
                                        layout.scanFinished = true;
                                        layout.finalSize = layout.currentSize;
                                        if (cost > 2000) {
                                            layout.step = IncreaseLinearlayout.longScanStep;
                                        } else {
                                            layout.step = IncreaseLinearlayout.shortScanStep;
                                        }
                                        if (layout.idle) {
                                            layout.sizeHandler.obtainMessage(101).sendToTarget();
                                        }
                                    }
                                    CacheScanManager.getInstance(RubbishScanActivity.this.getApplicationContext()).totalJunkSize = totalSize;
                                    Bundle data = new Bundle();
                                    data.putString("name_s", "Time");
                                    data.putString("container_s", "Activity");
                                    data.putString("from_source_s", "JunkFilesPage");
                                    AnalyticsTracker tracker = AnalyticsTracker.getTracker("default", null, false);
                                    tracker.start().bind(trackId).report(67240565, data);
                                    uiHandler.sendEmptyMessage(103);
                                }
                            };
                            CacheScanManager inst = CacheScanManager.getInstance(getApplicationContext());
                            inst.addCallback(scanListener);
                            List<String> whitelists = PackageSizeHelper.getPackageNames(appContext);
                            List<ScanTargetProvider.ScanTarget> scanTargets = ScanTargetProvider.getTargets
                                    (appContext);
                            // The id is set on the session before startScan, and reused by the
                            // finish report in onScanFinished.
                            trackId = "track-" + System.currentTimeMillis();
                            AnalyticsTracker tracker = AnalyticsTracker.getTracker("default", null, false);
                            tracker.start();
                            AnalyticsSession.setTrackId(trackId);
                            inst.startScan(whitelists, scanTargets, selmeVio);
                            // Opens the session that onDestroy ends with the same token.
                            RubbishStats.attach("phone", sessionToken);
                            uiHandler.sendEmptyMessage(101);
                            break;
                    }
                }

            };
        }
        // Registered before the scan starts, so onResizeDone can reach this screen when the
        // counter settles.
        increaseLayout.setSizeChangeListener(this);
        workHandler.obtainMessage(101).sendToTarget();
        ActionCounter.record(appContext, 10113, 1);
        ActionCounter.record(appContext, 10049, 1);

        ActionCounter.record(appContext, 10137, 1);

        final Intent extra = getIntent();
        if (extra != null) {
            // A value of 1 marks entry from a notification: it logs, preloads an ad and counts
            // 10115. Any other value logs with sourceName, which deep clean switches to "TURBO
            // CLEAN".
            final int enterExtra = extra.getIntExtra("NOTIFICATION_EXTRA", 0);
            if (1 == enterExtra) {
                StatsReporter.logEvent("Notification", "Junk Files", null);
                AdManager.getInstance().preloadAd();
                // 统计Notification进入统计
                StatsReporter.logEvent("RUBBISH SCAN PAGE", "Activity", "Notification");
                //累计"通知栏进入垃圾清理"Action记录
                ActionCounter.record(appContext, 10115, 1);
            } else {
                if (selmeVio) {
                    sourceName = "TURBO CLEAN";
                }
                //普通启动
                StatsReporter.logEvent("RUBBISH SCAN PAGE", "Activity", sourceName);
            }
        }
        BaseMainService.startMainService(this, "com.albeno.security.pro.enter.rubbish");
        ScanEntryTracker.onEnter();
        //推送
        String statisticName = getIntent().getStringExtra("key_statistic_constants_name");
        // The push event is logged only when the name extra is present and not empty.
        if (!TextUtils.isEmpty(statisticName)) {
            StatsReporter.logEvent(statisticName, "Notification", "Notification", getIntent().getStringExtra("key_statistic_constants_type"));
        }
        PrefUtil.putBoolean(getApplicationContext().getApplicationContext(), "sp_key_has_used_junk_size", true);
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            onBackPressed();
        }
    }

    /**
     * Waits for the slowest area. For example, remaining times of 400, 900 and 0 ms post 105 after
     * 900 ms. Nothing is posted while finishing.
     */
    @Override
    public final void onResizeDone() {
        if (!isFinishing()) {
            long delay = cacheJunkArea.getRemainingTime();
            delay = Math.max(delay, otherJunkArea.getRemainingTime());
            delay = Math.max(delay, residualJunkArea.getRemainingTime());
            uiHandler.sendEmptyMessageDelayed(105, delay);
        }

    }

    @Override
    protected final boolean isProcessActivity() {
        return true;
    }

    /**
     * Passes the launch extras on, or null when there are none.
     */
    private void startCleaning() {
        Bundle args = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras() : null;
        AdManager.getInstance().openTurboClean(this, args);
    }


    /**
     * Maps each reported type id to 1. SparseIntArray returns 0 for keys that are absent, so
     * unreported ids read as not done.
     */
    SparseIntArray typeDone = new SparseIntArray();

    /**
     * Takes the lock for each id, not for the whole loop. An empty array counts as done.
     */
    private boolean isTypesDone(int[] ids) {
        for (int t : ids) {
            synchronized (typeDone) {
                if (typeDone.get(t) != 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows a zero-size optimized result and finishes. It can run before any view is bound.
     */
    private void showOptimizedAndFinish() {

        Bundle extra = new Bundle();
        extra.putLong("junk_size", 0);
        extra.putBoolean("BUNDLE_CAN_CLEAR_SYS_CACHE", false);
        extra.putBoolean("use_anim", true);
        AdManager.getInstance().showResult(RubbishScanActivity.this, getString(R.string.string_optimized), "",
                selmeVio, extra);
        finish();
    }

    /**
     * Runs only once, guarded by finished. That flag also tells onDestroy that the scan screen
     * reached its exit.
     */
    private void stopAnimations() {
        if (finished) {
            return;
        }
        finished = true;
        if (scanCircle != null) {
            scanCircle.stopRotation();
        }
        if (cacheJunkArea != null) {
            cacheJunkArea.stopAnim();
        }
        if (residualJunkArea != null) {
            residualJunkArea.stopAnim();
        }
        if (otherJunkArea != null) {
            otherJunkArea.stopAnim();
        }
    }

    private boolean finished = false;

    /**
     * Teardown order: unregister the callback, stop a scan that was started but never reached the
     * list, stop the animations, then clear both queues so a delayed 105 or 106, or a queued 101,
     * cannot run after destroy.
     */
    @Override protected void onDestroy() {
        if (bypassed) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        CacheScanManager.getInstance(getApplicationContext()).removeCallback(scanListener);
        // Leaving before the list opened also stops the scan this screen started.
        if (scanListener != null && !finished) {
            CacheScanManager.stopPendingScan();
        }
        stopAnimations();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        // Ends the session that attach opened with the same token.
        RubbishStats.reportSessionEnd(sessionToken);
    }


}
