/*
 * Builds the list of running apps and delivers it to a Callback, either on the caller's thread or
 * on a new thread. A scan merges up to three sources into one map keyed by package: running
 * processes, running services when includeServices is set, and on Android 8 and later every
 * installed app not flagged as stopped. add filters and merges each hit, keeping the strongest
 * importance and summing memory. The finished list goes into a static cache shared by all
 * scanners, and the callback always receives fresh copies, so callers can mark them without
 * touching the cache.
 */
package com.apus.taskmanager.processclear;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the apps that run now: the running processes and, with includeServices, the running
 * services. From Android 8 the system shows an app only its own processes, so there every
 * installed app that is not in the stopped state counts as running too. Our own app is never
 * listed, nor system apps with filterSystemApps.
 */
public class ProcessScanner {

    public interface Callback {
        void onScanFinished(List<ProcessRunningInfo> list);
    }

    /**
     * Static, so a scan by one scanner can serve a later scanner that sets useCache. It holds the
     * originals, never the copies handed out.
     */
    private static List<ProcessRunningInfo> lastResult;

    public boolean filterSystemApps;
    public boolean includeServices;
    /** Hands back the last scan's result, when there is one, instead of scanning again. */
    public boolean useCache;

    private final Context context;
    private final Callback callback;

    public ProcessScanner(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * With async true the callback runs on the new thread rather than the caller's, so a UI caller
     * has to switch threads before touching views.
     */
    public void startScan(boolean async) {
        Runnable scan = new Runnable() {
            @Override
            public void run() {
                scan();
            }
        };
        if (async) {
            new Thread(scan, "ProcessScanner").start();
        } else {
            scan.run();
        }
    }

    private void scan() {
        // Without useCache, or before any scan has finished, result is null and a full scan runs.
        List<ProcessRunningInfo> result = useCache ? lastResult : null;
        if (result == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // LinkedHashMap keeps first-seen order, so apps from running processes come before
            // those found only through services or the installed list.
            Map<String, ProcessRunningInfo> found = new LinkedHashMap<>();
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Without pkgList the process name is tried as the package. A name that is no
                    // installed package, such as one with a :suffix, is dropped in add when
                    // getApplicationInfo fails.
                    String[] packages = process.pkgList != null ? process.pkgList : new String[]{process.processName};
                    for (String pkg : packages) {
                        add(found, am, pkg, process.pid, process.importance);
                    }
                }
            }
            if (includeServices) {
                // At most 200 services are requested. Passing pid 0 means no memory is read for
                // them.
                List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
                if (services != null) {
                    for (ActivityManager.RunningServiceInfo service : services) {
                        add(found, am, service.service.getPackageName(), 0, service.foreground
                                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE
                                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
                    }
                }
            }
            // These apps get pid 0 and the cached importance, so they add no memory and do not
            // change an app already seen with a stronger importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
                    // FLAG_STOPPED marks apps that were force-stopped or never launched; those are
                    // left out.
                    if ((app.flags & ApplicationInfo.FLAG_STOPPED) == 0) {
                        add(found, am, app.packageName, 0, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
                    }
                }
            }
            result = new ArrayList<>(found.values());
            lastResult = result;
        }
        // Each scan hands out its own copies, so one page's picks do not show in the next.
        List<ProcessRunningInfo> copies = new ArrayList<>();
        for (ProcessRunningInfo info : result) {
            ProcessRunningInfo copy = new ProcessRunningInfo(info.packageName);
            copy.useMemory = info.useMemory;
            copy.importance = info.importance;
            copies.add(copy);
        }
        // The callback runs on the scanning thread, once per startScan.
        callback.onScanFinished(copies);
    }

    private void add(Map<String, ProcessRunningInfo> found, ActivityManager am, String pkg, int pid, int importance) {
        // Our own package and a null name are skipped before any lookup.
        if (pkg == null || pkg.equals(context.getPackageName())) {
            return;
        }
        ProcessRunningInfo info = found.get(pkg);
        if (info == null) {
            ApplicationInfo app;
            try {
                // A package the package manager does not know is dropped.
                app = context.getPackageManager().getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            if (filterSystemApps && (app.flags
                    & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return;
            }
            info = new ProcessRunningInfo(pkg);
            found.put(pkg, info);
        }
        // A smaller importance constant means the system keeps the app more firmly, so the
        // strongest source wins. For example, an app seen as a cached process (400) and as a
        // foreground service (125) ends with 125.
        info.importance = Math.min(info.importance, importance);
        // Each process's PSS is added, so an app with two processes gets their sum. A process
        // listing several packages adds its whole PSS to each one.
        if (pid > 0) {
            try {
                Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{pid});
                if (memory != null && memory.length > 0) {
                    // getTotalPss is in kilobytes; multiplying by 1024L converts it to bytes in
                    // long arithmetic, so 2048 kB gives 2097152.
                    info.useMemory += memory[0].getTotalPss() * 1024L;
                }
            } catch (Exception e) {
                // the system keeps other apps' memory to itself
            }
        }
    }
}
