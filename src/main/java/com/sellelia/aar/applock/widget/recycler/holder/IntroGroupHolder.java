/*
 * Wraps a group row view and binds nothing; the context is accepted but not kept.
 */
package com.sellelia.aar.applock.widget.recycler.holder;

import android.content.Context;
import android.view.View;

import com.android.commonlib.recycler.holder.BaseViewHolder;

/**
 * A group row of the app-lock list (view type 0); the intro grid builds none.
 */
public class IntroGroupHolder extends BaseViewHolder {

    public IntroGroupHolder(Context context, View itemView) {
        super(itemView);
    }
}
