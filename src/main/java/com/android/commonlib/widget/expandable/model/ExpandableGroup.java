/*
 * Row model for a group row. It keeps its own expanded flag and hands out its children through
 * getChildrenList.
 */
package com.android.commonlib.widget.expandable.model;

import java.util.List;

/**
 * A group row of an expandable list. Its children follow it while it is expanded, which it is
 * by default.
 */
public abstract class ExpandableGroup implements ExpandableItem {
    private boolean expand = true;

    @Override
    public abstract int getType();

    /**
     * Returns a raw List, so callers cast its elements to the child type themselves.
     */
    public abstract List getChildrenList();

    public boolean isExpand() {
        return expand;
    }

    public void setIsExpand(boolean expand) {
        this.expand = expand;
    }
}
