/*
 * Single-method callback that PermissionHelper.watch fires on a grant.
 */
package com.k.permission;

/**
 * Told once that every watched permission is granted.
 */
public interface PermissionGrantListener {
    void onGranted();
}
