/*
 * Base for the view holder of a group row. It keeps the Context it was built with for subclasses,
 * which fill the row in bindGroup from the group and its index.
 */
package com.android.commonlib.widget.expandable.holder;

import android.content.Context;
import android.view.View;

import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;

/**
 * Holder of a group row; groupIndex is the group's index in the loaded list.
 */
public abstract class GroupViewHolder extends BaseViewHolder {
    protected Context context;

    public GroupViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public abstract void bindGroup(ExpandableGroup group, int groupIndex);
}
