package com.valdeza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.commonlib.widget.expandable.model.ExpandableItem;
import com.apus.taskmanager.processclear.ProcessRunningInfo;
import com.valdeza.data.model.BatteryChildItem;
import com.valdeza.data.model.BatteryGroupItem;

import java.util.ArrayList;
import java.util.List;

final class BatterySaverActivity$5 extends BroadcastReceiver {
    final BatterySaverActivity activity;

    BatterySaverActivity$5(BatterySaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        String pkg = null;
        if (data != null) {
            pkg = data.getSchemeSpecificPart();
        }
        // 复制当前数据集合
        List<BatteryGroupItem> dataItems = new ArrayList<>();
        // Iterates a copy of the list. The groups are the same objects as in batteryItems.
        dataItems.addAll(activity.batteryItems);
        // Only PACKAGE_REMOVED broadcasts with a package name are handled.
        if (!"android.intent.action.PACKAGE_REMOVED".equals(action) || TextUtils.isEmpty(pkg)) {
            return;
        }
        boolean removed = false;
        for (int i = 0; i < dataItems.size(); i++) {
            BatteryGroupItem item = dataItems.get(i);
            // Only type-0 groups and their type-1 children are searched for the removed package.
            if (item == null || item.getType() != 0) {
                continue;
            }
            List<ExpandableItem> items = item.getChildrenList();
            if (items == null) {
                continue;
            }
            for (int j = 0; j < items.size(); j++) {
                ExpandableItem expandableItem = items.get(j);
                if (expandableItem == null || expandableItem.getType() != 1) {
                    continue;
                }
                BatteryChildItem child = (BatteryChildItem) expandableItem;
                if (child.processes == null) {
                    continue;
                }
                for (int k = 0; k < child.processes.size(); k++) {
                    ProcessRunningInfo process = child.processes.get(k);
                    if (process == null || process.packageName == null) {
                        continue;
                    }
                    // 找到被卸载的应用，移除对应子项
                    if (process.packageName.equals(pkg)) {
                        // Removes the first child holding the package and stops, so at most one
                        // child is removed per broadcast.
                        items.remove(expandableItem);
                        removed = true;
                        break;
                    }
                }
                if (removed) {
                    break;
                }
            }
            if (removed) {
                break;
            }
        }
        // The list, button and header are refreshed only when something was actually removed.
        if (removed) {
            activity.updateBottomButtonAndHeader();
        }
    }
}
