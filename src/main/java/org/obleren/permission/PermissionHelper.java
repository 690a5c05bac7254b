/*
 * Starts a runtime permission request and routes its result to a callback object. Each helper from
 * getInstance carries a context, permissions, a request code and a callback, and requestPermission
 * stamps it with a time-based id. In the app's main process it stores the callback in
 * PendingRequestRegistry and launches the tracked activity directly. In any other process it binds
 * PermissionService, whose results come back over binder to resultCallback; requests made while a
 * bind is in progress wait in static lists until onServiceConnected sends them. A static counter
 * of outstanding results decides when to unbind, and static helpers open settings screens, falling
 * back to the app details page.
 */
package org.obleren.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.obleren.prm.annotation.DeniedMarker;
import org.obleren.prm.annotation.GrantedMarker;
import org.obleren.prm.annotation.RationaleMarker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionHelper {
	
    public Context context;
	public String[] permissions;
    public boolean hasRationale = false;
	public boolean hasSettingsIntent = false;
	/**
	 * Passed on as the caller code, which selects the annotated callback methods to invoke.
	 */
	public int requestCode = 0;
	private HashMap<String,Boolean> grantedPermissions = new HashMap<String, Boolean>();
    public Object callback;
    /**
     * Set by requestPermission and 0 before it; onServiceConnected registers resultCallback under
     * this id.
     */
    long requestId = 0;

    /**
     * True when the current process name equals the package name, the name of the app's default
     * process.
     */
    private boolean isPackageProcess() {
        return context.getPackageName().equals(PermissionUtils.getCurrentProcessName());
    }

    /**
     * A null array counts as all permissions held; otherwise the method returns false at the first
     * permission reported as PERMISSION_DENIED, and true for an empty array.
     */
    public final boolean hasPermissions(String[] permissions) {
        if (permissions == null) {
            return true;
        } else {
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
            return true;
        }
    }

	/**
	 * Puts true for each requested permission in STATE_GRANTED; other permissions are left out of
	 * the map rather than stored as false.
	 */
	public final void recordGranted(){
		if (permissions != null && permissions.length > 0) {
			for (String p : permissions) {
				if (PermissionUtils.getPermissionState(context,p) == PermissionUtils.STATE_GRANTED) {
					grantedPermissions.put(p, true);
				}
			}
		}
	}

    /**
     * A request made while the service bind was in progress, sent later by onServiceConnected.
     */
    private final class PendingRequest {
        public long requestId;
        public String[] permissions;

        public PendingRequest(long requestId, String[] permissions) {
            this.requestId = requestId;
            this.permissions = permissions;
        }
    }

    /**
     * Static, so it is shared by every helper in the process; it is null until the bind completes
     * and again after the last result unbinds.
     */
    private static IPermissionService service;
    // The connection of the helper that bound the service; the last result unbinds it, whichever
    // helper that result reaches
    private static ServiceConnection boundConnection;
    /**
     * True from bindService until onServiceConnected, so a second request queues instead of
     * binding again.
     */
    private volatile static boolean isBinding = false;
    /**
     * Counts result deliveries still expected from the service. Each request sent increments it
     * and each result callback decrements it. Example: two requests give 2, the first result drops
     * it to 1 and the second to 0, which unbinds.
     */
    private static AtomicInteger pendingCount = new AtomicInteger(0);
    private static ArrayList<PendingRequest> pendingRequests =
            new ArrayList<PendingRequest>();
    /**
     * Keyed by request id, so each queued request is registered with the callback of the helper
     * that made it.
     */
    private static HashMap<Long, IPermissionResultCallback> pendingCallbacks =
            new HashMap<Long, IPermissionResultCallback>();

    /**
     * Binder stub the service calls with this helper's results; it uses this instance's callback
     * and requestCode.
     */
    private IPermissionResultCallback resultCallback =
            new IPermissionResultCallback.Stub() {
        @Override
        public final void onPermissionsGranted(String permissions[]) {
            try {
                if (callback instanceof PermissionCallback) {
                    // A nonzero state suppresses onGranted, as in PermissionActivity.
                    if (((PermissionCallback) callback).state == 0) {
                        ((PermissionCallback) callback).onGranted(permissions);
                    }
                } else {
                    PermissionUtils.invokeAnnotated(callback, requestCode, GrantedMarker.class,
                            permissions);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // Unbind once no request is waiting for the service any more
            if (pendingCount.decrementAndGet() == 0) {
                context.getApplicationContext().unbindService(boundConnection);
                service = null;
            }
        }

        @Override
        public final void onPermissionsDenied(String permissions[]) {
            // Example: denied [A, B] where only A is in STATE_CAN_ASK gives onRationale([A]), then
            // onDenied([B]) if state is still 0.
            ArrayList<String> asking = new ArrayList<String>();
            ArrayList<String> deny = new ArrayList<String>();
            for (String p : permissions) {
                if (PermissionUtils.getPermissionState(context,p) == PermissionUtils.STATE_CAN_ASK) {
                    asking.add(p);
                }else {
                    deny.add(p);
                }
            }
            int state = 0;
            if (asking.size() != 0) {
                if (callback instanceof PermissionCallback) {
                    ((PermissionCallback) callback).onRationale(asking.toArray(new String[asking.size()]));
                    state = ((PermissionCallback) callback).state;
                } else {
                    PermissionUtils.invokeAnnotated(callback, requestCode, RationaleMarker.class,
                            asking.toArray(new String[asking.size()]));
                }
            }
            if (deny.size() != 0) {
                if (callback instanceof PermissionCallback) {
                    if (state == 0) {
                        ((PermissionCallback) callback).onDenied(deny.toArray(new String[deny.size()]));
                    }
                } else {
                    PermissionUtils.invokeAnnotated(callback, requestCode, DeniedMarker.class,
                            deny.toArray(new String[deny.size()]));
                }
            }
            if (pendingCount.decrementAndGet() == 0) {
                context.getApplicationContext().unbindService(boundConnection);
                service = null;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Log.v("PermissionHelper", "onServiceConnected");
            // Writes the shared static service, so later requests from any helper go straight to
            // it.
            PermissionHelper.this.service = IPermissionService.Stub.asInterface(service);
            try {
                isBinding = false;
                pendingCount.incrementAndGet();
                PermissionHelper.this.service.registerCallback(
                    requestId, resultCallback);
                // Send the requests queued while the service was being bound
                for (PendingRequest r : pendingRequests) {
                    try {
                        pendingCount.incrementAndGet();
                        PermissionHelper.this.service.registerCallback(
                                r.requestId, pendingCallbacks.get(r.requestId));
                        PermissionHelper.this.service.requestPermissions(r.requestId, r.permissions);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The queues are cleared after they have been sent, so a later bind cannot send
                // them twice.
                pendingCallbacks.clear();
                pendingRequests.clear();
            }catch (RemoteException exc) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; isBinding stays false, so the next request binds
            // again.
            PermissionHelper.this.service = null;
        }
    };

    public final void requestPermission() {
        // On versions after JELLY_BEAN_MR1 the id comes from elapsedRealtimeNanos, otherwise from
        // wall-clock milliseconds; the id keys the callback in the registry or in the service.
        requestId = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? SystemClock.elapsedRealtimeNanos() : System.currentTimeMillis();
        Log.v("PermissionHelper", "requestPermission isPackageProcess()="
                + isPackageProcess() + "  mSign=" + requestId);
        if (isPackageProcess()) {
            PendingRequestRegistry.getInstance().put(requestId, callback);
            Intent intent = new Intent();
            intent.setClass(context, ActivityTracker.nextActivityClass());
            intent.putExtra(PendingRequestRegistry.EXTRA_REQUEST_ID, requestId);
            intent.putExtra(PendingRequestRegistry.EXTRA_PERMISSIONS, permissions);
            intent.putExtra(PendingRequestRegistry.EXTRA_REQUEST_CODE, requestCode);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {
            Log.v("PermissionHelper", "PermissionHelper mService=" + service + "  isBinding=" + isBinding);
            if (service == null) {
                // Another helper's bind is still in progress, so this request is queued for
                // onServiceConnected.
                if (isBinding) {
                    pendingCallbacks.put(requestId, resultCallback);
                    pendingRequests.add(new PendingRequest(requestId, permissions));
                }else {
                    isBinding = true;
                    Intent intent = new Intent();
                    intent.setClass(context, PermissionService.class);
                    intent.putExtra(PendingRequestRegistry.EXTRA_REQUEST_ID, requestId);
                    intent.putExtra(PendingRequestRegistry.EXTRA_PERMISSIONS, permissions);
                    boundConnection = serviceConnection;
                    context.getApplicationContext().bindService(
                            intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }else {
                // The service is already bound: the callback is registered before the request is
                // sent, so the result has a receiver.
                try {
                    pendingCount.incrementAndGet();
                    service.registerCallback(requestId, resultCallback);
                    service.requestPermissions(requestId, permissions);
                }catch (RemoteException exc) {
                    exc.printStackTrace();
                }
            }
        }
    }

	private PermissionHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns a new helper on each call; no instance is shared.
	 */
	public static PermissionHelper getInstance(Context context){
		return new PermissionHelper(context);
	}

    /**
     * Opens a vendor security screen for the package. If no activity handles that intent, it opens
     * the app details page instead.
     */
    static void openMeizuSecurity(Context context, int requestCodes[], String packageName) {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
            // With an Activity context, requestCodes[0] routes the return to that activity's
            // onActivityResult.
            if (PermissionHelper.isActivityContext(context)) {
                ((Activity) context).startActivityForResult(intent, requestCodes[0]);
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException exc) {
            exc.printStackTrace();
            PermissionHelper.openAppDetails(context, requestCodes);
        }
    }

    /**
     * Opens a vendor permission screen by explicit component; any exception, including a missing
     * activity, falls back to app details.
     */
    static void openSonyPermissions(Context context, int requestCodes[], String packageName) {
        try {
            Intent intent = new Intent(packageName);
            intent.setComponent(new ComponentName("com.sonymobile.cta",
                    "com.sonymobile.cta.SomcCTAMainActivity"));
            if (PermissionHelper.isActivityContext(context)) {
                ((Activity) context).startActivityForResult(intent, requestCodes[0]);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            PermissionHelper.openAppDetails(context, requestCodes);
        }
    }

    /**
     * Opens a system settings screen by explicit component, falling back to app details on any
     * exception.
     */
    static void openAccessLockSettings(Context context, int requestCodes[], String packageName) {
        try {
            Intent intent = new Intent(packageName);
            intent.setComponent(new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$AccessLockSummaryActivity"));
            if (PermissionHelper.isActivityContext(context)) {
                ((Activity) context).startActivityForResult(intent, requestCodes[0]);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            PermissionHelper.openAppDetails(context, requestCodes);
        }
    }

    /**
     * Opens the package installer's permission manager by explicit component, falling back to app
     * details on any exception.
     */
    static void openHuaweiPermissions(Context context, int requestCodes[], String packageName) {
        try {
            Intent intent = new Intent(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.android.packageinstaller",
                    "com.android.packageinstaller.permission.ui.ManagePermissionsActivity");
            intent.setComponent(comp);
            if (PermissionHelper.isActivityContext(context)) {
                ((Activity) context).startActivityForResult(intent, requestCodes[0]);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            PermissionHelper.openAppDetails(context, requestCodes);
        }
    }

    /**
     * Runs a getprop command and returns the first line of its output. The result is null if the
     * command fails with IOException or prints nothing.
     */
    static String readSystemProperty() {
        BufferedReader reader = null;
        String line = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + "");
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            line = reader.readLine();
            reader.close();
            return line;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    static boolean isActivityContext(Context context) {
        if (context instanceof Activity) {
            return true;
        }
        return false;
    }

    /**
     * Example: a single code {151} is used as is, while no codes or several codes fall back to
     * 152. A non-Activity context cannot receive a result, so it starts the page with
     * FLAG_ACTIVITY_NEW_TASK instead.
     */
    static void openAppDetails(Context context, int... requestCodes) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (PermissionHelper.isActivityContext(context)) {
            int requestCode = 0;
            if (requestCodes.length == 1) {
                requestCode = requestCodes[0];
            }else {
                requestCode = 152;
            }
            ((Activity) context).startActivityForResult(intent, requestCode);
        }else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
