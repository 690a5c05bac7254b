/*
 * Shared base for the scan and file screens, adding to CommonBaseActivity one overridable flag
 * that is false unless a subclass overrides it.
 */
package com.selritec.cache.scanner.base;

import com.android.commonlib.CommonBaseActivity;

/**
 * Base activity of the scan and file screens.
 */
public abstract class ProcessBaseActivity extends CommonBaseActivity {

    /** Whether this screen is a process (scan) screen; the junk scan says so. */
    protected boolean isProcessActivity() {
        return false;
    }
}
