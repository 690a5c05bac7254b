/*
 * Lists the user-installed packages and asks for the storage size of one package. queryPackageSize
 * picks its route by API level. Below 26 it calls PackageManager.getPackageSizeInfo through
 * reflection, which answers on the given legacy observer; if that call fails, it answers the
 * observer itself with empty figures and a failed flag. From 26 it queries StorageStatsManager on
 * the caller's thread and hands the result, or null, to the listener. getPackageNames gives the
 * names the junk scan leaves out.
 */
package com.selritec.scan.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Process;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Installed packages and their storage sizes.
 */
public final class PackageSizeHelper {

    private PackageSizeHelper() {
    }

    /** Receives the storage figures of one package; stats is null when they cannot be read. */
    public interface StatsListener {
        void onStats(String pkg, StorageStats stats);
    }

    /** The packages the user installed (system apps left out). */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        List<PackageInfo> packages = new ArrayList<>();
        // Flag 0 asks for the basic package data only.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // A package with no application info is kept, because it cannot be shown to be a
            // system app.
            if (info.applicationInfo == null
                    || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info);
            }
        }
        return packages;
    }

    /** The packages the junk scan leaves alone: this app's own data is never junk. */
    public static List<String> getPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        // Only this app's own name. The list is new on each call, so callers may add to it.
        names.add(context.getPackageName());
        return names;
    }

    /**
     * Queries the size of one package and always answers: below API 26 through the legacy
     * observer, from API 26 through the listener (with null stats when they are not allowed or
     * cannot be read).
     */
    public static void queryPackageSize(PackageManager pm, String pkg, Context context,
            IPackageStatsObserver.Stub legacy, boolean allowStorageStats, StatsListener listener) {
        if (Build.VERSION.SDK_INT < 26) {
            try {
                // The method is looked up on the manager's runtime class. Any failure here, from a
                // missing method to an exception inside invoke, falls to the catch below.
                Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                method.invoke(pm, pkg, legacy);
            } catch (Exception e) {
                try {
                    // The observer still gets one reply for this package, marked as failed and
                    // with empty figures.
                    legacy.onGetStatsCompleted(new PackageStats(pkg), false);
                } catch (RemoteException ignored) {
                    // Same process: not thrown.
                }
            }
            return;
        }
        StorageStats stats = null;
        if (allowStorageStats) {
            try {
                StorageStatsManager manager = context.getSystemService(StorageStatsManager.class);
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                // storageUuid selects the volume the app is installed on, and the figures are for
                // the current user only. Any exception, such as a missing package or access that
                // is not allowed, leaves stats null.
                stats = manager.queryStatsForPackage(info.storageUuid, pkg, Process.myUserHandle());
            } catch (Exception e) {
                // Answered below without figures.
            }
        }
        // On this route the answer is given before the method returns; with a null listener
        // nothing is reported.
        if (listener != null) {
            listener.onStats(pkg, stats);
        }
    }
}
