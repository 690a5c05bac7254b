/*
 * Lists the mounted storage volumes to scan, each as a ScanTarget with its root path and its total
 * and free bytes. getTargets puts the primary volume first when it is mounted, then adds removable
 * volumes. From API 30 it asks the StorageManager for them; below that it works back from the
 * app's per-volume files folders to each volume's root. One helper builds every target and reads
 * its figures through StatFs. A removable volume whose figures cannot be read is dropped, while
 * the primary one is kept with null sizeInfo.
 */
package com.selritec.scan.target;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.android.commonlib.utils.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted storage volumes to scan: the internal one and any removable card.
 */
public final class ScanTargetProvider {

    private ScanTargetProvider() {
    }

    /** A storage volume. path ends with "/". */
    public static class ScanTarget {
        /** 1 internal, 2 removable. */
        public int type;
        public String path;
        /**
         * Total and free bytes; null when StatFs could not read the volume, which only a primary
         * target can keep, since removable ones without figures are left out.
         */
        public SizeFormatter.SizeInfo sizeInfo;
    }

    public static List<ScanTarget> getTargets(Context context) {
        List<ScanTarget> targets = new ArrayList<>();
        ScanTarget primary = getPrimaryTarget();
        if (primary != null) {
            targets.add(primary);
        }
        // StorageVolume.getDirectory exists only from API 30, so older releases take the
        // files-folder route below.
        if (Build.VERSION.SDK_INT >= 30) {
            // The removable volumes the storage service lists.
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : manager.getStorageVolumes()) {
                // The primary volume, added above, is not added again here as long as it is not
                // reported as removable.
                if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                    addRemovable(targets, volume.getDirectory());
                }
            }
            return targets;
        }
        // Each volume holds the app's own files folder, <volume>/Android/data/<package>/files.
        File[] dirs = context.getExternalFilesDirs(null);
        // The array may hold null entries for volumes that are not available; those are skipped.
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) {
                continue;
            }
            String path = dir.getPath();
            // Example: "/storage/card/Android/data/p/files" is cut at the marker and gives the
            // root "/storage/card". indexOf gives -1 when the marker is missing and 0 when the
            // path starts with it, which would leave an empty root, so both cases are skipped.
            int end = path.indexOf("/Android/data/");
            if (end <= 0) {
                continue;
            }
            File root = new File(path.substring(0, end));
            // The primary volume is already in the list; the trailing "/" is added so the root
            // compares in the same form as target paths.
            if (primary != null && (root.getPath() + "/").equals(primary.path)) {
                continue;
            }
            try {
                // Both Environment calls throw IllegalArgumentException for a folder that is not
                // on a storage volume, so such entries are skipped.
                if (Environment.isExternalStorageRemovable(dir)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    addRemovable(targets, root);
                }
            } catch (IllegalArgumentException e) {
                // Not a storage volume.
            }
        }
        return targets;
    }

    /** The internal (primary) volume, or null when it is not mounted. */
    public static ScanTarget getPrimaryTarget() {
        // Any state other than mounted, read-only included, gives null, so the result of
        // getTargets can be empty.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return target(1, Environment.getExternalStorageDirectory());
    }

    /** Adds a removable volume; one whose figures cannot be read is left out. */
    private static void addRemovable(List<ScanTarget> targets, File root) {
        ScanTarget target = target(2, root);
        // Unlike the primary target, a removable target without figures is never added.
        if (target.sizeInfo != null) {
            targets.add(target);
        }
    }

    /**
     * Builds a target of the given type (1 internal, 2 removable). sizeInfo stays null when StatFs
     * rejects the path.
     */
    private static ScanTarget target(int type, File root) {
        ScanTarget target = new ScanTarget();
        target.type = type;
        target.path = root.getPath() + "/";
        try {
            StatFs statFs = new StatFs(root.getPath());
            SizeFormatter.SizeInfo info = new SizeFormatter.SizeInfo();
            info.total = statFs.getTotalBytes();
            // Available bytes are those the app may use, which can be fewer than the volume's free
            // blocks.
            info.free = statFs.getAvailableBytes();
            target.sizeInfo = info;
        } catch (IllegalArgumentException e) {
            // No figures for a volume that cannot be read.
        }
        return target;
    }
}
