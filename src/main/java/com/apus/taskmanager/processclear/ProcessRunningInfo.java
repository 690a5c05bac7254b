/*
 * Mutable record of one running app as ProcessScanner reports it, plus the user's pick on a list
 * page. Equality and hashing use only packageName, so sets and maps hold one info per app.
 */
package com.apus.taskmanager.processclear;

import android.app.ActivityManager;

/**
 * One running app found by {@link ProcessScanner}, and whether the user picked it to be stopped.
 * Two infos are equal when they name the same package.
 */
public class ProcessRunningInfo {
    public String packageName;
    /** Memory the app's processes hold, in bytes (0 when the system does not tell). */
    public long useMemory;
    /** How the system keeps the app running (ActivityManager.RunningAppProcessInfo.IMPORTANCE_*). */
    public int importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    /**
     * ProcessScanner does not copy this flag, so each scan's infos start unchecked.
     */
    private boolean checked;

    public ProcessRunningInfo(String packageName) {
        this.packageName = packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        // Memory, importance and checked play no part in equality. packageName must not be null
        // here.
        return o instanceof ProcessRunningInfo && packageName.equals(((ProcessRunningInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
