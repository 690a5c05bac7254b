package org.obleren.permission;

public abstract class PermissionCallback {

	int state = 0;

    public abstract void onGranted(String[] permissions);

    public abstract void onDenied(String[] permissions);

    /** Denied, but the dialog may ask again: reported as denied unless overridden. */
    public void onRationale(String[] permissions) {
        onDenied(permissions);
    }
}
