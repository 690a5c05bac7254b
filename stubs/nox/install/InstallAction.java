/*
 * Stand-in for the update/promotion SDK's install action (nox.install). No update service is
 * used: there is nothing to install, so the action fails.
 */
package nox.install;

import android.content.Context;

import com.nox.data.NoxInfo;

public class InstallAction {

    public InstallAction(NoxInfo info, boolean silent, String source) {
    }

    public boolean execute(Context context) {
        return false;
    }
}
