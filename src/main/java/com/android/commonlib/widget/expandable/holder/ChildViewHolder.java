/*
 * Base for the view holder of a child row. It keeps the Context it was built with for subclasses,
 * and leaves binding to bindChild, which receives the child together with its group and both
 * indexes.
 */
package com.android.commonlib.widget.expandable.holder;

import android.content.Context;
import android.view.View;

import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;

/**
 * Holder of a child row; childIndex is the child's index inside its group.
 */
public abstract class ChildViewHolder extends BaseViewHolder {
    protected Context context;

    public ChildViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public abstract void bindChild(ExpandableGroup group, ExpandableChild child, int groupIndex,
            int childIndex);
}
