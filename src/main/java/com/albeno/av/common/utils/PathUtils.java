/*
 * encode and decode return their input unchanged, so a stored path and a lookup key both equal the
 * plain file path.
 */
package com.albeno.av.common.utils;

/**
 * How a path is stored in the database; it is kept as it is.
 */
public final class PathUtils {

    private PathUtils() {
    }

    public static String encode(String path) {
        return path;
    }

    public static String decode(String path) {
        return path;
    }
}
