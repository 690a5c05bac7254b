/*
 * A null path and a path with no file both give -1, while an empty file that exists gives 0.
 */
package com.albeno.av.common.utils;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** The file's length, or -1 when there is no such file. */
    public static long getSize(String path) {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        return file.exists() ? file.length() : -1;
    }
}
