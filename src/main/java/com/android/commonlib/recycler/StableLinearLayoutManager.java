/*
 * LinearLayoutManager subclass that swallows index errors during layout and turns off predictive
 * item animations.
 */
package com.android.commonlib.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A LinearLayoutManager that survives a layout pass run while the data is changing under it.
 */
public class StableLinearLayoutManager extends LinearLayoutManager {

    public StableLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only an IndexOutOfBoundsException is caught; it is logged and that layout pass is
            // dropped, while other exceptions still propagate.
            Log.w("StableLinearLayout", "layout skipped: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView runs no predictive pre-layout pass for item changes.
        return false;
    }
}
