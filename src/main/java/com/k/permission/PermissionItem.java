/*
 * Pairs a permission name with the label shown for it. required starts true and callers can change
 * it.
 */
package com.k.permission;

/**
 * One runtime permission of a request, with its display label.
 */
public class PermissionItem {
    public final String permission;
    public final String label;
    public boolean required = true;

    public PermissionItem(String permission, String label) {
        this.permission = permission;
        this.label = label;
    }
}
