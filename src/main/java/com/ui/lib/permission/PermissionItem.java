/*
 * Holds one icon and title row for a permission page. The builder's public fields are set first,
 * and build copies them into a new item.
 */
package com.ui.lib.permission;

/**
 * One row (icon and title) of a permission page's list of what access allows.
 */
public class PermissionItem {
    public String title;
    public int iconRes;

    public static class PermissionItemBuilder {
        public String title;
        public int iconRes;

        public PermissionItem build() {
            PermissionItem item = new PermissionItem();
            item.title = title;
            item.iconRes = iconRes;
            return item;
        }
    }
}
