/*
 * Finishes itself right after creation whenever FantasyCore.getStatus() returns nonzero; otherwise
 * it runs the PermissionActivity permission flow unchanged.
 */
package org.obleren.permission;

import android.os.Bundle;

import com.fantasy.core.FantasyCore;

public class P2 extends PermissionActivity {

    private boolean finishRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (FantasyCore.getStatus() != 0) {
            finishRequested = true;
            // Activity.onCreate must still run before finish, or the platform throws.
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }
        super.onCreate(savedInstanceState);
    }
}
