/*
 * Base holder for list rows; the list views in this library call bind with the row's item on each
 * holder that extends it.
 */
package com.android.commonlib.recycler.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common base of the list holders. bind receives the row's item; the default does nothing.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Object item) {
    }
}
