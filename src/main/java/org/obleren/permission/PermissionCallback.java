package org.obleren.permission;

public abstract class PermissionCallback {

	int state = 0;

    public abstract void onGranted(String[] permissions);

    public abstract void onDenied(String[] permissions);
}
