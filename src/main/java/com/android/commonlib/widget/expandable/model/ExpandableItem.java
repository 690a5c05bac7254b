/*
 * Common type of group rows and child rows, each naming its view type through getType.
 */
package com.android.commonlib.widget.expandable.model;

import com.android.commonlib.recycler.RecyclerItem;

/**
 * A group or child row of an expandable list.
 */
public interface ExpandableItem extends RecyclerItem {
    int getType();
}
