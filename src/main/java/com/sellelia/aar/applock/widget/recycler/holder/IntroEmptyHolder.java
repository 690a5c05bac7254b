/*
 * Wraps the filler cell's view; it binds nothing, so the cell stays blank.
 */
package com.sellelia.aar.applock.widget.recycler.holder;

import android.view.View;

import com.android.commonlib.recycler.holder.BaseViewHolder;

/**
 * A blank filler cell at the end of the grid.
 */
public class IntroEmptyHolder extends BaseViewHolder {

    public IntroEmptyHolder(View itemView) {
        super(itemView);
    }
}
