/*
 * Bound service that runs permission requests for the app's other processes. onBind starts a
 * request from the bind intent's extras, and the binder's requestPermissions starts later ones.
 * Each request builds a PermissionCallback that forwards results to the client callback registered
 * under the same id, stores it in PendingRequestRegistry, and launches the tracked activity with
 * source "service". A granted result unregisters the client, but a denied result does so only when
 * every requested permission was denied.
 */
package org.obleren.permission;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionService extends Service {

    // Filled on binder threads, read on the main thread
    final Map<Long, RemoteCallbackList<IPermissionResultCallback>>
            callbacks = new ConcurrentHashMap<Long, RemoteCallbackList<IPermissionResultCallback>>();

    /**
     * permissions may be null when the extra is missing; the activity then ends the request
     * without calling this callback.
     */
    private void requestPermission(final long requestId, final String permissions[]) {
        if (permissions != null) {
            Log.v("hercules.PermissionService",
                    "PermissionService requestPermission =" + permissions.length);
        }
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public final void onGranted(String permissions[]) {
                if (permissions != null) {
                    Log.v("hercules.PermissionService",
                            "PermissionService requestPermission accept =" + permissions.length);
                }
                RemoteCallbackList<IPermissionResultCallback> chain = callbacks.get(requestId);
                // No client registered for this id; a client that died leaves the list empty
                if (chain == null) {
                    return;
                }
                try {
                    // beginBroadcast returns the number of live callbacks; registerCallback stores
                    // one callback per list, so only item 0 is used.
                    if (chain.beginBroadcast() > 0) {
                        chain.getBroadcastItem(0).onPermissionsGranted(permissions);
                        chain.unregister(chain.getBroadcastItem(0));
                    }
                } catch (RemoteException exc) {
                    exc.printStackTrace();
                } finally {
                    chain.finishBroadcast();
                }
            }

            @Override
            public final void onDenied(String denied[]) {
                if (denied != null) {
                    Log.v("hercules.PermissionService",
                            "PermissionService requestPermission deny =" + denied.length);
                }
                RemoteCallbackList<IPermissionResultCallback> chain = callbacks.get(requestId);
                if (chain == null) {
                    return;
                }
                try {
                    if (chain.beginBroadcast() > 0) {
                        chain.getBroadcastItem(0).onPermissionsDenied(denied);
                        // A partial denial keeps the client registered, because PermissionActivity
                        // reports the granted part afterwards. Example: requested [A, B] and
                        // denied [B] gives 1 against 2, so the later onGranted([A]) still reaches
                        // the client.
                        if (denied.length == permissions.length) {
                            chain.unregister(chain.getBroadcastItem(0));
                        }
                    }
                } catch (RemoteException exc) {
                    exc.printStackTrace();
                }catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                    chain.finishBroadcast();
                }
            }
        };
        // PermissionActivity looks this callback up by the id carried in the intent.
        PendingRequestRegistry.getInstance().put(requestId, callback);
        Intent intent = new Intent();
        intent.setClass(this, ActivityTracker.nextActivityClass());
        intent.putExtra(PendingRequestRegistry.EXTRA_REQUEST_ID, requestId);
        intent.putExtra(PendingRequestRegistry.EXTRA_SOURCE, "service");
        intent.putExtra(PendingRequestRegistry.EXTRA_PERMISSIONS, permissions);
        // A Service context can only start an activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.v("hercules.PermissionService", "PermissionService requestPermission startActivity");
        startActivity(intent);
    }

    private final IPermissionService.Stub binder = new IPermissionService.Stub() {

        @Override
        public final void removeCallback(IPermissionResultCallback callback) {}

        @Override
        public final void registerCallback(long requestId, IPermissionResultCallback callback) {
            // A null callback is ignored, leaving any earlier list for that id in place; otherwise
            // a fresh list replaces any earlier one.
            if (callback != null) {
                RemoteCallbackList<IPermissionResultCallback> chain =
                        new RemoteCallbackList<IPermissionResultCallback>();
                chain.register(callback);
                callbacks.put(requestId, chain);
            }
        }

        @Override
        public final void requestPermissions(long requestId, String[] permissions) {
            requestPermission(requestId, permissions);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int id) {
        return super.onStartCommand(intent, flag, id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null intent only returns the binder. Otherwise the id and permissions from the bind
        // intent start the first request before the binder is handed out.
        if (intent == null) {
            return binder;
        }else {
            long requestId = intent.getLongExtra(PendingRequestRegistry.EXTRA_REQUEST_ID, 0);
            String[] permissions = intent.getStringArrayExtra(PendingRequestRegistry.EXTRA_PERMISSIONS);
            requestPermission(requestId, permissions);
        }
        return binder;
    }
}
