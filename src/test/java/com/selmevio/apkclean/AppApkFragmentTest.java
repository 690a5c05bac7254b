/*
 * Robolectric tests for AppApkFragment inside AppManagerActivity, opened with
 * intent_key_delete_apk set to true. They cover listing apk files written to storage, sorting
 * through a package-local broadcast, and opening an apk by clicking its row. They also cover
 * deleting checked apks after a confirmation dialog and toast, the empty state, and the page
 * closing when nothing is found. Results load in the background, so each test polls with
 * Apps.waitUntil before reading rubbishGroups.
 */
package com.selmevio.apkclean;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selmevio.activity.AppManagerActivity;
import com.selmevio.holder.SelmeVioItemHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.selmevio.activity.MediaScan.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppApkFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The loader singletons and Apps' static state outlive a test, so every test starts by
        // resetting them.
        Apps.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void listsApkFilesOpensOneAndDeletesTheCheckedOnes() throws Exception {
        File old = write("Download/old.apk", (int) Apps.MB);
        // old.apk is 1 MB and its modified time is set 30 days before game.apk's (3 MB, written at
        // the storage root), so the two files differ in both age and size.
        old.setLastModified(write("game.apk", (int) (3 * Apps.MB)).lastModified() - 30 * Apps.DAY);
        Apps.grantStorage();
        AppManagerActivity activity = Apps.open(true).get();
        AppApkFragment fragment = Apps.fragment(activity, AppApkFragment.class);
        // The sort is sent before results exist; the order asserted next, old.apk before game.apk,
        // must hold once the scan completes.
        sort(4);
        Apps.waitUntil(() -> fragment.rubbishGroups != null && !fragment.rubbishGroups.isEmpty());
        List<FileItem> apks = fragment.rubbishGroups.get(0).getChildrenList();
        assertEquals("[old.apk, game.apk]", "[" + apks.get(0).name + ", " + apks.get(1).name + "]");

        // A click on the row itself, not its check box, for game.apk. Confirming the dialog must
        // start an ACTION_VIEW with the apk MIME type rather than delete anything.
        fragment.childCheckCallback.onChildRootClicked(apks.get(1));
        fragment.deleteDialog.findViewById(R.id.confirm_dialog_positive).performClick();
        assertEquals("application/vnd.android.package-archive", Apps.started(Intent.ACTION_VIEW).getType());

        long saved = SelmeVioItemHolder.savedSize;
        // Checking old.apk turns the title into a selection count.
        fragment.childCheckCallback.onChildCheckClicked(apks.get(0));
        assertEquals("1 selected", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.fragment_app_apk_clean_btn).performClick();
        fragment.deleteDialog.findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(old.exists());
        // Apps.MB is 1048576 bytes, shown as 1.0 MB; only game.apk remains in the group
        // afterwards.
        assertEquals("1.0 MB freed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, fragment.rubbishGroups.get(0).getChildrenList().size());
        assertEquals(saved + Apps.MB, SelmeVioItemHolder.savedSize);
    }

    @Test
    public void deletingEveryApkStillReportsItAndClearsTheCount() throws Exception {
        write("Download/old.apk", (int) Apps.MB);
        Apps.grantStorage();
        AppManagerActivity activity = Apps.open(true).get();
        AppApkFragment fragment = Apps.fragment(activity, AppApkFragment.class);
        Apps.waitUntil(() -> fragment.rubbishGroups != null && !fragment.rubbishGroups.isEmpty());
        // Checking through the group icon selects every apk. After all are deleted the toast still
        // reports the size, and the title returns to App manager, which shows the selection count
        // was cleared.
        fragment.groupCheckCallback.onGroupIconClicked(fragment.rubbishGroups.get(0));
        activity.findViewById(R.id.fragment_app_apk_clean_btn).performClick();
        fragment.deleteDialog.findViewById(R.id.confirm_dialog_positive).performClick();
        assertEquals("1.0 MB freed", ShadowToast.getTextOfLatestToast());
        assertEquals("App manager", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void sortingBeforeAnyScanResultKeepsTheEmptyState() {
        // No file is written and storage is not granted here, so the sort arrives with no scan
        // result and the empty layout must stay visible.
        AppManagerActivity activity = Apps.open(true).get();
        sort(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_app_apk_noapk_ll).getVisibility());
    }

    @Test
    public void openedForApksWithNoneFoundThePageCloses() throws Exception {
        // Storage is granted but no apk exists; waitUntil polls for up to 5 s and the assertion
        // fails if the activity never starts finishing.
        Apps.grantStorage();
        AppManagerActivity activity = Apps.open(true).get();
        Apps.waitUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    private static void sort(int type) {
        // The broadcast is limited to the app's own package; idling runs the receiver on the main
        // looper before the caller checks anything.
        Apps.app().sendBroadcast(new Intent("SORT_LIST_DATA_FRAGMENT3").setPackage(Apps.app().getPackageName())
                .putExtra("sort_type", type));
        Apps.idle();
    }
}
