/*
 * Robolectric test of AppResetFragment on page 1 of the app manager's ViewPager. Three apps are
 * installed with data sizes and usage ages, and a sort broadcast is sent while sizes are still
 * being measured. Resetting the game app opens the system app details page and
 * AppResetGuideActivity with a size tip. A data-cleared broadcast followed by pause and resume
 * must then drop the app from the list and toast the freed size.
 */
package com.selmevio.apkclean;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.selmevio.activity.AppManagerActivity;
import com.selmevio.activity.AppResetGuideActivity;
import com.selmevio.apps.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppResetFragmentTest {

    @Test
    public void resetsAnAppAndDropsItOnceItsDataIsCleared() throws Exception {
        Apps.reset();
        Apps.grantStorage();
        // game holds 800 MB and was last used 90 days ago. chat holds 120 MB and was used 2 days
        // ago. tiny holds half a MB and has no usage record because 0 skips it. Only chat and game
        // appear in the list asserted below.
        Apps.install("com.example.game", 800 * Apps.MB, 200, 90);
        Apps.install("com.example.chat", 120 * Apps.MB, 300, 2);
        Apps.install("com.example.tiny", Apps.MB / 2, 30, 0);
        Apps.allowUsage();
        ActivityController<AppManagerActivity> controller = Apps.open(false);
        ((ViewPager) controller.get().findViewById(R.id.activity_appmanager_vp)).setCurrentItem(1);
        AppResetFragment fragment = Apps.fragment(controller.get(), AppResetFragment.class);
        // A sort chosen while the apps are still being measured applies once they are.
        Apps.app().sendBroadcast(new Intent("SORT_LIST_DATA_FRAGMENT2").setPackage(Apps.app().getPackageName())
                .putExtra("sort_type", 2));
        Apps.idle();
        Apps.waitUntil(() -> !fragment.groups.isEmpty());
        // With sort type 2 applied, chat comes before game.
        assertEquals("[chat, game]", labels(fragment).toString());

        // Child 1 of the first group is game, following the order just asserted.
        fragment.itemListener.onAppClick(fragment.groups.get(0).children.get(1));
        fragment.deleteDialog.findViewById(R.id.confirm_dialog_positive).performClick();
        Apps.idle();
        Intent details = Apps.started(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("com.example.game", details.getData().getSchemeSpecificPart());
        Intent guide = Apps.started(AppResetGuideActivity.class.getName());
        // The guide is built from the exact intent the fragment started, so that intent's contents
        // must yield the 800.0 MB tip.
        AppResetGuideActivity over = Robolectric.buildActivity(AppResetGuideActivity.class, guide).setup().get();
        assertEquals("Open Storage and tap Clear data to free 800.0 MB",
                ((TextView) over.findViewById(R.id.app_reset_guide_tip)).getText().toString());
        // A tap anywhere on the guide's root view closes it.
        over.findViewById(R.id.app_reset_guide_root).performClick();
        assertTrue(over.isFinishing());

        // The user clears the data on the system page and comes back.
        Apps.systemBroadcast(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.example.game");
        // Pausing and resuming stands for the return from the system page; the list refresh and
        // the toast must follow it.
        controller.pause().resume();
        Apps.idle();
        assertEquals("[chat]", labels(fragment).toString());
        assertEquals("800.0 MB freed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the first group only; each label is the last package segment that Apps.install sets as
     * nonLocalizedLabel.
     */
    private static List<CharSequence> labels(AppResetFragment fragment) {
        List<CharSequence> labels = new ArrayList<>();
        for (AppItem item : fragment.groups.get(0).children) {
            labels.add(item.getAppLabel());
        }
        return labels;
    }
}
