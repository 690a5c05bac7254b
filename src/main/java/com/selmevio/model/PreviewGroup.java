package com.selmevio.model;

import com.albeno.ui.listitem.FileItem;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;

import java.util.Collections;
import java.util.List;

/**
 * One folder of low-resolution images in the image grid: its cells are the images of fileItem.
 * The footer row (type 100) has no fileItem.
 */
public class PreviewGroup extends ExpandableGroup {

    public FileItem fileItem;
    /** 0 for a folder, 100 for the footer. */
    public int type;
    public boolean expanded;
    /** 101 unchecked, 102 checked, 103 partly checked; the header row derives it from the images. */
    public int checkState = 101;

    @Override
    public int getType() {
        return type;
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
        if (fileItem == null || fileItem.children == null) {
            return Collections.emptyList();
        }
        return fileItem.children;
    }
}
