/*
 * The unused-apps card has view type 2; apps starts as an empty list, and totalSize and fileCount
 * start at 0.
 */
package com.selmevio.model;

import com.selmevio.appsize.AppSizeItem;

import java.util.ArrayList;
import java.util.List;

/** Card of the apps not used for weeks; totalSize and fileCount are the last bind's figures. */
public class UnusedAppsItem extends CardModel {
    public List<AppSizeItem> apps = new ArrayList<>();
    public long totalSize;
    public int fileCount;

    @Override
    public int getType() {
        return 2;
    }
}
