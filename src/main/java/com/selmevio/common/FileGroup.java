/*
 * Header model of a file-manager page: it holds the folder path, the select-all state and the
 * page's listener, and owns the entry list. getType returns 0, so the factory builds a GroupHolder
 * for it.
 */
package com.selmevio.common;

import com.android.commonlib.widget.expandable.model.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder shown by a file-manager page (header row) with its entries. state: 101 none,
 * 102 all, 103 some checked.
 */
public class FileGroup extends ExpandableGroup {
    public FileGroupCallbacks.FileGroupListener listener;
    public String path;
    public int state = 101;
    /**
     * Created once and returned live, so callers such as buildGroup add entries to it directly.
     */
    private final List<FileItem> children = new ArrayList<>();

    @Override
    public List<FileItem> getChildrenList() {
        return children;
    }

    @Override
    public int getType() {
        return 0;
    }
}
