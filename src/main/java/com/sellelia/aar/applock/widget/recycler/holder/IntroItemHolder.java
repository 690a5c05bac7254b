/*
 * bind keeps the IntroItem for later clicks, refreshes the app's checked flag from
 * AppLockPrefsData, and draws the label, the icon and the lock mark. onClick works on that same
 * kept item, so a tap always acts on the app that was bound last.
 */
package com.sellelia.aar.applock.widget.recycler.holder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.sellelia.aar.applock.R;
import com.sellelia.aar.applock.model.app.LockAppInfo;
import com.sellelia.aar.applock.share.AppLockPrefsData;
import com.sellelia.aar.applock.widget.recycler.data.IntroItem;

import java.util.List;

/**
 * An app cell: icon, label and the lock mark. A tap flips the lock and hands the app, with its
 * new state, to the item's listener.
 */
public class IntroItemHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Called after the flip, so info.checked already holds the new state.
     */
    public interface OnItemClickListener {
        void onItemClick(LockAppInfo info);
    }

    private final PackageManager packageManager;
    private final ImageView iconView;
    private final TextView labelView;
    private final ImageView lockView;
    private IntroItem item;

    public IntroItemHolder(Context context, View itemView) {
        super(itemView);
        // Kept so that each bind can load the current icon by package name.
        packageManager = context.getPackageManager();
        iconView = itemView.findViewById(R.id.applock_intro_item_icon);
        labelView = itemView.findViewById(R.id.applock_intro_item_label);
        lockView = itemView.findViewById(R.id.applock_intro_item_lock);
        // The whole cell takes the tap, not just the lock mark.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Object data) {
        item = (IntroItem) data;
        LockAppInfo info = item.appInfo;
        // The saved list decides: apps locked in bulk (the recommended ones) show as locked too.
        List<String> locked = AppLockPrefsData.getLockedApps();
        // Before AppLockPrefsData.init the list is null, and the flag keeps whatever it already
        // held.
        if (locked != null) {
            info.checked = locked.contains(info.packageName);
        }
        labelView.setText(info.label);
        // If the package has been removed since the lists were built, the icon is cleared instead
        // of the holder failing.
        try {
            iconView.setImageDrawable(packageManager.getApplicationIcon(info.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            iconView.setImageDrawable(null);
        }
        // The lock mark shows the state through its selected flag.
        lockView.setSelected(info.checked);
    }

    @Override
    public void onClick(View v) {
        // A tap before the first bind finds no item and is ignored.
        if (item == null || item.appInfo == null) {
            return;
        }
        // Only the in-memory flag and the mark change here. bind takes checked from the saved list
        // again, so a tap lasts across rebinds only if the listener records it in
        // AppLockPrefsData.
        item.appInfo.checked = !item.appInfo.checked;
        lockView.setSelected(item.appInfo.checked);
        if (item.listener != null) {
            item.listener.onItemClick(item.appInfo);
        }
    }
}
