/*
 * Stand-in for the ad library's store of ad unit ids (com.lib.ads.unit). No ad service is used,
 * so no unit id is known: every key gives "".
 */
package com.lib.ads.unit;

import android.content.Context;

public final class AdUnitIdStore {

    private static AdUnitIdStore instance;

    private AdUnitIdStore() {
    }

    public static synchronized AdUnitIdStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdUnitIdStore();
        }
        return instance;
    }

    public String getUnitId(String key) {
        return "";
    }
}
