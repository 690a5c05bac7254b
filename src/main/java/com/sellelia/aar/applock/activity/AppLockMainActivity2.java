/*
 * Shows the app lock's apps in a three-column grid and saves each lock change as it is made. Rows
 * come from the static lists in AppLockCache, which are loaded here when they or the locked-app
 * set are missing. CommonRecyclerView asks fillItems for rows when loadData runs, and
 * createViewHolder for their holders. Taps reach onItemClick because every row carries this
 * activity as its listener.
 */
package com.sellelia.aar.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.commonlib.utils.PackageUtils;
import com.android.commonlib.recycler.CommonRecyclerView;
import com.android.commonlib.recycler.RecyclerItem;
import com.android.commonlib.widget.expandable.model.ExpandableItem;
import com.sellelia.aar.applock.R;
import com.sellelia.aar.applock.data.AppLockCache;
import com.sellelia.aar.applock.model.app.LockAppInfo;
import com.sellelia.aar.applock.share.AppLockPrefsData;
import com.sellelia.aar.applock.widget.recycler.data.IntroItem;
import com.sellelia.aar.applock.widget.recycler.holder.IntroItemHolder;

import java.util.List;

/**
 * The app lock's main page: every launchable app with its lock; a tap locks or unlocks it.
 */
public class AppLockMainActivity2 extends Activity implements IntroItemHolder.OnItemClickListener {

    public static void start(Context context) {
        PackageUtils.startActivity(context, new Intent(context, AppLockMainActivity2.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_main);
        // The cache is loaded when either the recommended list or the locked-app set is still
        // null; otherwise the lists already in memory are shown.
        if (AppLockCache.recommendList == null || AppLockPrefsData.getLockedApps() == null) {
            AppLockCache.load(this);
        }
        CommonRecyclerView listView = findViewById(R.id.applock_main_list);
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        listView.setCallback(new CommonRecyclerView.Callback() {
            @Override
            public void fillItems(List<RecyclerItem> out) {
                // Recommended apps come first, then the others, each in its list's order.
                addApps(out, AppLockCache.recommendList);
                addApps(out, AppLockCache.otherList);
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
                // viewType is ignored: every row uses an IntroItemHolder with the same item
                // layout.
                return new IntroItemHolder(context, LayoutInflater.from(context)
                        .inflate(R.layout.layout_applock_intro_item, parent, false));
            }
        });
        listView.loadData();
    }

    private void addApps(List<RecyclerItem> out, List<ExpandableItem> apps) {
        for (ExpandableItem app : apps) {
            IntroItem item = new IntroItem();
            // The cast requires both cache lists to hold only LockAppInfo; anything else throws
            // ClassCastException.
            item.appInfo = (LockAppInfo) app;
            item.listener = this;
            item.type = 2;
            out.add(item);
        }
    }

    @Override
    public void onItemClick(LockAppInfo info) {
        // checked decides the direction: true adds the package to the locked apps and false
        // removes it. save runs after every tap, so each change is stored at once.
        if (info.checked) {
            AppLockPrefsData.addLockedApp(info.packageName);
        } else {
            AppLockPrefsData.removeLockedApp(info.packageName);
        }
        AppLockPrefsData.save();
    }
}
