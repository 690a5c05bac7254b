/*
 * Deletes the files that scans found, and falls back to the granted SD-card document tree when
 * plain file deletion leaves a path in place. Each handled path goes into a shared list, which
 * notifyCleaned later drains to the media scanner while also storing the clean time, so
 * deleteFiles calls should come first. Both methods lock on the list itself. clean separately asks
 * the package manager, through reflection, to free app caches on older platforms.
 */
package com.selritec.cache.scanner.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.albeno.global.utils.PrefUtil;
import com.albeno.ui.listitem.FileItem;
import com.selritec.scan.target.ScanTargetProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes what the scans found.
 */
public final class CacheCleaner {

    /**
     * Paths handled since the last notifyCleaned. The list is static and shared by all callers, so
     * every access synchronizes on it.
     */
    private static final List<String> lastDeleted = new ArrayList<>();

    private CacheCleaner() {
    }

    /**
     * Deletes the path of each item, folders with their contents. A path on the SD card that
     * plain file access cannot delete goes through the granted SD-card tree.
     */
    public static void deleteFiles(Context context, List<FileItem> items) {
        if (items == null) {
            return;
        }
        List<String> sdRoots = new ArrayList<>();
        for (ScanTargetProvider.ScanTarget target : ScanTargetProvider.getTargets(context)) {
            // Only targets of type 2 supply roots for the SD-card fallback.
            if (target.type == 2) {
                sdRoots.add(target.path);
            }
        }
        synchronized (lastDeleted) {
            for (FileItem item : items) {
                if (item == null || TextUtils.isEmpty(item.path)) {
                    continue;
                }
                File file = new File(item.path);
                delete(file);
                // A file that still exists was not removed by plain access. The first root that
                // prefixes the path is cut off, so root "/storage/AB" and path "/storage/AB/x/y"
                // give "/x/y".
                if (file.exists()) {
                    for (String root : sdRoots) {
                        if (item.path.startsWith(root)) {
                            deleteOnSdCard(context, item.path.substring(root.length()));
                            break;
                        }
                    }
                }
                // The path is recorded whether or not any deletion succeeded.
                lastDeleted.add(item.path);
            }
        }
    }

    /** Records the time of this clean and lets the media scanner drop the deleted files. */
    public static void notifyCleaned(Context context) {
        PrefUtil.putLong(context, "cache_cleaner_last_clean_time", System.currentTimeMillis());
        String[] paths;
        synchronized (lastDeleted) {
            // Copying and clearing under the lock lets scanFile run outside it. Paths added
            // afterwards wait for the next call.
            paths = lastDeleted.toArray(new String[0]);
            lastDeleted.clear();
        }
        if (paths.length > 0) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
        }
    }

    /** Asks the system to free the apps' caches (only possible below API 23). */
    public static void clean(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Class<?> observer = Class.forName("android.content.pm.IPackageDataObserver");
            Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class, observer);
            // Long.MAX_VALUE requests as much space as possible, and the null observer means no
            // callback. Any failure is swallowed.
            method.invoke(pm, Long.MAX_VALUE, null);
        } catch (Exception e) {
            // Not available on this device.
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void delete(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
        // Children go first because a non-empty folder won't delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void deleteOnSdCard(Context context, String relativePath) {
        String uri = PrefUtil.getString(context, "shareper_sdcard_uri", "");
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(uri));
        // Walks the tree one segment at a time, skipping the empty leading segment. A missing name
        // makes findFile return null, and then nothing is deleted.
        for (String name : relativePath.split("/")) {
            if (document == null) {
                return;
            }
            if (!name.isEmpty()) {
                document = document.findFile(name);
            }
        }
        if (document != null) {
            document.delete();
        }
    }
}
