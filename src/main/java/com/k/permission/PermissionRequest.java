/*
 * Plain request data, built through PermissionRequestBuilder, which copies its fields into a new
 * request.
 */
package com.k.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * A runtime-permission request: the permissions, and the texts of its explanation.
 */
public class PermissionRequest {
    public String title;
    public String message;
    public boolean showGuide;
    /**
     * Starts empty, so a built request has a list even when the builder had none.
     */
    public List<PermissionItem> permissions = new ArrayList<>();

    public static class PermissionRequestBuilder {
        public String title;
        public String message;
        public boolean showGuide;
        public List<PermissionItem> permissions;

        public PermissionRequest build() {
            PermissionRequest request = new PermissionRequest();
            request.title = title;
            request.message = message;
            request.showGuide = showGuide;
            if (permissions != null) {
                // addAll copies the builder's items into the request's own list, so later changes
                // to the builder's list do not reach the request.
                request.permissions.addAll(permissions);
            }
            return request;
        }
    }
}
