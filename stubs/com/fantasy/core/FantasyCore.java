/*
 * Stand-in for the activity-gate SDK's status call (com.fantasy.core). The real SDK is not
 * served; here every activity may run, so the status is always 0.
 */
package com.fantasy.core;

public final class FantasyCore {

    private FantasyCore() {
    }

    public static int getStatus() {
        return 0;
    }
}
