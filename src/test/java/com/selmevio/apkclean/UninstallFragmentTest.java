/*
 * Robolectric tests for UninstallFragment on the app manager's default page. With usage access,
 * apps split into an unused group and a used group. Checking the unused group and tapping clean
 * starts ACTION_DELETE intents, each answered here as the system would. Clicking a row opens a
 * confirm dialog that leads to app details. Other tests cover the selected size surviving removal
 * of an unchecked app, the no-access mode with its usage banner, and the empty state.
 */
package com.selmevio.apkclean;

import android.content.Intent;
import android.view.View;

import com.albeno.security.pro.selmevio.R;
import com.selmevio.activity.AppManagerActivity;
import com.selmevio.appsize.UninstallChild;
import com.selmevio.appsize.UninstallGroup;
import com.selmevio.holder.UnusedAppsItemHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UninstallFragmentTest {

    @Before
    public void setUp() throws Exception {
        Apps.reset();
        Apps.grantStorage();
    }

    @Test
    public void uninstallsCheckedAppsOneAfterAnother() throws Exception {
        // chat was used 2 days ago, game 90 days ago, and maps never, so game and maps form the
        // unused group.
        Apps.install("com.example.chat", 120 * Apps.MB, 300, 2);
        Apps.install("com.example.game", 800 * Apps.MB, 200, 90);
        Apps.install("com.example.maps", 45 * Apps.MB, 30, 0);
        Apps.allowUsage();
        UninstallFragment fragment = Apps.fragment(Apps.open(false).get(), UninstallFragment.class);
        // Two groups: unused first, then used.
        Apps.waitUntil(() -> fragment.groups.size() == 2);
        UninstallGroup unused = fragment.groups.get(0);
        assertTrue(unused.unusedApps);
        assertEquals(2, unused.children.size());
        // game at 800 MB comes before maps at 45 MB within the unused group.
        assertEquals(800 * Apps.MB, unused.children.get(0).info.totalSize);

        long saved = UnusedAppsItemHolder.savedSize;
        fragment.groupListener.onGroupClick(unused);
        fragment.cleanButton.performClick();
        // Each round takes the next ACTION_DELETE the fragment started, removes that package from
        // the shadow package manager and broadcasts the removal.
        for (int i = 0; i < 2; i++) {
            // The system uninstalls the package the dialog was opened for, and says so.
            String pkg = Apps.started(Intent.ACTION_DELETE).getData().getSchemeSpecificPart();
            shadowOf(Apps.app().getPackageManager()).removePackage(pkg);
            Apps.systemBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
        }
        // maps at 45 MB is reported last, and savedSize grows by 800 + 45 = 845 MB.
        assertEquals("45.0 MB freed", ShadowToast.getTextOfLatestToast());
        assertTrue(unused.children.isEmpty());
        assertTrue(fragment.selectedPackages.isEmpty());
        assertEquals(saved + 845 * Apps.MB, UnusedAppsItemHolder.savedSize);

        UninstallChild chat = fragment.groups.get(1).children.get(0);
        // A click on the row, not its check box, must show confirmDialog; confirming it opens the
        // app's details page.
        fragment.childListener.onChildClick(chat);
        assertTrue(fragment.confirmDialog.isShowing());
        fragment.confirmDialog.findViewById(R.id.confirm_dialog_positive).performClick();
        Intent details = Apps.started(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("com.example.chat", details.getData().getSchemeSpecificPart());
    }

    @Test
    public void anUncheckedAppRemovedKeepsTheSelectedSize() throws Exception {
        Apps.install("com.example.chat", 120 * Apps.MB, 300, 2);
        Apps.install("com.example.game", 800 * Apps.MB, 200, 90);
        Apps.allowUsage();
        UninstallFragment fragment = Apps.fragment(Apps.open(false).get(), UninstallFragment.class);
        Apps.waitUntil(() -> fragment.groups.size() == 2);
        // chat (120 MB) is checked, then the unchecked game is removed; the button must still show
        // only chat's size.
        fragment.childListener.onChildCheck(fragment.groups.get(1).children.get(0));
        shadowOf(Apps.app().getPackageManager()).removePackage("com.example.game");
        Apps.systemBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        assertEquals("Uninstall 120.0 MB", fragment.cleanButton.getText().toString());
    }

    @Test
    public void withoutUsageAccessListsAllAppsOldestInstallFirstAndAsksForIt() throws Exception {
        // reset left usage access off, so these apps are listed without usage data.
        Apps.install("com.example.maps", 45 * Apps.MB, 30, 0);
        Apps.install("com.example.chat", 120 * Apps.MB, 300, 2);
        AppManagerActivity activity = Apps.open(false).get();
        UninstallFragment fragment = Apps.fragment(activity, UninstallFragment.class);
        Apps.waitUntil(() -> fragment.groups.size() == 1);
        UninstallGroup all = fragment.groups.get(0);
        // The single group is not selectable. chat, installed 300 days ago, comes before maps,
        // installed 30 days ago. Sizes show as 0 in this mode.
        assertFalse(all.selectable);
        assertEquals("chat", all.children.get(0).getAppLabel());
        assertEquals(0, all.children.get(0).info.totalSize);

        View banner = activity.findViewById(R.id.fragment_app_uninstall_usage_guide);
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.findViewById(R.id.fragment_app_uninstall_usage_guidebtn).performClick();
        // 200 ms of looper time lets a delayed settings launch run before the check.
        Apps.idleFor(200);
        assertNotNull(Apps.started("android.settings.USAGE_ACCESS_SETTINGS"));
        // Once access is granted, AppManagerActivity must be started again.
        Apps.allowUsage();
        assertNotNull(Apps.started(AppManagerActivity.class.getName()));
    }

    @Test
    public void withNoAppsTheEmptyStateShows() throws Exception {
        AppManagerActivity activity = Apps.open(false).get();
        Apps.waitUntil(() -> activity.findViewById(R.id.fragment_app_uninstall_noapk_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_app_uninstall_noapk_ll).getVisibility());
        // Once the empty state shows, the progress view must be gone.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_progress).getVisibility());
    }
}
