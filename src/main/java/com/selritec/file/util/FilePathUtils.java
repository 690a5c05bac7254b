/*
 * Gives the folder part of a path as text, returning "" instead of null when the path is null or
 * has no folder.
 */
package com.selritec.file.util;

import java.io.File;

/**
 * Parts of file paths.
 */
public final class FilePathUtils {

    private FilePathUtils() {
    }

    /** The folder of a path, without a trailing "/"; "" when there is none. */
    public static String getParentPath(String path) {
        // "/a/b/c.txt" gives "/a/b"; "c.txt" has no parent, so File gives null, which the next
        // step turns into "".
        String parent = path == null ? null : new File(path).getParent();
        return parent == null ? "" : parent;
    }
}
