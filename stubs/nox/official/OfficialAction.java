/*
 * Stand-in for the update/promotion SDK's official-site action (nox.official). No update service
 * is used: nothing is downloaded, so the action fails.
 */
package nox.official;

import android.content.Context;

import com.nox.data.NoxInfo;

public class OfficialAction {

    public OfficialAction(NoxInfo info, String source) {
    }

    public boolean execute(Context context) {
        return false;
    }
}
