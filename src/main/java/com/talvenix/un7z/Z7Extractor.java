/*
 * Extracts an archive into a directory through a native routine from the un7zip library, which is
 * loaded when the class initializes. extractArchive returns 999 if either path is empty, the
 * archive is missing, or the target can't be created and isn't an existing directory. Otherwise it
 * returns the native result.
 */
package com.talvenix.un7z;

import android.text.TextUtils;

import java.io.File;

public class Z7Extractor {
    static {
        System.loadLibrary("un7zip");
    }

    public static int extractArchive(String filePath, String targetDir) {
        File file = new File(filePath);
        if (TextUtils.isEmpty(filePath)
                || !file.exists()
                || TextUtils.isEmpty(targetDir)) {
            return 999;
        }

        // the target must be a newly created or an existing directory
        File tDir = new File(targetDir);
        // For example, a missing target is created, while an existing regular file fails both
        // tests and yields 999.
        boolean success = !tDir.exists() && tDir.mkdirs();
        success = (success || (tDir.exists() && tDir.isDirectory()));
        if (!success) {
            return 999;
        }

        return nExtractFile(filePath, targetDir, null, IN_BUF_SIZE);
    }

    private static native int nExtractFile(String zPath, String tPath, IExtractCallback callback, long inBufSize);

    private static final long IN_BUF_SIZE = 0x1000000L;
}
