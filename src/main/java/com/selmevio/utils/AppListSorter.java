/*
 * Classifies apps by last-used time against a 28-day cut, using one aggregated usage snapshot.
 * getSortInfo must run before sort: it writes lastUsedTime into each app and returns the map and
 * clock that sort uses both to filter and to order. selectApps takes its own snapshot, and
 * selectOtherApps returns the rest of a list once a selection exists. An app that is missing from
 * the snapshot, or every app when usage cannot be read, gets 0 and so counts as unused.
 */
package com.selmevio.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.selmevio.appsize.AppSizeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits and sorts apps by when they were last used, from the usage stats of about the last 30
 * days. Each app's last-used time in ms is written into AppSizeItem.lastUsedTime (0 = not used in
 * that time), which the lists show as the last-used date.
 */
public final class AppListSorter {
    /**
     * The L keeps the products in long: 30 days is 2,592,000,000 ms, which is above the int
     * maximum of 2,147,483,647.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long QUERY_SPAN = 30 * DAY;
    /** Apps not used for this long are unused: the "4" weeks of string_unused_text. */
    private static final long UNUSED_SPAN = 28 * DAY;

    private AppListSorter() {
    }

    /** The last-used time of each app, by package name, at the time it was read. */
    public static class SortInfo {
        final Map<String, Long> lastUsed = new HashMap<>();
        /**
         * The clock is read once, so every filter test and comparison in one sort uses the same
         * time.
         */
        final long now;

        SortInfo(long now) {
            this.now = now;
        }

        long lastUsed(AppSizeItem app) {
            // A package that was not recorded gives 0, the same as an app that was never used.
            Long time = lastUsed.get(app.packageName);
            return time != null ? time : 0L;
        }
    }

    public static SortInfo getSortInfo(Context context, List<AppSizeItem> apps) {
        SortInfo info = new SortInfo(System.currentTimeMillis());
        Map<String, UsageStats> stats = queryUsage(context, info.now);
        if (apps != null) {
            for (AppSizeItem app : apps) {
                // A null package name is not looked up and gets 0, and it is still stored under
                // the null key, which HashMap allows.
                UsageStats usage = app.packageName != null ? stats.get(app.packageName) : null;
                app.lastUsedTime = usage != null ? usage.getLastTimeUsed() : 0L;
                info.lastUsed.put(app.packageName, app.lastUsedTime);
            }
        }
        return info;
    }

    /**
     * A new list of the apps unused for 4 weeks or more, without system apps and this app: least
     * recently used first, then largest first.
     */
    public static List<AppSizeItem> sort(Context context, List<AppSizeItem> apps, final SortInfo info) {
        List<AppSizeItem> result = new ArrayList<>();
        if (apps == null) {
            return result;
        }
        PackageManager pm = context.getPackageManager();
        String own = context.getPackageName();
        for (AppSizeItem app : apps) {
            // System apps, this app, null entries and packages that are no longer installed are
            // skipped before the age test.
            if (app == null || app.packageName == null || app.packageName.equals(own) || !isUserApp(pm, app.packageName)) {
                continue;
            }
            // A last-used time of 0 gives an age equal to now, so never-used apps always pass; an
            // app used exactly 28 days ago also passes, because the test is >=.
            if (info.now - info.lastUsed(app) >= UNUSED_SPAN) {
                result.add(app);
            }
        }
        Collections.sort(result, new Comparator<AppSizeItem>() {
            @Override
            public int compare(AppSizeItem a, AppSizeItem b) {
                long lastA = info.lastUsed(a);
                long lastB = info.lastUsed(b);
                // Comparing with < instead of subtracting keeps the long difference from being
                // narrowed to int. Example: B, never used (0), comes before A, used 40 days ago;
                // between two never-used apps, the 300 MB one comes before the 120 MB one.
                if (lastA != lastB) {
                    return lastA < lastB ? -1 : 1;
                }
                return a.totalSize == b.totalSize ? 0 : (a.totalSize > b.totalSize ? -1 : 1);
            }
        });
        return result;
    }

    /** The apps used within the last 4 weeks, in the order given. */
    public static List<AppSizeItem> selectApps(Context context, List<AppSizeItem> apps) {
        SortInfo info = getSortInfo(context, apps);
        List<AppSizeItem> result = new ArrayList<>();
        if (apps != null) {
            for (AppSizeItem app : apps) {
                // This is the complement of sort's age test: the app was used, less than 28 days
                // ago. System apps and this app are not filtered out here.
                if (app != null && info.lastUsed(app) > 0 && info.now - info.lastUsed(app) < UNUSED_SPAN) {
                    result.add(app);
                }
            }
        }
        return result;
    }

    /** The apps of apps that are not in selected, in the order given. */
    public static List<AppSizeItem> selectOtherApps(Context context, List<AppSizeItem> apps, List<AppSizeItem> selected) {
        List<AppSizeItem> result = new ArrayList<>();
        if (apps != null) {
            for (AppSizeItem app : apps) {
                // Membership is tested with List.contains, and so with AppSizeItem.equals; a null
                // selected keeps every app.
                if (selected == null || !selected.contains(app)) {
                    result.add(app);
                }
            }
        }
        return result;
    }

    private static Map<String, UsageStats> queryUsage(Context context, long now) {
        Map<String, UsageStats> stats = null;
        try {
            UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (manager != null) {
                // The 30-day window is wider than the 28-day cut, so an app last used 29 days ago
                // still has a time and is classed by it.
                stats = manager.queryAndAggregateUsageStats(now - QUERY_SPAN, now);
            }
        } catch (RuntimeException e) {
            stats = null;
        }
        return stats != null ? stats : new HashMap<String, UsageStats>();
    }

    private static boolean isUserApp(PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as not a user app, so sort leaves it out.
            return false;
        }
    }
}
