/*
 * Answers two questions for the file manager: whether the removable card's tree may be written,
 * and which visible entries one folder holds. hasPermission works in order: it reads the scan
 * targets, then the tree uri stored in preferences, then the persisted uri grants, and returns as
 * soon as one step decides. scan turns one folder listing into FileInfo rows. Both methods are
 * static, so the instance that prepare() hands out carries no state.
 */
package com.selmevio.common;

import android.content.Context;
import android.content.UriPermission;
import android.text.TextUtils;

import com.albeno.global.utils.PrefUtil;
import com.selritec.scan.target.ScanTargetProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists folders for the file manager and tells whether the SD card may be written.
 */
public final class FileScanner {

    private static final FileScanner INSTANCE = new FileScanner();

    private FileScanner() {
    }

    public static FileScanner prepare() {
        return INSTANCE;
    }

    /**
     * True when there is no removable card, or when the card's tree, stored under
     * "shareper_sdcard_uri", is still granted with write access.
     */
    public static boolean hasPermission(Context context) {
        boolean hasCard = false;
        for (ScanTargetProvider.ScanTarget target : ScanTargetProvider.getTargets(context)) {
            // The |= keeps looping after a match, because only whether any target has type 2
            // matters, not which one.
            hasCard |= target.type == 2;
        }
        if (!hasCard) {
            return true;
        }
        // An unset key yields the empty default, which means no tree was ever picked, so writing
        // is refused.
        String uri = PrefUtil.getString(context, "shareper_sdcard_uri", "");
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // This is an exact match on the whole uri string, and a read-only grant for the same
            // tree does not count.
            if (permission.isWritePermission() && uri.equals(permission.getUri().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The entries of one folder, hidden ones left out. */
    public static List<FileInfo> scan(String dirPath) {
        List<FileInfo> infos = new ArrayList<>();
        // A null or empty path, a path that is not a folder, or a failed listing all end in the
        // empty list, never in null.
        File[] files = TextUtils.isEmpty(dirPath) ? null : new File(dirPath).listFiles();
        if (files == null) {
            return infos;
        }
        for (File file : files) {
            // Names that begin with a dot are skipped, and the rest keep the order listFiles gave,
            // unsorted.
            if (file.getName().startsWith(".")) {
                continue;
            }
            FileInfo info = new FileInfo();
            info.isDirectory = file.isDirectory();
            info.name = file.getName();
            info.size = file.length();
            info.modifiedTime = file.lastModified();
            info.path = file.getPath();
            infos.add(info);
        }
        return infos;
    }
}
