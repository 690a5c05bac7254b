/*
 * Row model of one entry, linked back to its FileGroup so the listeners can recount the selection.
 * getType returns 1, so the factory builds an ItemHolder for it.
 */
package com.selmevio.common;

import android.content.Context;

import com.android.commonlib.widget.expandable.model.ExpandableChild;

/**
 * One entry of a file-manager folder. state 101 unchecked, 102 checked; showCheckBox shows the check
 * box (multi-select), showAsGrid draws the entry as a grid cell.
 */
public class FileItem extends ExpandableChild {
    public FileGroup group;
    public FileInfo info;
    public FileItemCallbacks.FileItemListener listener;
    public int state = 101;
    public boolean showCheckBox;
    public boolean showAsGrid;

    /**
     * The context is not kept.
     */
    public FileItem(Context context) {
    }

    /**
     * Any state other than 102 counts as unchecked.
     */
    public boolean isChecked() {
        return state == 102;
    }

    @Override
    public int getType() {
        return 1;
    }
}
