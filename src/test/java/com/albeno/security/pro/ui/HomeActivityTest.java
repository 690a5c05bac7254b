/*
 * Checks the app's entry point and home screen. The package has exactly one launcher activity,
 * HomeActivity, and each home entry starts its feature screen, which the test names by class
 * string. It also checks that PageLauncher returns home by starting HomeActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.albeno.security.pro.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.albeno.security.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensHomeAndEachEntryItsFeature() {
        // Asks the package manager which activities of this package answer MAIN with the LAUNCHER
        // category.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        assertEquals(1, launchers.size());
        assertEquals(HomeActivity.class.getName(), launchers.get(0).activityInfo.name);

        // Set before the activity is built, so it is created with mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // ids and screens are parallel arrays: the entry at index i must start the class named at
        // the same index.
        int[] ids = {R.id.home_card_screen, R.id.home_junk_scan, R.id.home_app_manager, R.id.home_battery_saver,
                R.id.home_app_lock, R.id.home_file_manager};
        String[] screens = {"com.selmevio.activity.SelmeVioActivity",
                "com.selritec.cache.scanner.base.RubbishScanActivity", "com.selmevio.activity.AppManagerActivity",
                "com.valdeza.activity.BatterySaverActivity",
                "com.sellelia.aar.applock.activity.AppLockIntroActivity", "com.selmevio.activity.FileManagerActivity"};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop round sees only
            // the screen that its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i], started.getComponent().getClassName());
        }
        // Clicked again because the loop already consumed the file manager's intent; its root path
        // extra must end with a slash.
        home.findViewById(R.id.home_file_manager).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("phone_root_path").endsWith("/"));
    }

    @Test
    public void goingHomeOpensTheHomeScreen() {
        // Passing -1 with the application context should open HomeActivity. With CLEAR_TOP, an
        // existing home instance is reused and the screens above it are closed.
        PageLauncher.startTransition(app, -1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
