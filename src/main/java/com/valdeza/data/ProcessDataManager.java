/*
 * The scanner calls ScanCallback.onScanFinished on its own thread, which runs group. group stores
 * each positive memory reading in power.db or fills a missing one from the last stored reading,
 * sorts apps by memory, buckets them by importance and preselects every type 0 app. The results
 * are built in locals and only published to selectedMap, minutesMap and scanCompleted inside a
 * Runnable posted to the main looper, so after a scan these fields change on the main thread
 * alone. callback is read when that Runnable runs, so it must be set by then to get the result.
 */
package com.valdeza.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apus.taskmanager.processclear.ProcessRunningInfo;
import com.apus.taskmanager.processclear.ProcessScanner;
import com.valdeza.cloud.db.database.PowerDao;
import com.valdeza.cloud.db.database.PowerDataBase;
import com.valdeza.cloud.db.database.PowerDbHolder;
import com.valdeza.cloud.db.database.PowerRecord;
import com.valdeza.data.model.BatteryChildItem;
import com.valdeza.data.model.BatteryGroupItem;
import com.valdeza.helper.CheckHelper;
import com.valdeza.helper.ChildClickHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a scan of the running apps into the battery list: groups by drain (0 high, 1 medium,
 * 2 low), the high ones picked in advance, and the minutes each app gives when stopped, from the
 * memory it holds (now, or at an earlier scan kept in power.db).
 */
public class ProcessDataManager {

    /** Memory an app of each group holds when the system does not tell: 0 high, 1 medium, 2 low. */
    private static final long[] TYPICAL_USE = {100L * 1024 * 1024, 50L * 1024 * 1024, 20L * 1024 * 1024};
    /** Stopping an app gives one minute of battery per this much memory, and at least one. */
    private static final long BYTES_PER_MINUTE = 10L * 1024 * 1024;

    public Context context;
    public DataCallback callback;
    public ChildClickHelper.Listener childClickListener;
    public CheckHelper.Listener childCheckListener;
    public boolean freezeEnabled;
    /**
     * Becomes true on the main thread when a scan's result is delivered; nothing here sets it back
     * to false.
     */
    public boolean scanCompleted;
    /** The picked apps of each group type. */
    public Map<Integer, List<ProcessRunningInfo>> selectedMap = new HashMap<>();
    /** Package to the minutes of battery life stopping it gives. */
    public Map<String, Integer> minutesMap = new HashMap<>();

    /**
     * Bound to the main looper whatever thread builds the manager, so posts from the scan thread
     * land on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProcessDataManager(Context context, int caller) {
        this.context = context;
    }

    /**
     * False when the type has no entry or an empty list; right after a scan only key 0 has an
     * entry.
     */
    public boolean hasSelection(int groupType) {
        List<ProcessRunningInfo> list = selectedMap.get(groupType);
        return list != null && !list.isEmpty();
    }

    public interface DataCallback {
        /** The final result of a scan. */
        void onDataLoaded(List<BatteryGroupItem> groups, List<ProcessRunningInfo> selected);

        /** A result that is complete or not yet. */
        void onDataLoaded(List<BatteryGroupItem> groups, List<ProcessRunningInfo> selected, boolean complete);
    }

    /** Groups a finished scan, on the scan's thread, and hands the result over on the main thread. */
    public static class ScanCallback implements ProcessScanner.Callback {
        private final ProcessDataManager manager;

        public ScanCallback(ProcessDataManager manager) {
            this.manager = manager;
        }

        @Override
        public void onScanFinished(List<ProcessRunningInfo> list) {
            manager.group(list);
        }
    }

    /**
     * Runs on the scan thread and does Room calls synchronously, which Room refuses on the main
     * thread by default; it also sorts the caller's list in place and overwrites useMemory.
     */
    void group(List<ProcessRunningInfo> list) {
        PowerDataBase db = PowerDbHolder.getInstance().dataBase;
        for (ProcessRunningInfo info : list) {
            try {
                // Without a database the loop stops at once, and every app keeps the memory the
                // scan found.
                if (db == null) {
                    break;
                }
                PowerDao dao = db.powerDao();
                if (info.useMemory > 0) {
                    PowerRecord record = new PowerRecord();
                    record.packageName = info.packageName;
                    record.time = System.currentTimeMillis();
                    record.value = info.useMemory;
                    dao.insert(record);
                } else {
                    // lastValue yields 0 when no positive reading exists, and that 0 makes the
                    // group's typical value apply below.
                    info.useMemory = dao.lastValue(info.packageName);
                }
            } catch (Exception e) {
                // no history: the app keeps what the scan found
            }
        }
        // Within a group the apps holding most memory come first.
        Collections.sort(list, new Comparator<ProcessRunningInfo>() {
            @Override
            public int compare(ProcessRunningInfo a, ProcessRunningInfo b) {
                return Long.compare(b.useMemory, a.useMemory);
            }
        });
        // Indexed by type; a slot gets a group only when an app of that type appears, so the final
        // list can hold fewer than three groups and a group's position need not equal its type.
        BatteryGroupItem[] byType = new BatteryGroupItem[3];
        final List<ProcessRunningInfo> selected = new ArrayList<>();
        Map<String, Integer> minutes = new HashMap<>();
        for (ProcessRunningInfo info : list) {
            // Apps kept running in the foreground or noticeably drain most, then those running a
            // service; cached or idle ones least.
            int type = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE ? 0
                    : info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE ? 1 : 2;
            // An app of type 1 with no known memory counts as 50 MB.
            long use = info.useMemory > 0 ? info.useMemory : TYPICAL_USE[type];
            if (byType[type] == null) {
                byType[type] = new BatteryGroupItem(type);
                byType[type].manager = this;
            }
            BatteryGroupItem group = byType[type];
            group.members.add(info);
            BatteryChildItem child = new BatteryChildItem();
            child.processes.add(info);
            group.getChildrenList().add(child);
            // Integer division rounds down: 35 MB gives 3 minutes, 5 MB gives 0 and is raised to
            // 1, and an unknown type 0 app at 100 MB gives 10.
            minutes.put(info.packageName, (int) Math.max(1, use / BYTES_PER_MINUTE));
            // Type 0 apps start checked, both in their group's selected list and in the overall
            // selection.
            if (type == 0) {
                info.setIsChecked(true);
                group.selected.add(info);
                selected.add(info);
            }
        }
        // Walking byType in index order yields the groups as high, medium, low; each group keeps
        // the memory order from the earlier sort.
        final List<BatteryGroupItem> groups = new ArrayList<>();
        for (BatteryGroupItem group : byType) {
            if (group != null) {
                groups.add(group);
            }
        }
        final Map<Integer, List<ProcessRunningInfo>> selection = new HashMap<>();
        // A separate copy, so the list in selectedMap and the list given to the callback are
        // distinct objects; only key 0 is filled.
        selection.put(0, new ArrayList<>(selected));
        // Publishing inside the posted Runnable keeps every write to the shared fields on the main
        // thread, where the adapter and CheckHelper read them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                selectedMap = selection;
                minutesMap = minutes;
                scanCompleted = true;
                if (callback != null) {
                    callback.onDataLoaded(groups, selected);
                }
            }
        });
    }
}
