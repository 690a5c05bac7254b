/*
 * Holds only the Listener type for taps on app rows; the adapter passes childIndex 0 because each
 * row holds one app.
 */
package com.valdeza.helper;

import com.valdeza.data.model.BatteryChildItem;

/**
 * A tap on an app row of the battery list.
 */
public final class ChildClickHelper {

    private ChildClickHelper() {
    }

    public interface Listener {
        /** childIndex is the position of the tapped app in child.processes. */
        void onChildClick(BatteryChildItem child, int groupIndex, int childIndex);
    }
}
