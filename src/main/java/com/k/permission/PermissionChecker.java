/*
 * Wraps two permission tasks: a synchronous check that every named permission is granted, and an
 * asynchronous request. The request goes through the imported PermissionHelper and turns its
 * granted and denied arrays into calls on a PermissionRequestListener.
 */
package com.k.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import org.obleren.permission.PermissionCallback;
import org.obleren.permission.PermissionHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Runtime-permission checks, and requests through the app's permission engine.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /** True when every given permission is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null array and an empty one both count as granted; the first missing permission ends
        // the loop with false.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the request's permissions. The listener hears onStoragePermissionGranted once per
     * granted permission, and onStoragePermissionRequest when any was denied.
     */
    public static void requestPermissions(Activity activity, PermissionRequest request,
            final PermissionRequestListener listener) {
        // Permission names are copied out in the request's order, and the items list is kept for
        // matching in onGranted.
        final List<PermissionItem> items = request.permissions;
        String[] permissions = new String[items.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = items.get(i).permission;
        }
        PermissionHelper helper = PermissionHelper.getInstance(activity);
        // The names and the callback are set on the helper before requestPermission is called.
        helper.permissions = permissions;
        helper.callback = new PermissionCallback() {
            @Override
            public void onGranted(String[] granted) {
                // Each request item whose permission appears in granted triggers one call. Items
                // [A, B] with only A granted give one call, and an item listed twice is reported
                // twice.
                List<String> grantedList = Arrays.asList(granted);
                for (PermissionItem item : items) {
                    if (grantedList.contains(item.permission) && listener != null) {
                        listener.onStoragePermissionGranted();
                    }
                }
            }

            @Override
            public void onDenied(String[] denied) {
                // The listener hears only that something was refused, not which permissions.
                if (listener != null) {
                    listener.onStoragePermissionRequest();
                }
            }
        };
        helper.requestPermission();
    }
}
