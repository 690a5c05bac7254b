/*
 * A list row holder with no data: it binds nothing, so the row shows only its inflated layout.
 */
package com.selritec.cache.ui.holder;

import android.content.Context;
import android.view.View;

import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;

/**
 * The footer row of a list: an empty spacer so the last row clears the delete button.
 */
public class BottomViewHolder extends GroupViewHolder {

    public BottomViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /**
     * Ignores the group and the index, so the row looks the same at every position.
     */
    @Override
    public void bindGroup(ExpandableGroup group, int groupIndex) {
    }
}
