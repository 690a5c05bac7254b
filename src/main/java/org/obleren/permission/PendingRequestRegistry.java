/*
 * Keeps one process-wide map from a long request id to a callback object, reached through an
 * eagerly created singleton, with four string key constants beside it. put silently skips a null
 * callback, which a ConcurrentHashMap would reject with an exception, and get returns null for an
 * id never stored.
 */
package org.obleren.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The callbacks of the requests waiting for PermissionActivity, by request id. */
public final class PendingRequestRegistry {

    public static final String EXTRA_REQUEST_ID = "extra_request_id";
    public static final String EXTRA_PERMISSIONS = "extra_permissions";
    public static final String EXTRA_SOURCE = "extra_source";
    public static final String EXTRA_REQUEST_CODE = "extra_request_code";

    private static final PendingRequestRegistry INSTANCE = new PendingRequestRegistry();

    public final Map<Long, Object> requests = new ConcurrentHashMap<Long, Object>();

    private PendingRequestRegistry() {
    }

    public static PendingRequestRegistry getInstance() {
        return INSTANCE;
    }

    public Object get(long requestId) {
        return requests.get(requestId);
    }

    public void put(long requestId, Object callback) {
        if (callback != null) {
            requests.put(requestId, callback);
        }
    }
}
