/*
 * Caches app labels in a thread-safe map, keyed by package name or APK path as GlideModel uses
 * them. The icon loader fills the map through put as it reads icons. getLabel reads the map and,
 * on a miss, asks PackageManager itself, which needs init to have run first. archiveInfo is the
 * shared way both read an APK file that is not installed.
 */
package com.android.commonlib.glidemodel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App labels for the keys of GlideModel: a package name, or the path of an APK file. Labels the
 * GlideModel loader has read are kept; others are looked up once Glide has set up the loader.
 */
public final class GlideTextHelper {
    private static final Map<String, String> labels = new ConcurrentHashMap<>();
    /**
     * Volatile because init runs during Glide setup, while getLabel may be called from any thread.
     */
    private static volatile Context appContext;

    private GlideTextHelper() {
    }

    static void init(Context context) {
        appContext = context;
    }

    static void put(String key, CharSequence label) {
        // ConcurrentHashMap rejects null keys and values, so a null key or label is dropped
        // instead of throwing.
        if (key != null && label != null) {
            labels.put(key, label.toString());
        }
    }

    static ApplicationInfo archiveInfo(PackageManager pm, String apkPath) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // Pointing both source dirs at the file lets loadLabel and loadIcon read the archive's
        // resources.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo;
    }

    /** The label for a package name or APK path; "" when it is not known. */
    public static String getLabel(String packageNameOrPath) {
        if (packageNameOrPath == null || packageNameOrPath.length() == 0) {
            return "";
        }
        String label = labels.get(packageNameOrPath);
        if (label != null) {
            return label;
        }
        Context context = appContext;
        if (context == null) {
            // An answer given before init is not cached, so a later call can still find the label.
            return "";
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            // The same rule as GlideModel: a leading "/" marks an APK path, anything else a
            // package name.
            if (packageNameOrPath.startsWith("/")) {
                info = archiveInfo(pm, packageNameOrPath);
            } else {
                info = pm.getApplicationInfo(packageNameOrPath, 0);
            }
        } catch (Exception e) {
        }
        if (info == null) {
            // Package names are not cached on a miss, so an app installed later still gets its
            // label.
            if (packageNameOrPath.startsWith("/")) {
                // a file is parsed once: a path that is no APK stays without a label
                labels.put(packageNameOrPath, "");
            }
            return "";
        }
        put(packageNameOrPath, info.loadLabel(pm));
        // The label is read back from the map because put skips a null label; in that case "" is
        // returned.
        String found = labels.get(packageNameOrPath);
        return found != null ? found : "";
    }
}
