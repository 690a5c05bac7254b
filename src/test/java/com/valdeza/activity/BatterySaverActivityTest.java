/*
 * Runs the battery saver screen against a fake device. Each test installs packages and lists them
 * as running processes with a chosen importance, sets the battery level through a sticky
 * broadcast, then opens the screen and waits for its scan. It then checks the header estimate, the
 * grouped list, the save button's count and the activities the screen starts. The scan reports
 * from background threads, so the helpers mix short real sleeps with main-looper idling; pages
 * must be opened through open() so assertions never read a half-finished scan. Values written with
 * PrefUtil feed the estimate and remember one-time choices between openings.
 */
package com.valdeza.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.albeno.global.utils.PrefUtil;
import com.albeno.security.pro.model.db.ProcessDbContract;
import com.albeno.security.pro.ui.CommonTransitionNewActivity;
import com.albeno.security.pro.ui.HomeActivity;
import com.apus.accessibility.monitor.FreezeAccessibilityService;
import com.apusapps.turbocleaner.R;
import com.valdeza.adapter.BatteryListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverActivityTest {

    private Application app;
    /**
     * Holds the processes published so far in this test. Each run() appends one and republishes
     * the whole list, because setProcesses replaces what the activity manager reports. JUnit
     * builds a fresh instance per test, so the list starts empty.
     */
    private final List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts at 50 %. A test that needs another level calls battery() again before
        // opening the page, and the newer sticky broadcast replaces this one.
        battery(50);
    }

    private void run(String pkg, int importance) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package is installed as well as listed as running, so the package manager knows it
        // too, not only the activity manager.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Pids are 100, 101, 102 and so on, in call order, so each fake process has its own id.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg,
                100 + running.size(), new String[]{pkg});
        process.importance = importance;
        running.add(process);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
    }

    private void battery(int level) {
        // The broadcast is sticky, so a receiver registered later for ACTION_BATTERY_CHANGED still
        // gets this value at once. With a scale of 100, the level reads directly as a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static void pump(long ms) throws InterruptedException {
        // Advances the main looper's clock in 100 ms steps, 40 steps for 4000 ms. A 5 ms real
        // sleep per step lets work on other threads post its results between steps.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private BatterySaverActivity open(Intent intent) throws InterruptedException {
        // setup() drives the activity through create, start and resume before get() returns it.
        BatterySaverActivity page = Robolectric.buildActivity(BatterySaverActivity.class, intent).setup().get();
        // The scan runs on other threads: wait for its result, then for the scan-end animation.
        for (int i = 0; i < 2000 && (page.dataManager == null || !page.dataManager.scanCompleted); i++) {
            // Waits at most 2000 rounds of 5 ms, about ten real seconds. dataManager can still be
            // null early on, hence the null check before reading scanCompleted.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four seconds of looper time let the scan-end animation finish before any view is read.
        pump(4000);
        return page;
    }

    private BatterySaverActivity open() throws InterruptedException {
        return open(new Intent(app, BatterySaverActivity.class));
    }

    private static String text(BatterySaverActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void scanGroupsRunningAppsAndShowsTheHeaderEstimate() throws Exception {
        run("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        run("com.example.chat", ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        run("com.example.notes", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        BatterySaverActivity page = open();

        // Three importances give three groups, held in type order 0, 1, 2.
        assertEquals(3, page.batteryItems.size());
        for (int type = 0; type < 3; type++) {
            assertEquals(type, page.batteryItems.get(type).getType());
        }
        assertEquals(View.GONE, page.checkingView.getVisibility());
        // 9 h 10 m is 550 minutes at the 50 % level set in setUp, with no freeze time stored.
        assertEquals("9 h 10 m", page.headerView.timeView.getText().toString());
        assertEquals(app.getString(R.string.string_battery_status_high), page.headerView.titleView.getText().toString());
        // Only one of the three listed apps is counted, so not every group starts selected.
        assertEquals("Save power (1)", text(page, R.id.act_battery_save_bottom_btn));
    }

    @Test
    public void lowBatteryAndARecentFreezeChangeTheEstimate() throws Exception {
        battery(5);
        PrefUtil.putLong(app, "SP_ISCLICK_FREEZE_APPS_TIME", System.currentTimeMillis());
        PrefUtil.putInt(app, "SP_THREE_MINUTE_BATTERY_TIME_VALUE", 45);
        run("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        BatterySaverActivity page = open();

        // 5 % gives 5 x 4 minutes, plus the 45 minutes of a freeze less than 3 minutes ago.
        assertEquals("1 h 5 m", page.headerView.timeView.getText().toString());
        assertEquals(app.getString(R.string.string_battery_status_low, "20%"), page.headerView.titleView.getText().toString());
    }

    @Test
    public void groupAndRowSelectionUpdateTheButton() throws Exception {
        run("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        run("com.example.chat", ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        run("com.example.mail", ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        BatterySaverActivity page = open();
        ExpandableListView list = page.findViewById(R.id.act_battery_save_list_view);
        BatteryListAdapter adapter = (BatteryListAdapter) list.getExpandableListAdapter();

        // Checking group 1 selects both its rows, chat and mail, on top of the music row already
        // selected in group 0: 1 + 2 = 3.
        adapter.getGroupView(1, true, null, list).findViewById(R.id.battery_group_check).performClick();
        pump(100);
        assertEquals("Save power (3)", text(page, R.id.act_battery_save_bottom_btn));

        // A freshly built row view is enough, because its click changes the data behind the list.
        // Unchecking chat and then music leaves only mail: 3 − 2 = 1. Group 1 therefore still has
        // a selection and group 0 has none.
        adapter.getChildView(1, 0, false, null, list).performClick();
        adapter.getChildView(0, 0, true, null, list).performClick();
        pump(100);
        assertEquals("Save power (1)", text(page, R.id.act_battery_save_bottom_btn));
        assertTrue(page.dataManager.hasSelection(1));
        assertFalse(page.dataManager.hasSelection(0));

        // Unchecking mail brings the count to zero. The button falls back to its plain label and
        // loses its click listener.
        adapter.getChildView(1, 1, true, null, list).performClick();
        pump(100);
        assertEquals(app.getString(R.string.string_save_power), text(page, R.id.act_battery_save_bottom_btn));
        assertFalse(page.findViewById(R.id.act_battery_save_bottom_btn).hasOnClickListeners());
    }

    @Test
    public void savePowerStopsTheChosenAppsAndShowsTheMinutes() throws Exception {
        run("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        run("com.example.maps", ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
        run("com.example.chat", ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        BatterySaverActivity page = open();

        // The button first shows a dialog. Its OK leads to accessibility settings (see the
        // accessibility test), while its cancel skips that step and goes on to stop the apps.
        page.findViewById(R.id.act_battery_save_bottom_btn).performClick();
        TextView skip = ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel);
        skip.performClick();
        // Stopping the apps ends when the screen starts its next activity. Up to 2000 rounds of 5
        // ms wait for that.
        for (int i = 0; i < 2000 && shadowOf(page).peekNextStartedActivity() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Music and maps are stopped and chat is left running. Either may be the last one passed,
        // so the pattern accepts both.
        assertTrue(shadowOf(am).getBackgroundPackage().matches("com.example.(music|maps)"));
        Cursor rows = app.getContentResolver().query(ProcessDbContract.ProcessTable.CONTENT_URI,
                new String[]{"packageName"}, null, null, null);
        // One row per stopped app is written to the process table, two here.
        assertEquals(2, rows.getCount());
        rows.close();
        // The screen relaunches itself carrying the minutes gained, 20 for these two apps. That
        // second launch turns the extra into the result page.
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(BatterySaverActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(20, back.getIntExtra("EXTRA_MINUTES_EXTENDED", 0));

        // Opened with that intent, the page hands straight on to the result page, with the minutes
        // in its text, and finishes at once.
        BatterySaverActivity again = Robolectric.buildActivity(BatterySaverActivity.class, back).setup().get();
        Intent result = shadowOf(again).getNextStartedActivity();
        assertEquals(CommonTransitionNewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Battery life extended by 20 m", result.getStringExtra("commontransition_bottomtitle_text"));
        assertEquals(304, result.getIntExtra("RESULT_TYPE", 0));
        assertTrue(again.isFinishing());
    }

    @Test
    public void accessibilityDialogOpensSettingsAndComesBackInGuideMode() throws Exception {
        run("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        BatterySaverActivity page = open();
        page.findViewById(R.id.act_battery_save_bottom_btn).performClick();
        // OK on the dialog sends the user to the system accessibility settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        // These two steps repeat what happens when the user turns the service on: the setting
        // changes, and the broadcast tells the app.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, FreezeAccessibilityService.class).flattenToString());
        app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY_ENABLED").setPackage(app.getPackageName()));
        pump(100);
        // The guide launch goes through the application context, so it is read from the
        // application's started activities. Earlier launches are skipped until one carries
        // WM_GUIDE.
        Intent guide = shadowOf(app).getNextStartedActivity();
        while (guide != null && !guide.getBooleanExtra("WM_GUIDE", false)) {
            guide = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(guide);
        assertEquals(BatterySaverActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void overlayPermissionIsAskedFirstWhenAccessibilityIsOn() throws Exception {
        // The service is already on before the tap, so the accessibility step is passed over and
        // the overlay permission comes first.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, FreezeAccessibilityService.class).flattenToString());
        run("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        BatterySaverActivity page = open();
        page.findViewById(R.id.act_battery_save_bottom_btn).performClick();

        // The overlay request is started from the application context while a dialog stays on
        // screen. The preference records that this first request has been shown.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PrefUtil.getBoolean(app, "FIRST_SHOW_BATTERY_TOP_PERMISSION", false));
    }

    @Test
    public void anUnansweredOverlayRequestIsReportedOnceOnReturn() {
        // No processes are listed and no scan is waited for; only the guide-mode return is
        // exercised.
        ActivityController<BatterySaverActivity> page = Robolectric.buildActivity(BatterySaverActivity.class).setup();
        // Returning with WM_GUIDE while the overlay is still not allowed starts the overlay
        // permission request.
        page.pause().newIntent(new Intent(app, BatterySaverActivity.class).putExtra("WM_GUIDE", true)).resume();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // Two more returns without the permission granted must not repeat the report: one toast in
        // total.
        page.pause().resume();
        page.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void nothingRunningShowsTheOptimizedResult() throws Exception {
        // With no running apps the scan finds nothing, so the page goes straight to the optimized
        // result and finishes.
        BatterySaverActivity page = open();
        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonTransitionNewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(app.getString(R.string.string_optimized), result.getStringExtra("commontransition_bottomtitle_text"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void uninstalledAppLeavesTheListAndTheSelection() throws Exception {
        run("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        run("com.example.maps", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        BatterySaverActivity page = open();
        // Both apps fall in group 0. After maps is removed, that group has one row and the count
        // is 1, so the removed app also leaves the selection.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        pump(100);
        assertEquals(1, page.batteryItems.get(0).getChildrenList().size());
        assertEquals("Save power (1)", text(page, R.id.act_battery_save_bottom_btn));
    }

    @Test
    public void headerTipsCloseForGood() throws Exception {
        run("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        BatterySaverActivity page = open();
        page.headerView.closeButton.performClick();
        // One second of looper time lets the hide finish before visibility is read.
        pump(1000);
        assertEquals(View.GONE, page.headerView.tipsLayout.getVisibility());
        assertTrue(PrefUtil.getBoolean(app, "sp_key_battery_header_tips_click", false));
        // The choice persists: a second opening reads the preference and starts with the tips
        // closed.
        assertTrue(open().headerView.tipsClosed);
    }

    @Test
    public void backFromANotificationGoesHome() throws Exception {
        run("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        // With from set to 1, back finishes the page and starts the home screen.
        BatterySaverActivity page = open(new Intent(app, BatterySaverActivity.class).putExtra("from", 1));
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
