/*
 * Stand-in for the update/promotion SDK's core (com.nox.core). No update service is used: no
 * update is offered and a deep link leads nowhere.
 */
package com.nox.core;

import android.content.Context;

import com.nox.NoxConfig;
import com.nox.data.NoxInfo;

public final class NoxCore {

    private static NoxCore instance;

    public NoxConfig config = new NoxConfig();

    private NoxCore() {
    }

    public static synchronized NoxCore getInstance() {
        if (instance == null) {
            instance = new NoxCore();
        }
        return instance;
    }

    public static void handleDeepLink(Context context, NoxInfo info) {
    }
}
