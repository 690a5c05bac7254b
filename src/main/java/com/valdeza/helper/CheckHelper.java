/*
 * Static handler for a group check box. It sets every member's checked flag, replaces the
 * selectedMap entry for the group's type with either all members or an empty list, then calls the
 * manager's childCheckListener.
 */
package com.valdeza.helper;

import com.apus.taskmanager.processclear.ProcessRunningInfo;
import com.valdeza.data.model.BatteryGroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The check box of a battery group: (un)checks every app of the group, then tells the listener.
 */
public final class CheckHelper {

    private CheckHelper() {
    }

    public interface Listener {
        void onChecked(boolean checked, int groupIndex, int groupType);
    }

    public static void onGroupChecked(BatteryGroupItem group, int groupIndex, boolean checked) {
        for (ProcessRunningInfo process : group.members) {
            process.setIsChecked(checked);
        }
        List<ProcessRunningInfo> selection = new ArrayList<>();
        if (checked) {
            selection.addAll(group.members);
        }
        // The entry is replaced rather than merged, so a type's selection is always the whole
        // group or nothing after this call.
        group.manager.selectedMap.put(group.getType(), selection);
        // Both group.manager and its childCheckListener must be set, or this throws
        // NullPointerException.
        group.manager.childCheckListener.onChecked(checked, groupIndex, group.getType());
    }
}
