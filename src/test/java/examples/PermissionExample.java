/*
 * Drives PermissionHelper through three camera-permission requests in one test and prints which
 * callback fires for each. Each request fills the helper's fields and starts the request. It then
 * builds the activity that was opened from the recorded intent and answers that activity's
 * permission dialog as the system would. The requests share the application's permission state, so
 * their order matters: the third comes after the second has granted the permission.
 */
package examples;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obleren.permission.PermissionCallback;
import org.obleren.permission.PermissionHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** mvn -q test -Dtest=PermissionExample: a caller's permission requests, answered as the system would. */
@RunWith(RobolectricTestRunner.class)
public class PermissionExample {

    private final Application app = RuntimeEnvironment.getApplication();

    private void request(String label, boolean allow) throws Exception {
        System.out.println("== " + label);
        // The helper's fields are set directly before requestPermission. The callback below only
        // prints, so the outcome shows in the output and is not asserted.
        PermissionHelper helper = PermissionHelper.getInstance(app);
        helper.permissions = new String[]{Manifest.permission.CAMERA};
        helper.callback = new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                System.out.println("  onGranted " + String.join(",", permissions));
            }

            @Override
            public void onDenied(String[] permissions) {
                System.out.println("  onDenied " + String.join(",", permissions));
            }
        };
        helper.requestPermission();
        // Runs what was posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity gives null when nothing was started, and the next line would then
        // throw.
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("  opens " + started.getComponent().getShortClassName());
        // The activity is built from the recorded intent so that it sees its extras. setup() takes
        // it through create, start and resume, and the dialog's request is read back afterwards.
        Activity activity = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // getLastRequestedPermission is null if the activity asked for nothing, and reading
        // dialog.requestCode below would then throw.
        ShadowActivity.PermissionsRequest dialog = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            // The grant is set on the application before the answer, so a later permission check
            // agrees with the result array.
            shadowOf(app).grantPermissions(dialog.requestedPermissions);
        }
        // The array holds one result per requested permission, here only the camera one.
        activity.onRequestPermissionsResult(dialog.requestCode, dialog.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        request("request, the user denies", false);
        request("request, the user allows", true);
        request("request for a permission already granted", true);
    }
}
