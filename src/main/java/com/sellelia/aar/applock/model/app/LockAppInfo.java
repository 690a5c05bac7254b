/*
 * Holds one app's package name, label and lock flag, and reports view type 1 so an expandable list
 * treats it as a child row.
 */
package com.sellelia.aar.applock.model.app;

import com.android.commonlib.widget.expandable.model.ExpandableChild;

/**
 * A launchable app of the app lock; checked means locked.
 */
public class LockAppInfo extends ExpandableChild {
    public String packageName;
    public CharSequence label;
    public boolean checked;

    @Override
    public int getType() {
        return 1;
    }
}
