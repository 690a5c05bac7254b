/*
 * Robolectric tests of the large-files screen. large writes sparse files of whole megabytes with
 * set modification times. start runs the storage scan through MediaScan.scan so its large-file
 * result is handed over, then builds the screen and drains the main looper. The tests drive the
 * list with row clicks, the sort popup and search, confirm deletes in the dialog, and check the
 * files on disk. They also check the static BigFilesCardHolder.savedSize counter and the scan
 * result handed back when the screen finishes. The files must be written before start, because the
 * scan only sees what is on storage when it runs.
 */
package com.selmevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selmevio.holder.BigFilesCardHolder;
import com.selritec.cache.scanner.CacheScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LargeFilesActivityTest {
    /**
     * Declared long so that mb * MB in large and 20 * MB in the asserts are long products; 1024 *
     * 1024 itself fits in an int.
     */
    private static final long MB = 1024 * 1024;

    /** A file of this many MB (sparse, so it takes no room), changed at the given time. */
    private static File large(String path, long mb, long time) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(mb * MB);
        }
        // The time is in milliseconds since the epoch; only the order of these values matters, for
        // the newest and oldest sorts.
        file.setLastModified(time);
        return file;
    }

    private static LargeFilesActivity start() throws Exception {
        MediaScan.scan(CacheScanManager.TYPE_LARGE);
        LargeFilesActivity activity = Robolectric.buildActivity(LargeFilesActivity.class).setup().get();
        // Runs the work the screen posted during setup, so the list is filled before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> names(LargeFilesActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads only the first group's children, which are the files in their current sort order;
        // header and footer rows are not included.
        for (FileItem item : activity.items.get(0).getChildrenList()) {
            names.add(item.name);
        }
        return names;
    }

    @Test
    public void listsLargestFirstAndDeletesTheCheckedFile() throws Exception {
        File movie = large("Movies/movie.mp4", 30, 3000000L);
        File backup = large("Download/backup.zip", 12, 1000000L);
        File report = large("Documents/report.pdf", 20, 2000000L);
        MediaScan.write("Documents/small.txt", 100);
        // savedSize is static and other tests add to it, so the later check compares against this
        // snapshot.
        long saved = BigFilesCardHolder.savedSize;
        LargeFilesActivity activity = start();
        // The files are listed by size, 30, 20 then 12 MB, and the 100-byte text file does not
        // appear at all.
        assertEquals(List.of("movie.mp4", "report.pdf", "backup.zip"), names(activity));

        // Row 0 is the group header, so row 2 is the second file, report.pdf at 20 MB.
        MediaScan.row(activity.recyclerView, 2).findViewById(R.id.item_layout_uninstall_child_check).performClick();
        assertEquals("Delete 20.0 MB", activity.deleteButton.getText().toString());
        activity.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(report.exists());
        assertTrue(movie.exists() && backup.exists());
        // Only the checked file's 20 MB is added to the counter; the unchecked files stay on disk.
        assertEquals(saved + 20 * MB, BigFilesCardHolder.savedSize);
        assertEquals("20.0 MB freed", ShadowToast.getTextOfLatestToast());

        // Finishing hands the rest back, all unchecked.
        activity.finish();
        // Result code 1 is set on finish, and the static scan result now holds the two files left,
        // 30 + 12 = 42 MB.
        assertEquals(1, shadowOf(activity).getResultCode());
        CacheScanManager.ScanResult rest = CacheScanManager.getScanResult();
        assertEquals(2, rest.items.size());
        assertEquals(42 * MB, rest.totalSize);
    }

    @Test
    public void sortsSearchesAndOpensFiles() throws Exception {
        // The times order the files a-backup (newest), then c-report, then b-movie (oldest).
        large("Movies/b-movie.mp4", 30, 1000000L);
        large("Download/a-backup.zip", 12, 3000000L);
        large("Documents/c-report.pdf", 20, 2000000L);
        LargeFilesActivity activity = start();

        activity.findViewById(R.id.iv_sort).performClick();
        activity.sortPopup.getContentView().findViewById(R.id.popup_sort_name).performClick();
        // The name sort goes alphabetically, a, b, c.
        assertEquals(List.of("a-backup.zip", "b-movie.mp4", "c-report.pdf"), names(activity));
        activity.sortPopup.getContentView().findViewById(R.id.popup_sort_newest).performClick();
        // Newest first follows the times: 3000000, 2000000, 1000000.
        assertEquals(List.of("a-backup.zip", "c-report.pdf", "b-movie.mp4"), names(activity));
        activity.sortPopup.getContentView().findViewById(R.id.popup_sort_oldest).performClick();
        // Oldest first is the exact reverse of newest first.
        assertEquals(List.of("b-movie.mp4", "c-report.pdf", "a-backup.zip"), names(activity));

        // Search shows the matching files only; Back closes the search before the screen.
        activity.findViewById(R.id.iv_search).performClick();
        ((EditText) activity.findViewById(R.id.search_bar_edit)).setText("REPORT");
        // Matching ignores case, so REPORT finds c-report.pdf; the two rows are the group header
        // and that file.
        assertEquals(2, activity.recyclerView.getRecyclerView().getItemList().size());
        // The key event is sent straight to onKeyDown, so the screen's own Back handling runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // After Back closes the search, the list shows the header and all three files again.
        assertEquals(4, activity.recyclerView.getRecyclerView().getItemList().size());

        // A video opens at once; a document shows its details first, and Open opens it.
        MediaScan.row(activity.recyclerView, 1).performClick();
        // With the oldest sort still in force, row 1 is b-movie.mp4, which starts a viewer at once
        // with the video/mp4 type.
        assertEquals("video/mp4", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        // Row 2 is c-report.pdf, which opens a details dialog titled with its name instead of a
        // viewer.
        MediaScan.row(activity.recyclerView, 2).performClick();
        assertEquals("c-report.pdf", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        // Confirming that dialog starts an ACTION_VIEW intent of type application/pdf.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void deletingEveryFileShowsTheEmptyPageAndCloses() throws Exception {
        File movie = large("Movies/movie.mp4", 30, 1000000L);
        File backup = large("Download/backup.zip", 12, 2000000L);
        LargeFilesActivity activity = start();

        // The group's check selects every file, a second click clears them, a third selects again.
        MediaScan.row(activity.recyclerView, 0).findViewById(R.id.item_layout_uninstall_group_iv).performClick();
        // The second click clears what the first click checked.
        MediaScan.row(activity.recyclerView, 0).findViewById(R.id.item_layout_uninstall_group_iv).performClick();
        // With nothing checked, the delete button is disabled.
        assertFalse(activity.deleteButton.isEnabled());
        MediaScan.row(activity.recyclerView, 0).findViewById(R.id.item_layout_uninstall_group_iv).performClick();
        // The title counts the checked files, not the groups.
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(movie.exists() || backup.exists());
        // Runs the work posted after the delete, so the empty page is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.fragment_app_apk_noapk_ll).isShown());
        // The screen closes by itself after a delay that fits in the one second advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWhenNoResultIsHandedOver() {
        // A null result means nothing was handed over; the screen closes once its delay has
        // passed.
        CacheScanManager.setScanResult(null);
        Activity activity = Robolectric.buildActivity(LargeFilesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
