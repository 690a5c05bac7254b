/*
 * Group model fixed to one type at construction; the type picks the adapter's title and is the key
 * CheckHelper uses in selectedMap. children holds the BatteryChildItem rows and is returned live
 * by getChildrenList, so rows are added through it, as ProcessDataManager.group does. members and
 * selected mirror the group's apps and the checked subset, and manager links back for listeners.
 */
package com.valdeza.data.model;

import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.android.commonlib.widget.expandable.model.ExpandableItem;
import com.apus.taskmanager.processclear.ProcessRunningInfo;
import com.valdeza.data.ProcessDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the battery list by drain: type 0 high (stopping them is advised), 1 medium, 2 low.
 */
public class BatteryGroupItem extends ExpandableGroup {
    private final int type;
    private final List<ExpandableItem> children = new ArrayList<>();
    /** Every app of the group, and those of them the user picked. */
    public List<ProcessRunningInfo> members = new ArrayList<>();
    /**
     * ProcessDataManager.group fills this only for type 0 groups; the adapter compares its size
     * with members to decide whether the group box is checked.
     */
    public List<ProcessRunningInfo> selected = new ArrayList<>();
    /** The manager whose listeners the group's check box and rows call. */
    public ProcessDataManager manager;

    public BatteryGroupItem(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public List<ExpandableItem> getChildrenList() {
        return children;
    }
}
