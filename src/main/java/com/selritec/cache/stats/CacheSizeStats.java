/*
 * One shared static byte counter, with no synchronization or reset of its own.
 */
package com.selritec.cache.stats;

/** The bytes freed by the app cleaners (AppCleanActivity) while the clean-more screen is open. */
public class CacheSizeStats {
    public static long savedSize;
}
