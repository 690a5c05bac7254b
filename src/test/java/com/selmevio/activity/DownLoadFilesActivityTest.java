/*
 * Robolectric tests for the downloads screen, built from a CacheScanManager download scan. Only
 * files under Download are listed, after a group row. Tapping a row opens audio at once but shows
 * a details dialog for other types. Checking a row and confirming the clean button deletes that
 * file, adds its size to the static SelmeVioItemHolder2.savedSize counter and drops the row. With
 * no scan result at all, the screen finishes with result code 1.
 */
package com.selmevio.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.selmevio.holder.SelmeVioItemHolder2;
import com.selritec.cache.scanner.CacheScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadFilesActivityTest {

    @Test
    public void opensATappedFileAndDeletesTheCheckedOne() throws Exception {
        File song = MediaScan.write("Download/song.mp3", 3000);
        File notes = MediaScan.write("Download/notes.txt", 2000);
        // This file lies outside Download and must not be listed, so two downloads give three
        // items including the group row.
        MediaScan.write("Music/other.mp3", 1000);
        MediaScan.scan(CacheScanManager.TYPE_DOWNLOAD);
        // The counter is static and shared across tests, so the baseline is read before the
        // delete.
        long saved = SelmeVioItemHolder2.savedSize;
        DownLoadFilesActivity activity = Robolectric.buildActivity(DownLoadFilesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.recyclerView.getRecyclerView().getItemList().size());

        // A song opens at once, with a new task since it is started from the application.
        MediaScan.row(activity.recyclerView, 1).performClick();
        // The intent is read from the application, not the activity, because the file is started
        // from the application context. That is why FLAG_ACTIVITY_NEW_TASK must be set.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/mpeg", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Other files show their details first, with the button that opens them.
        MediaScan.row(activity.recyclerView, 2).performClick();
        assertEquals("notes.txt", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Row 2 is still notes.txt, so 2000 bytes are freed and song.mp3 stays.
        MediaScan.row(activity.recyclerView, 2).findViewById(R.id.item_layout_uninstall_child_check).performClick();
        activity.cleanButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(notes.exists());
        assertTrue(song.exists());
        assertEquals(saved + 2000, SelmeVioItemHolder2.savedSize);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Three items become two: the group row and song.mp3.
        assertEquals(2, activity.recyclerView.getRecyclerView().getItemList().size());
    }
    @Test
    public void closesWithoutAScanResult() {
        // With no scan result set, a full second on the looper lets the close run even if it is
        // posted with a delay.
        CacheScanManager.setScanResult(null);
        DownLoadFilesActivity activity = Robolectric.buildActivity(DownLoadFilesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
