/*
 * Stand-in for the update/promotion SDK's app-store action (nox.market). No update service is
 * used: no store page is opened, so the action fails.
 */
package nox.market;

import android.content.Context;

import com.nox.data.NoxInfo;

public class MarketAction {

    public MarketAction(NoxInfo info, String source) {
    }

    public boolean execute(Context context) {
        return false;
    }
}
