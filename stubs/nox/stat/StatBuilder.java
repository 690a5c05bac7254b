/*
 * Stand-in for the update/promotion SDK's stat builder (nox.stat): puts the values of one offer
 * event into a Bundle for StatLogger.
 */
package nox.stat;

import android.os.Bundle;

public final class StatBuilder {

    private StatBuilder() {
    }

    public static Bundle build(long showId, String source, String type, String domain, String notifyState,
                               int result, String action, int versionCode, String versionName, int installType) {
        Bundle bundle = new Bundle();
        bundle.putLong("show_id_l", showId);
        bundle.putString("source_s", source);
        bundle.putString("type_s", type);
        bundle.putString("domain_s", domain);
        bundle.putString("notify_state_s", notifyState);
        bundle.putInt("result_i", result);
        bundle.putString("action_s", action);
        bundle.putInt("version_code_i", versionCode);
        bundle.putString("version_name_s", versionName);
        bundle.putInt("install_type_i", installType);
        return bundle;
    }
}
