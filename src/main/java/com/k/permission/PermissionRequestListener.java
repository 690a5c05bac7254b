package com.k.permission;

/**
 * Results of PermissionChecker.requestPermissions.
 */
public interface PermissionRequestListener {
    /** Called once for each requested permission that was granted. */
    void onStoragePermissionGranted();

    /** Called when the user denied the request. */
    void onStoragePermissionRequest();

    /** Called after a trip to the Settings page that the checker opened itself. */
    void onStorageSettingResult(boolean granted);
}
