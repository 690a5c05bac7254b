/*
 * Wraps a child row view and binds nothing; the context is accepted but not kept.
 */
package com.sellelia.aar.applock.widget.recycler.holder;

import android.content.Context;
import android.view.View;

import com.android.commonlib.recycler.holder.BaseViewHolder;

/**
 * A child row of the app-lock list (view type 1); the intro grid builds none.
 */
public class IntroChildHolder extends BaseViewHolder {

    public IntroChildHolder(Context context, View itemView) {
        super(itemView);
    }
}
