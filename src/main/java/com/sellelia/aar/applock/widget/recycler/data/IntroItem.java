/*
 * Data for one grid cell: type picks the holder, and IntroItemHolder reads appInfo when it binds
 * and listener when the cell is tapped.
 */
package com.sellelia.aar.applock.widget.recycler.data;

import com.android.commonlib.recycler.RecyclerItem;
import com.sellelia.aar.applock.model.app.LockAppInfo;
import com.sellelia.aar.applock.widget.recycler.holder.IntroItemHolder;

/**
 * A cell of the app-lock grid: type 2 an app, 3 an empty filler.
 */
public class IntroItem implements RecyclerItem {
    public LockAppInfo appInfo;
    public IntroItemHolder.OnItemClickListener listener;
    public int type;

    @Override
    public int getType() {
        return type;
    }
}
