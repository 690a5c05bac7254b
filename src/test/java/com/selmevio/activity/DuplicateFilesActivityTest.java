/*
 * Robolectric tests for the duplicate files screen. write() lays down two sets of identical copies
 * plus one single file. start() runs the large-file scan and the duplicate scan, sets the
 * duplicate result as the current scan result, and builds the activity. Each set is one row that
 * expands on tap into one row per copy. The tests check copies through a set row's checkboxes or
 * on each copy row, then delete through the confirm dialog. They check which files remain, the
 * static DuplicateFilesViewHolder.savedSize counter and the sizes shown in the button and the
 * toast. Others cover select all, the one-time tip, sorting, help and search.
 */
package com.selmevio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.albeno.global.utils.PrefUtil;
import com.albeno.security.pro.selmevio.R;
import com.selmevio.holder.DuplicateFilesViewHolder;
import com.selmevio.listholder.DuplicateChildHolder;
import com.selmevio.model.DuplicateGroup;
import com.selritec.cache.scanner.CacheScanManager;
import com.selmevio.view.SortHelpDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFilesActivityTest {

    /** Two copies of a 5000-byte file (first row), three of a 3000-byte one, one single file. */
    private static File[] write() throws Exception {
        File[] files = {MediaScan.write("Music/song.mp3", 5000), MediaScan.write("Download/song.mp3", 5000),
                MediaScan.write("Documents/notes.pdf", 3000), MediaScan.write("Download/notes.pdf", 3000),
                MediaScan.write("Download/notes (1).pdf", 3000), MediaScan.write("Documents/single.txt", 1000)};
        // Times 1,000,000 ms apart, rising with the array index, give each copy a fixed age. The
        // tests expect files[2], the oldest notes.pdf, to be the copy that is kept.
        for (int i = 0; i < files.length; i++) {
            files[i].setLastModified(1000000L * (i + 1));
        }
        return files;
    }

    private static DuplicateFilesActivity start() throws Exception {
        // The scans run in this order before the activity is built, because the activity only
        // reads the scan result set here.
        MediaScan.scan(CacheScanManager.TYPE_LARGE);
        Context context = RuntimeEnvironment.getApplication();
        CacheScanManager.scanDuplicateFiles(context);
        CacheScanManager.setScanResult(CacheScanManager.getDuplicateResult());
        DuplicateFilesActivity activity = Robolectric.buildActivity(DuplicateFilesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks the view with the given id inside the list row found by MediaScan.row.
     */
    private static void check(DuplicateFilesActivity activity, int row, int id) {
        MediaScan.row(activity.fileList, row).findViewById(id).performClick();
    }

    @Test
    public void checkingASetKeepsTheFirstCopyAndDeletesTheOthers() throws Exception {
        File[] files = write();
        long saved = DuplicateFilesViewHolder.savedSize;
        DuplicateFilesActivity activity = start();
        // single.txt has no copy and forms no set. The count of 5 files is the two song copies
        // plus the three notes copies.
        assertEquals(2, activity.groups.size());
        assertEquals("5 files", ((TextView) activity.findViewById(R.id.duplicate_files_count)).getText().toString());

        // The 3000-byte set is the second row; a tap opens it on its three copies.
        MediaScan.row(activity.fileList, 1).performClick();
        // After the tap, row 2 is a copy row of the expanded notes set, served by
        // DuplicateChildHolder.
        View copy = MediaScan.row(activity.fileList, 2);
        assertTrue(activity.fileList.getRecyclerView().getChildViewHolder(copy) instanceof DuplicateChildHolder);
        // The first checkbox takes every copy but the first: 2 × 3000 = 6000 bytes, and 6000 /
        // 1024 ≈ 5.86 is shown as 5.9 KB.
        check(activity, 1, R.id.item_duplicate_first_check);
        assertEquals("Delete 5.9 KB", activity.cleanButton.getText().toString());
        activity.cleanButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertTrue(files[2].exists());
        assertFalse(files[3].exists() || files[4].exists());
        assertTrue(files[0].exists() && files[1].exists() && files[5].exists());
        // savedSize grows by the 6000 bytes actually deleted.
        assertEquals(saved + 6000, DuplicateFilesViewHolder.savedSize);
        assertEquals("5.9 KB freed", ShadowToast.getTextOfLatestToast());
        // The set left with one copy is gone from the list.
        assertEquals(1, activity.groups.size());

        // Finishing returns RESULT_FIRST_USER and hands the one remaining set back as the scan
        // result.
        activity.finish();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals(1, CacheScanManager.getScanResult().items.size());
    }

    @Test
    public void aCopyCheckedOnItsOwnIsDeletedBeforeTheSetRowIsBoundAgain() throws Exception {
        File[] files = write();
        DuplicateFilesActivity activity = start();
        // Expanding the song set puts its copies at rows 1 and 2. Deleting the copy at row 2 on
        // its own must leave exactly one of the two song files, hence the inequality test.
        MediaScan.row(activity.fileList, 0).performClick();
        check(activity, 2, R.id.item_duplicate_second_check);
        activity.cleanButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertTrue(files[0].exists() != files[1].exists());
        // A set down to one copy is no longer a duplicate and leaves the list.
        assertEquals(1, activity.groups.size());
    }

    @Test
    public void selectAllAndSingleCopiesAndWholeSets() throws Exception {
        File[] files = write();
        DuplicateFilesActivity activity = start();

        // Select all takes every copy but the first of each set; again clears them.
        activity.findViewById(R.id.duplicate_files_checked).performClick();
        // Select all takes one copy from the song set and two from the notes set: 3 selected.
        assertEquals("3 selected", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.duplicate_files_checked).performClick();
        // With nothing checked, the clean button is disabled.
        assertFalse(activity.cleanButton.isEnabled());

        // Checking both copies of the first set one by one checks the set, which is deleted whole.
        MediaScan.row(activity.fileList, 0).performClick();
        check(activity, 1, R.id.item_duplicate_second_check);
        check(activity, 2, R.id.item_duplicate_second_check);
        // The row is fetched again, result unused, so the set row is bound again and its
        // checkState reflects both checked copies before it is read.
        MediaScan.row(activity.fileList, 0);
        assertEquals(102, activity.groups.get(0).fileItem.checkState);
        activity.cleanButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(files[2].exists() && files[3].exists() && files[4].exists());
        assertEquals(1, activity.groups.size());

        // A copy's row shows its details; Open opens it.
        DuplicateGroup set = activity.groups.get(0);
        MediaScan.row(activity.fileList, 0).performClick();
        MediaScan.row(activity.fileList, 2).performClick();
        assertEquals(set.fileItem.children.get(1).name,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void tipSortAndHelp() throws Exception {
        write();
        DuplicateFilesActivity activity = start();
        // The tip shows until "get it" is pressed. The default of 1 passed to getInt makes the
        // assertion prove that 2 was stored.
        View tip = activity.findViewById(R.id.duplicate_files_tip);
        assertTrue(tip.isShown());
        activity.findViewById(R.id.duplicate_get_it).performClick();
        assertFalse(tip.isShown());
        assertEquals(2, PrefUtil.getInt(activity, "key_have_click_get_it_dulicate_file", 1));

        activity.findViewById(R.id.iv_sort).performClick();
        // By name, notes.pdf comes before song.mp3. By size, the 5000-byte song set comes first
        // again.
        activity.sortPopup.getContentView().findViewById(R.id.popup_sort_name).performClick();
        assertEquals("notes.pdf", activity.groups.get(0).fileItem.name);
        activity.sortPopup.getContentView().findViewById(R.id.popup_sort_largest).performClick();
        assertEquals("song.mp3", activity.groups.get(0).fileItem.name);
        activity.sortPopup.getContentView().findViewById(R.id.popup_more_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SortHelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Search keeps the matching sets; closing it brings all back.
        activity.findViewById(R.id.iv_search).performClick();
        ((TextView) activity.findViewById(R.id.search_bar_edit)).setText("notes");
        assertEquals(1, activity.fileList.getRecyclerView().getItemList().size());
        assertEquals("3 files", ((TextView) activity.findViewById(R.id.duplicate_files_count)).getText().toString());
        activity.findViewById(R.id.search_bar_close).performClick();
        assertEquals(2, activity.fileList.getRecyclerView().getItemList().size());
    }
}
