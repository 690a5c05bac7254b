/*
 * Checks how GuideLauncher shows its how-to guides. Without the overlay permission, it opens the
 * system screen from the activity, returns null, and starts the full-screen guide activity from
 * the application context half a second later. With the permission, it adds a floating panel to
 * the window manager and returns a Guide whose dismiss removes that panel. The SD card guide
 * starts the folder picker only when a removable volume exists and some activity handles the
 * tree-opening intent.
 */
package com.albeno.security.pro.guide;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.albeno.security.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideLauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a fresh activity, because JUnit builds a new instance of the class for every
     * test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void usageGuideOpensSettingsThenTheGuideScreenOnTop() {
        // Without overlay permission the guide cannot float, so the launcher uses the guide
        // activity and returns no Guide.
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(GuideLauncher.openUsageAccessGuide(activity));
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // The guide screen does not start at once; its start is posted with a delay.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Running the main looper 500 ms forward lets the delayed start of the guide screen
        // happen.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(SecurityGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Type 2 selects the usage-access text that the title check below expects.
        assertEquals(2, guide.getIntExtra("type", 0));
        Activity screen = Robolectric.buildActivity(SecurityGuideActivity.class, guide).setup().get();
        TextView title = screen.findViewById(R.id.guide_title);
        assertEquals("Find Security Pro and turn it on", title.getText().toString());
        ((View) title.getParent().getParent()).performClick();
        // Tapping the card around the title finishes the guide screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withOverlayPermissionTheGuideFloatsUntilDismissed() {
        // With the permission, the guide is added as a window on top of the settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        Guide guide = GuideLauncher.openAccessibilityGuide(activity);
        assertNotNull(guide);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
                (WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // The panel just added is the last view the window manager holds.
        View panel = windows.getViews().get(windows.getViews().size() - 1);
        TextView content = panel.findViewById(R.id.guide_content);
        assertTrue(content.getText().toString().startsWith("Turn on accessibility:\n1."));
        guide.dismiss();
        // dismiss takes the panel out of the window manager.
        assertFalse(windows.getViews().contains(panel));

        GuideLauncher.openPermissionsGuide(activity);
        panel = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("Tap Permissions, then turn on Storage",
                ((TextView) panel.findViewById(R.id.guide_title)).getText().toString());
        GuideLauncher.openAppGuide(activity);
        panel = windows.getViews().get(windows.getViews().size() - 1);
        // The app guide hides the row of click instructions that the other guides show.
        assertEquals(View.GONE, panel.findViewById(R.id.guide_click_row).getVisibility());
    }

    @Test
    public void sdCardGuideOpensTheFolderPickerForTheRemovableCard() {
        // With no removable volume present, nothing is started and no Guide is returned.
        assertNull(GuideLauncher.openSdCardGuide(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sd", new File("/storage/1234-ABCD"), "SD card", Process.myUserHandle(), "mounted")
                .setIsRemovable(true).setFsUuid("1234-ABCD").build());
        // A removable, mounted volume is not enough on its own, because no activity answers the
        // tree-opening intent yet.
        GuideLauncher.openSdCardGuide(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers a default activity for the tree-opening intent so the launcher can resolve it.
        ResolveInfo picker = new ResolveInfo();
        picker.isDefault = true;
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "OpenTree";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), picker);
        GuideLauncher.openSdCardGuide(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for a result, with request code 180.
        assertEquals(180, started.requestCode);
        assertEquals("android.intent.action.OPEN_DOCUMENT_TREE", started.intent.getAction());
    }

    @Test
    public void lottieGuideShowsAndATapClosesIt() {
        // start launches the screen from the given activity.
        LottieGuideActivity.start(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(LottieGuideActivity.class, intent).setup().get();
        // Tapping the root view closes the screen.
        screen.findViewById(R.id.lottie_guide_root).performClick();
        assertTrue(screen.isFinishing());
    }
}
