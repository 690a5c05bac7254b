/*
 * Shared fixtures for the app manager tests, built on Robolectric shadows of the package manager,
 * storage stats, usage stats and app ops. They open AppManagerActivity, find its fragments, match
 * the intents it started and drive the main looper. reset must run first in each test because the
 * loader singletons and STARTED are static and outlive a test. Tests install apps and grant access
 * before calling open.
 */
package com.selmevio.apkclean;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.selmevio.activity.AppManagerActivity;
import com.selmevio.apps.AppScanner;
import com.selmevio.appsize.AppSizeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test input for the app manager: installed apps with sizes and times, and the user's grants. */
public final class Apps {
    /**
     * 1 << 20 is 1048576 bytes; being a long, products such as 800 * MB do not overflow int.
     */
    public static final long MB = 1 << 20;
    /**
     * Milliseconds in a day, as a long: 300 days is 25920000000 ms, which is beyond the int range.
     */
    static final long DAY = 86400000L;
    /**
     * Started intents already drained from the shadow queue but not yet matched, kept so that one
     * started() call does not lose the others.
     */
    private static final List<Intent> STARTED = new ArrayList<>();

    /**
     * The app loaders live for the process: each test starts with new ones. Usage access starts
     * off (Robolectric's app ops allow every op unless told otherwise).
     */
    public static void reset() throws Exception {
        setUsage(AppOpsManager.MODE_IGNORED);
        STARTED.clear();
        // Each class's static field named instance is set to null through reflection, so the next
        // access creates a fresh one; a class without that field makes reset throw
        // NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{AppSizeManager.class, AppScanner.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a user app with its data size, installed and (when > 0) last used days ago. */
    public static void install(String pkg, long bytes, int installedDaysAgo, int usedDaysAgo) {
        long now = System.currentTimeMillis();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = now - installedDaysAgo * DAY;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the text after the last dot, so com.example.game becomes game; a name
        // without a dot is kept whole because lastIndexOf returns -1.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        // The same UUID is used to register the storage stats below, so a lookup by the app's
        // storageUuid finds them.
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(app().getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        // Only dataBytes is set; the other size fields of the stats stay 0.
        stats.dataBytes = bytes;
        shadowOf(app().getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
                pkg, Process.myUserHandle(), stats);
        // usedDaysAgo of 0 or less adds no usage record at all, so the app looks never used.
        if (usedDaysAgo > 0) {
            long used = now - usedDaysAgo * DAY;
            // The same record goes into both the yearly and the best interval, so a query on
            // either interval finds it.
            for (int interval : new int[]{UsageStatsManager.INTERVAL_YEARLY, UsageStatsManager.INTERVAL_BEST}) {
                shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(interval,
                        ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                                .setFirstTimeStamp(used).setLastTimeStamp(used).setLastTimeUsed(used).build());
            }
        }
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** The user turns usage access on in Settings. */
    public static void allowUsage() {
        setUsage(AppOpsManager.MODE_ALLOWED);
        idle();
    }

    private static void setUsage(int mode) {
        // The mode is keyed by this process's uid and the app's package name.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), mode);
    }

    /** What the system broadcasts once a package is removed or its data cleared. */
    public static void systemBroadcast(String action, String pkg) {
        // The data URI has the form package:pkg; idling afterwards delivers the broadcast before
        // the caller asserts.
        app().sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
        idle();
    }

    public static ActivityController<AppManagerActivity> open(boolean deleteApk) {
        return Robolectric.buildActivity(AppManagerActivity.class, new Intent(app(), AppManagerActivity.class)
                .putExtra("intent_key_delete_apk", deleteApk)).setup();
    }

    public static <T> T fragment(AppManagerActivity activity, Class<T> type) {
        // Returns the first attached fragment of that type, or null if none is attached yet.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The first started activity not yet looked at with this action or class. */
    public static Intent started(String actionOrClass) {
        // Drains the shadow's queue of started activities, putting each intent at the front of
        // STARTED.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            STARTED.add(0, i);
        }
        for (Intent i : STARTED) {
            // && binds tighter than ||, so an intent matches by action, or by component class name
            // when it has a component. Returning right after remove avoids modifying the list
            // mid-iteration; null means no match.
            if (actionOrClass.equals(i.getAction()) || i.getComponent() != null
                    && actionOrClass.equals(i.getComponent().getClassName())) {
                STARTED.remove(i);
                return i;
            }
        }
        return null;
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background loaders and delayed messages run until the condition holds (5 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds, each sleeping 20 ms of real time so background threads progress and
        // advancing the looper clock 20 ms so delayed messages run. That is about 5 s in all. It
        // never fails on timeout; callers assert afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
