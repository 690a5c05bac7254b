/*
 * Adapts a FileItem to the expandable list; the group starts collapsed, and setIsExpand only
 * stores the flag.
 */
package com.selmevio.model;

import com.albeno.ui.listitem.FileItem;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;

import java.util.Collections;
import java.util.List;

/**
 * One set of duplicate files in the duplicate list: its rows are the copies of fileItem, shown
 * only while the set is expanded.
 */
public class DuplicateGroup extends ExpandableGroup {

    public FileItem fileItem;
    public boolean expanded;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isExpand() {
        return expanded;
    }

    @Override
    public void setIsExpand(boolean expand) {
        expanded = expand;
    }

    @Override
    public List<FileItem> getChildrenList() {
        // Without a fileItem or its children the group has no rows, and the shared empty list
        // cannot be added to; otherwise the children list itself is returned, so changes to it
        // show in the group.
        if (fileItem == null || fileItem.children == null) {
            return Collections.emptyList();
        }
        return fileItem.children;
    }
}
