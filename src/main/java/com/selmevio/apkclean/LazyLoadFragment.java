/*
 * Defers loading until the fragment is visible and its activity is created, then calls loadData;
 * this class never resets dataLoaded, even when onDestroyView clears viewCreated.
 */
package com.selmevio.apkclean;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class LazyLoadFragment extends Fragment {
    protected boolean viewCreated;
    protected boolean visibleToUser;
    protected boolean dataLoaded;

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        loadIfReady();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        loadIfReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    /**
     * If the view is created and visible, load the data.
     */
    private void loadIfReady() {
        // dataLoaded is set only after loadData returns, so if loadData throws, a later call tries
        // again.
        if (visibleToUser && viewCreated && !dataLoaded) {
            loadData();
            dataLoaded = true;
        }
    }

    public abstract void loadData();
}
