/*
 * Runs one runtime permission request and reports the outcome to a callback that the launcher
 * stored in PendingRequestRegistry under a request id. onCreate reads the id, caller code,
 * permissions and source from the intent and asks the system. onRequestPermissionsResult sorts the
 * answers into granted, denied and pending, and reports them through onRationale, onDenied and
 * onGranted or through annotated methods. If any permission is still pending, it opens a settings
 * page with request code 151, and onActivityResult checks those permissions again. When a request
 * is complete, releaseRequest drops the callback from the registry and finishes the activity.
 */
package org.obleren.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.fantasy.core.FantasyCore;
import com.fantasy.manager.ActivityGuard;

import org.obleren.prm.annotation.DeniedMarker;
import org.obleren.prm.annotation.GrantedMarker;
import org.obleren.prm.annotation.RationaleMarker;

import java.util.ArrayList;

public class PermissionActivity extends Activity {

    /**
     * Set when onCreate returned early, so onDestroy skips the tracker update that only a fully
     * created instance made.
     */
    private boolean bypassed;

    /**
     * Key of the callback in PendingRequestRegistry, read from the launching intent; it stays 0
     * when the extra is absent.
     */
    private long requestId = 0;
    /**
     * Stays null when the intent has no extras, which makes onCreate end the request at once.
     */
    private String permissions[];
    /**
     * Compared with "service" by isServiceRequest; any other value, including a null read from the
     * extras, means the request came from this process.
     */
    private String source = "";
    /**
     * The request code used when a permission settings page is opened.
     */
    private final int requestCode = 151;
    // The caller's request code, which its annotated callbacks carry
    private int callerCode = 0;

    // Permissions reported as granted by the dialog that are still not granted
    private ArrayList<String> pendingPermissions = new ArrayList<>();

    /**
     * "service".equals(...) is used so a null source gives false instead of throwing.
     */
    private boolean isServiceRequest() {
        if ("service".equals(source)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends a request: it removes the callback so the registry no longer holds it, then finishes
     * the activity.
     */
    private void releaseRequest() {
        PendingRequestRegistry registry = PendingRequestRegistry.getInstance();
        long id = requestId;
        if (registry.requests.containsKey(id)) {
            registry.requests.remove(Long.valueOf(id));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("hercules.PermissionActivity", "PermissionActivity onActivityResult");
        // Only the return from the settings page opened with request code 151 is handled; the user
        // may have changed permissions there, so each pending permission is checked live again.
        if (requestCode == this.requestCode) {
            ArrayList<String> accept = new ArrayList<String>();
            ArrayList<String> deny = new ArrayList<String>();

            // Example: pending [CAMERA]; if the user turned it on in settings, accept is [CAMERA]
            // and the granted callback runs, otherwise deny is [CAMERA].
            for (String p : pendingPermissions) {
                if (ContextCompat.checkSelfPermission(this, p)
                        == PackageManager.PERMISSION_GRANTED) {
                    accept.add(p);
                }else {
                    deny.add(p);
                }
            }
            // A null callback (never stored, or already released) means nothing is reported, but
            // the request is still released.
            Object callback = PendingRequestRegistry.getInstance().get(requestId);
            if (accept.size() > 0 && callback != null) {
                try {
                    // A PermissionCallback subclass is called directly; any other object has its
                    // methods marked with GrantedMarker and callerCode invoked through
                    // PermissionUtils.
                    if (callback instanceof PermissionCallback) {
                        ((PermissionCallback) callback).onGranted(accept.toArray(new String[accept.size()]));
                    } else {
                        PermissionUtils.invokeAnnotated(callback, callerCode, GrantedMarker.class,
                                accept.toArray(new String[accept.size()]));
                    }
                }catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            if (deny.size() > 0 && callback != null) {
                if (callback instanceof PermissionCallback) {
                    ((PermissionCallback) callback).onDenied(deny.toArray(new String[deny.size()]));
                } else {
                    PermissionUtils.invokeAnnotated(callback, callerCode, DeniedMarker.class,
                            deny.toArray(new String[deny.size()]));
                }
            }

            releaseRequest();
        }
        // The super call runs for every request code, so results this class does not handle still
        // get default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            Log.v("hercules.PermissionActivity",
                    "PermissionActivity onRequestPermissionsResult p=" + permissions[i]);
            Log.v("hercules.PermissionActivity",
                    "PermissionActivity onRequestPermissionsResult g=" + grantResults[i]);
        }
        // isNeedJump records that the dialog reported a permission as granted while
        // checkSelfPermission still reports it as not granted; such permissions go to
        // pendingPermissions for the settings-page round trip.
        boolean isNeedJump = false;
        ArrayList<String> accept = new ArrayList<String>();
        ArrayList<String> deny = new ArrayList<String>();
        // The live checkSelfPermission answer wins over the dialog's. Example: [A, B] with results
        // [GRANTED, DENIED], where A is not actually granted and B actually is, gives pending [A],
        // accept [B] and an empty deny list.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    isNeedJump = true;
                    pendingPermissions.add(permissions[i]);
                }else {
                    accept.add(permissions[i]);
                }
            }else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (ContextCompat.checkSelfPermission(this, permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    deny.add(permissions[i]);
                }else {
                    accept.add(permissions[i]);
                }
            }
        }
        Object callback = PendingRequestRegistry.getInstance().get(requestId);
        ArrayList<String> asking = new ArrayList<String>();
        ArrayList<String> denied = new ArrayList<String>();
        // Denied permissions are split: those still in STATE_CAN_ASK go to the rationale callback,
        // the rest to denied.
        for (String p : deny) {
            if (PermissionUtils.getPermissionState(this, p) == PermissionUtils.STATE_CAN_ASK) {
                asking.add(p);
            }else {
                denied.add(p);
            }
        }

        // After onRationale, state is read from the PermissionCallback; a nonzero value suppresses
        // the later onGranted, and also onDenied unless this is a service request. Annotated
        // callbacks are unaffected.
        int state = 0;
        if ((asking.size() != 0) && (callback != null)) {
            if (callback instanceof PermissionCallback) {
                // Service requests skip onRationale here, because the service forwards denials to
                // the client helper, which makes its own rationale split.
                if (!isServiceRequest()) {
                    ((PermissionCallback) callback).onRationale(asking.toArray(new String[asking.size()]));
                }
                state = ((PermissionCallback) callback).state;
            } else {
                PermissionUtils.invokeAnnotated(callback, callerCode, RationaleMarker.class,
                        asking.toArray(new String[asking.size()]));
            }
        }
        if ((deny.size() > 0) && (callback != null)) {
            String deniedToReport[] = null;
            // A service request reports every denied permission, since its rationale step was
            // skipped. A local request reports only those that can no longer be asked, because the
            // askable ones already went to onRationale.
            if (isServiceRequest()) {
                deniedToReport = deny.toArray(new String[deny.size()]);
            }else {
                deniedToReport = denied.toArray(new String[denied.size()]);
            }
            if ((deniedToReport != null) && deniedToReport.length > 0) {
                if (callback instanceof PermissionCallback) {
                    if (isServiceRequest() || (state == 0)) {
                        ((PermissionCallback) callback).onDenied(deniedToReport);
                    }
                } else {
                    PermissionUtils.invokeAnnotated(callback, callerCode, DeniedMarker.class,deniedToReport);
                }
            }
        }

        // The granted callback comes last and its exceptions are caught, so a throwing callback
        // cannot stop the settings-page jump or the release below.
        if (accept.size() > 0) {
            if (callback != null) {
                try {
                    if (callback instanceof PermissionCallback) {
                        if (state == 0) {
                            ((PermissionCallback) callback).onGranted(accept.toArray(new String[accept.size()]));
                        }
                    } else {
                        PermissionUtils.invokeAnnotated(callback, callerCode, GrantedMarker.class,
                                accept.toArray(new String[accept.size()]));
                    }
                }catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }

        if (isNeedJump) {
            // Granted in the dialog but still not granted: open the vendor's permission page
            PermissionHelper.getInstance(this);
            // Request code 151 lets onActivityResult recognise the return from the settings page.
            // Returning from this switch leaves the request registered until that return is
            // handled.
            int[] requestCodes = new int[]{this.requestCode};
            String manufacturer = Build.MANUFACTURER;
            String packageName = getApplicationInfo().packageName;
            Log.d("PermissionHelper", "jumpToSpecialPermissionPage : " + manufacturer);
            // Build.MANUFACTURER is matched exactly, including case; any value without a case
            // falls back to the app details settings page.
            switch (manufacturer) {
                case "HUAWEI":
                    Log.d("PermissionHelper", "");
                    PermissionHelper.openHuaweiPermissions(this, requestCodes, packageName);
                    return;
                case "vivo":
                    Log.d("PermissionHelper", "vivo");
                    PermissionHelper.openAppDetails(this, requestCodes);
                    return;
                case "OPPO":
                    Log.d("PermissionHelper", "OPPO");
                    PermissionHelper.openAppDetails(this, requestCodes);
                    return;
                case "Coolpad":
                    Log.d("PermissionHelper", "Coolpad");
                    PermissionHelper.openAppDetails(this, requestCodes);
                    return;
                case "Meizu":
                    Log.d("PermissionHelper", "");
                    PermissionHelper.openMeizuSecurity(this, requestCodes, packageName);
                    return;
                case "Xiaomi": {
                    Log.d("PermissionHelper", "");
                    String rom = PermissionHelper.readSystemProperty();
                    Log.e("PermissionHelper", "jumpToXiaomiPermissionPage --- rom : " + rom);
                    Intent intent = new Intent();
                    if (!"".equals(rom) && !"".equals(rom)) {
                        if (!"".equals(rom) && !"".equals(rom) && !"".equals(rom)) {
                            PermissionHelper.openAppDetails(this, requestCodes);
                            return;
                        }else {
                            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName(
                                    "com.miui.securitycenter",
                                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", packageName);
                        }
                    } else {
                        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName(
                                "com.miui.securitycenter",
                                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", packageName);
                    }
                    // This is an Activity, so the result-returning start is taken and the return
                    // reaches onActivityResult.
                    if (PermissionHelper.isActivityContext(this)) {
                        startActivityForResult(intent, requestCodes[0]);
                        return;
                    }
                    startActivity(intent);
                    return;
                }
                case "samsung":
                    Log.d("PermissionHelper", "samsung");
                    Log.d("PermissionHelper", "samsung");
                    PermissionHelper.openAppDetails(this, requestCodes);
                    return;
                case "Sony":
                    Log.d("PermissionHelper", "Sony");
                    PermissionHelper.openSonyPermissions(this, requestCodes, packageName);
                    return;
                case "LG":
                    Log.d("PermissionHelper", "");
                    PermissionHelper.openAccessLockSettings(this, requestCodes, packageName);
                    return;
                default:
                    Log.d("PermissionHelper", "default");
                    PermissionHelper.openAppDetails(this, requestCodes);
                    return;
            }
        }
        // No permission is pending, so the request is complete now.
        releaseRequest();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The guard checks run before super.onCreate. A refused instance still makes the required
        // super call but skips tracking and the request.
        boolean isHost = ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        if (!ActivityGuard.canCreate(isHost, this.getClass().getName())) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        if (!ActivityGuard.canShow(isHost, this.getClass().getName())) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            return;
        }
        if (FantasyCore.getStatus() != 0) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // Only instances that reach this point are recorded by ActivityTracker; onDestroy mirrors
        // this through bypassed.
        ActivityTracker.onActivityCreated(this.getClass());

        // Without an intent there is no request id, so the activity finishes without touching the
        // registry.
        if (getIntent() == null) {
            finish();
            return;
        }
        // Missing extras default to 0 for both the id and the caller code.
        requestId = getIntent().getLongExtra(PendingRequestRegistry.EXTRA_REQUEST_ID, 0);
        callerCode = getIntent().getIntExtra(PendingRequestRegistry.EXTRA_REQUEST_CODE, 0);
        if (getIntent().getExtras() != null) {
            permissions = getIntent().getExtras().getStringArray(
                    PendingRequestRegistry.EXTRA_PERMISSIONS);
            source = getIntent().getExtras().getString(PendingRequestRegistry.EXTRA_SOURCE);
        }
        Log.v("hercules.PermissionActivity", "PermissionActivity permissions=" + permissions);
        // The system request code 0 is never checked in onRequestPermissionsResult. A null or
        // empty permission list ends the request at once, without calling the callback.
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, 0);
        }else {
            releaseRequest();
        }
    }

    @Override
    protected void onDestroy() {
        // An early-returning onCreate never registered with ActivityTracker, so only
        // super.onDestroy runs.
        if (bypassed) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        ActivityTracker.onActivityDestroyed(this.getClass());
    }

}
