/*
 * Holds the storage read and write permission pair that the permission page checks and requests
 * together.
 */
package com.ui.lib.permission;

import android.Manifest;

/**
 * Runtime permission sets the screens ask for.
 */
public final class PermissionConstants {
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionConstants() {
    }
}
