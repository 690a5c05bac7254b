/*
 * Robolectric tests that drive AppManagerActivity through its access prompts and its uninstall
 * list. Each test prepares installed apps and granted access through the Apps helper and opens the
 * activity with or without the flag passed to open. It then clicks through the guide dialog, the
 * sort popup and the search bar. Checks cover the current pager page, the intents started, the
 * dialog state and the app labels the list shows.
 */
package com.selmevio.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.albeno.global.utils.PrefUtil;
import com.android.commonlib.recycler.RecyclerItem;
import com.selmevio.apkclean.Apps;
import com.selmevio.apkclean.UninstallFragment;
import com.selmevio.appsize.UninstallChild;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obleren.permission.PermissionActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    @Before
    public void setUp() throws Exception {
        // Tests that never call grantStorage or allowUsage expect the prompts to appear, so they
        // depend on this running first.
        Apps.reset();
    }

    @Test
    public void opensApkTabAndReopensOnceUsageAccessIsGranted() throws Exception {
        // Storage is granted up front, which leaves usage access as the only prompt this test
        // walks through.
        Apps.grantStorage();
        // With true, the pager starts on index 2, and the intent that later reopens the screen
        // carries intent_key_delete_apk set to true.
        AppManagerActivity activity = Apps.open(true).get();
        assertEquals(2, activity.viewPager.getCurrentItem());
        // Opened for APKs, the usage prompt waits for the reset tab.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // Moving to page 1 brings up the usage-access guide. The idle lets the posted page-change
        // work run before the dialog is checked.
        activity.viewPager.setCurrentItem(1);
        Apps.idle();
        assertTrue(activity.guideDialog.isShowing());
        assertEquals(activity.getString(R.string.d16), activity.guideDialog.titleText.getText().toString());
        // The test advances the clock 200 ms rather than only idling, so the start of the settings
        // screen is expected to be posted with a delay.
        activity.guideDialog.findViewById(R.id.usage_guide_dialog_btnenter).performClick();
        Apps.idleFor(200);
        assertNotNull(Apps.started("android.settings.USAGE_ACCESS_SETTINGS"));

        // Granting usage while settings is open relaunches this activity with the delete-APK extra
        // still set and leaves the guide dismissed.
        Apps.allowUsage();
        android.content.Intent reopened = Apps.started(AppManagerActivity.class.getName());
        assertTrue(reopened.getBooleanExtra("intent_key_delete_apk", false));
        assertFalse(activity.guideDialog.isShowing());
        // The round trip through settings leaves isFirstEnter true for this activity.
        assertTrue(AppManagerActivity.isFirstEnter(activity));
    }

    @Test
    public void withoutStorageAccessAsksAndClosingLeaves() {
        // With storage not granted, the guide shows at once, before any page change.
        AppManagerActivity activity = Apps.open(false).get();
        assertTrue(activity.guideDialog.isShowing());
        activity.guideDialog.findViewById(R.id.usage_guide_dialog_btnenter).performClick();
        Apps.idle();
        // Enter hands the storage request to PermissionActivity. Close instead finishes the
        // activity, so the screen cannot be used without storage access.
        assertNotNull(Apps.started("org.obleren.permission.PermissionActivity"));
        activity.guideDialog.findViewById(R.id.usage_guide_dialog_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageDeniedAgainOpensSettingsAndReopensOnceGranted() throws Exception {
        // With this flag already set, a denial makes the screen open the app details settings
        // instead of only asking again.
        PrefUtil.putBoolean(Apps.app(), "sp_key_show_storage_setting_guide", true);
        AppManagerActivity activity = Apps.open(false).get();
        activity.guideDialog.findViewById(R.id.usage_guide_dialog_btnenter).performClick();
        // The PermissionActivity is built from the exact intent that was recorded as started. Its
        // real permission request can then be answered by hand with a denial.
        Activity asking = Robolectric.buildActivity(PermissionActivity.class,
                Apps.started(PermissionActivity.class.getName())).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Apps.idle();
        assertNotNull(Apps.started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        Apps.grantStorage();
        // The grant is picked up in the background, so the test waits for the toast instead of
        // idling a fixed time. It then checks that the manager was started again.
        Apps.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.c0s), ShadowToast.getTextOfLatestToast());
        assertNotNull(Apps.started(AppManagerActivity.class.getName()));
    }

    @Test
    public void sortsSearchesAndCountsTheCurrentTab() throws Exception {
        // Sizes of 800, 45 and 300 MB give a largest-first order of game, zoo, maps, which the
        // assertions after the sort expect.
        Apps.install("com.example.game", 800 * Apps.MB, 200, 90);
        Apps.install("com.example.maps", 45 * Apps.MB, 30, 0);
        Apps.install("com.example.zoo", 300 * Apps.MB, 30, 0);
        Apps.grantStorage();
        Apps.allowUsage();
        AppManagerActivity activity = Apps.open(false).get();
        UninstallFragment uninstall = Apps.fragment(activity, UninstallFragment.class);
        // The uninstall list fills asynchronously, so sorting waits until the fragment has groups.
        Apps.waitUntil(() -> !uninstall.groups.isEmpty());

        activity.findViewById(R.id.iv_sort).performClick();
        activity.sortPopup.getContentView().findViewById(R.id.popup_sort_largest).performClick();
        Apps.idle();
        // sortType 1 is what the largest-first popup entry stores in the fragment.
        assertEquals(1, uninstall.sortType);
        assertEquals("[game, zoo, maps]", labels(uninstall).toString());

        // Rows are rebound after the sort, so the checkbox lookup waits until one exists. Checking
        // it puts the count into the title.
        Apps.waitUntil(() -> activity.findViewById(R.id.item_layout_uninstall_child_check) != null);
        activity.findViewById(R.id.item_layout_uninstall_child_check).performClick();
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.iv_search).performClick();
        ((EditText) activity.findViewById(R.id.search_bar_edit)).setText("MA");
        Apps.idle();
        assertEquals("[maps]", labels(uninstall).toString());
        // Closing the search restores every row in the largest-first order chosen before the
        // search.
        activity.searchBar.showSearch(false);
        Apps.idle();
        assertEquals("[game, zoo, maps]", labels(uninstall).toString());
    }

    /**
     * Collects the labels of app rows only, skipping group header items, in the order the list
     * shows them.
     */
    private static List<CharSequence> labels(UninstallFragment fragment) {
        List<CharSequence> labels = new ArrayList<>();
        for (RecyclerItem item : fragment.recyclerView.getRecyclerView().getItemList()) {
            if (item instanceof UninstallChild) {
                labels.add(((UninstallChild) item).getAppLabel());
            }
        }
        return labels;
    }
}
