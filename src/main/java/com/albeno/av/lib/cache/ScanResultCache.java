/*
 * Two process-wide lists of AvInfo, one for threats and one for the other scanned items; the
 * getters hand out the live lists, so callers add to, clear and read them directly, and nothing
 * here synchronizes that access.
 */
package com.albeno.av.lib.cache;

import com.albeno.av.lib.bean.AvInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the last scan, kept in memory: the threats, and the other scanned items.
 */
public final class ScanResultCache {
    private static final List<AvInfo> virus = new ArrayList<AvInfo>();
    private static final List<AvInfo> others = new ArrayList<AvInfo>();

    private ScanResultCache() {
    }

    public static List<AvInfo> getCachedVirus() {
        return virus;
    }

    public static List<AvInfo> getCachedOthers() {
        return others;
    }
}
