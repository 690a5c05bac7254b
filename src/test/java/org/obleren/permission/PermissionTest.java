/*
 * Tests PermissionHelper end to end under Robolectric. A request starts a permission activity; the
 * test builds that activity from the recorded intent, sets the application's permission and
 * rationale state, and answers the activity's dialog. Callers are either the PermissionCallback
 * below, which records into calls, or an object whose methods carry GrantedMarker and DeniedMarker
 * request codes. The remote-process tests rename the process and turn on real service binding, so
 * the request goes through PermissionService and its binder. They then check that the result still
 * reaches the caller and that the binding is released.
 */
package org.obleren.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obleren.prm.annotation.DeniedMarker;
import org.obleren.prm.annotation.GrantedMarker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * The request asks for one permission only, and the callbacks record just permissions[0].
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The callback fills this list in the order results arrive. Tests compare it as a whole list,
     * so an extra or missing call fails them.
     */
    private final List<String> calls = new ArrayList<>();

    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted(String[] permissions) {
            calls.add("granted " + permissions[0]);
        }

        @Override
        public void onDenied(String[] permissions) {
            calls.add("denied " + permissions[0]);
        }
    };

    /** Requests through the helper, then answers the system dialog as the host would. */
    private PermissionActivity request(Object target, int code, boolean allow, boolean canAskAgain) {
        PermissionHelper helper = PermissionHelper.getInstance(app);
        helper.permissions = STORAGE;
        // callback accepts either the PermissionCallback above or an annotated object such as
        // Annotated.
        helper.callback = target;
        helper.requestCode = code;
        helper.requestPermission();
        PermissionActivity activity = startedActivity();
        // Checks that the activity really asked for STORAGE before the dialog is answered.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        if (allow) {
            shadowOf(app).grantPermissions(STORAGE);
        } else {
            shadowOf(app).denyPermissions(STORAGE);
        }
        // This is set before the answer so the activity sees it. After a denial, true means the
        // system may ask again and false means the denial is for good.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], canAskAgain);
        // The activity's own dialog is always answered with code 0, whatever code was passed. The
        // caller's code travels only through helper.requestCode, which the annotated test checks.
        activity.onRequestPermissionsResult(0, STORAGE,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return activity;
    }

    /** Builds the permission activity that the request started, as the host would. */
    private PermissionActivity startedActivity() {
        Intent started = shadowOf(app).getNextStartedActivity();
        try {
            Class<? extends PermissionActivity> cls =
                    Class.forName(started.getComponent().getClassName()).asSubclass(PermissionActivity.class);
            return Robolectric.buildActivity(cls, started).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void grantReachesTheCallerAndClosesTheRequest() {
        // canAskAgain has no part in a grant. It is passed only because request() always sets the
        // rationale state.
        PermissionActivity activity = request(callback, 0, true, false);
        assertEquals(List.of("granted " + STORAGE[0]), calls);
        assertTrue(activity.isFinishing());
        assertTrue(PendingRequestRegistry.getInstance().requests.isEmpty());
        assertEquals(R.style.permissionTheme, (int) shadowOf(activity).callGetThemeResId());
    }

    @Test
    public void denialForGoodAndDenialThatMayAskAgainBothReachTheCaller() {
        request(callback, 0, false, false);
        // This second denial may ask again. Both denials must still reach onDenied, one entry
        // each.
        request(callback, 0, false, true);
        assertEquals(List.of("denied " + STORAGE[0], "denied " + STORAGE[0]), calls);
    }

    public static class Annotated {
        final List<String> seen = new ArrayList<>();

        @GrantedMarker(7)
        void granted(String[] permissions) {
            seen.add("granted 7");
        }

        /**
         * This method is marked for code 8, so requests made with code 7 must never call it.
         */
        @GrantedMarker(8)
        void otherRequest(String[] permissions) {
            seen.add("granted 8");
        }

        @DeniedMarker(7)
        void denied(String[] permissions) {
            seen.add("denied 7");
        }
    }

    @Test
    public void annotatedCallbacksGetTheCallersRequestCode() {
        Annotated target = new Annotated();
        // The same target is used with code 7, granted and then denied. The expected list
        // therefore holds no "granted 8".
        request(target, 7, true, false);
        request(target, 7, false, false);
        assertEquals(List.of("granted 7", "denied 7"), target.seen);
    }

    @Test
    public void requestFromAnotherProcessGoesThroughTheService() {
        // A process name other than the package name makes the request come from what looks like a
        // second process of the app.
        ShadowApplication.setProcessName(app.getPackageName() + ":remote");
        // This Robolectric property makes bindService reach the real service declared in the
        // manifest. It is cleared in finally so other tests do not inherit it.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            PermissionHelper helper = PermissionHelper.getInstance(app);
            helper.permissions = STORAGE;
            helper.callback = callback;
            helper.requestPermission();
            // Idled here so the bind and the service's request run before the activity is read.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
        PermissionActivity activity = startedActivity();
        // The extra marks the activity as started through the service.
        assertEquals("service", activity.getIntent().getStringExtra(PendingRequestRegistry.EXTRA_SOURCE));
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("granted " + STORAGE[0]), calls);
    }

    /** Requests from another process of the app, through a helper made with the context. */
    private void requestThroughTheService(Context context) {
        ShadowApplication.setProcessName(app.getPackageName() + ":remote");
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            PermissionHelper helper = PermissionHelper.getInstance(context);
            helper.permissions = STORAGE;
            helper.callback = callback;
            helper.requestPermission();
            // Moves the clock by only 1 ms instead of idling fully, so only the work due by then
            // runs before the caller goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    @Test
    public void theLastResultReleasesTheBindingWhicheverHelperItReaches() {
        // Both requests come from the application context and go through the service before either
        // is answered.
        requestThroughTheService(app);
        PermissionActivity first = startedActivity();
        requestThroughTheService(app);
        PermissionActivity second = startedActivity();
        shadowOf(app).grantPermissions(STORAGE);
        first.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        second.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("granted " + STORAGE[0], "granted " + STORAGE[0]), calls);
        // After both answers no service connection may still be bound, whichever helper the last
        // result reached.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aDenialThatMayAskAgainReachesAHelperInAnotherProcess() {
        // Here the helper gets an activity as its context instead of the application.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        requestThroughTheService(caller);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        startedActivity().onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("denied " + STORAGE[0]), calls);
    }

    @Test
    public void serviceTakesAPlainBindAndAnAnswerNoClientWaitsFor() throws Exception {
        // setupService creates the service directly, with no helper or client bind involved.
        PermissionService service = Robolectric.setupService(PermissionService.class);
        IPermissionService binder = IPermissionService.Stub.asInterface(
                service.onBind(new Intent(app, PermissionService.class)));
        // The plain bind carries no request extras, and it must still have started an activity
        // that is already finishing.
        assertTrue(startedActivity().isFinishing());
        // A request made straight on the binder with code 5, where no client waits for its answer.
        binder.requestPermissions(5, STORAGE);
        PermissionActivity activity = startedActivity();
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // The activity must still finish after a denial that no one is waiting for.
        assertTrue(activity.isFinishing());
    }
}
