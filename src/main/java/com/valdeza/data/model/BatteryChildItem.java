/*
 * Row model whose processes list ProcessDataManager fills with exactly one app; the adapter reads
 * only the first entry, and getType returns 1 for every row.
 */
package com.valdeza.data.model;

import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.apus.taskmanager.processclear.ProcessRunningInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the battery list: the apps it shows (one per row here).
 */
public class BatteryChildItem extends ExpandableChild {
    public List<ProcessRunningInfo> processes = new ArrayList<>();

    @Override
    public int getType() {
        return 1;
    }
}
