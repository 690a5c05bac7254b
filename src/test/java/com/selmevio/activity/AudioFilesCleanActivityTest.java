/*
 * Robolectric tests for the audio clean screen, fed by a real scan. MediaScan writes files under
 * Music and runs the CacheScanManager audio scan, and the activity builds its list from that
 * shared scan result. The tests check a row, delete it through the confirm dialog, and then
 * compare three things: the files left on disk, the static HorizontalItemViewHolder.savedSize
 * counter, and the scan result handed back on leaving. Others cover the search bar once another
 * group stands before the files, and the name sort.
 */
package com.selmevio.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.selmevio.holder.HorizontalItemViewHolder;
import com.selritec.cache.scanner.CacheScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioFilesCleanActivityTest {

    @Test
    public void deletesTheCheckedAudioAndHandsBackTheRest() throws Exception {
        File big = MediaScan.write("Music/big.mp3", 5000);
        File small = MediaScan.write("Music/small.mp3", 3000);
        // The zero-byte file is left out of the list, which is why only three items appear: the
        // group row, big and small.
        MediaScan.write("Music/empty.mp3", 0);
        MediaScan.scan(CacheScanManager.TYPE_AUDIO);
        // savedSize is static and builds up across tests, so the check compares against the value
        // read here, not zero.
        long saved = HorizontalItemViewHolder.savedSize;
        AudioFilesCleanActivity activity = Robolectric.buildActivity(AudioFilesCleanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Group row, then the non-empty files, largest first.
        assertEquals(3, activity.listView.getRecyclerView().getItemList().size());
        // Row 2 is small.mp3, the 3000-byte file below the 5000-byte one. Deleting it adds exactly
        // 3000 to savedSize.
        MediaScan.row(activity.listView, 2).findViewById(R.id.item_layout_uninstall_child_check).performClick();
        assertEquals(1, activity.selectedCount);
        activity.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(small.exists());
        assertTrue(big.exists());
        assertEquals(saved + 3000, HorizontalItemViewHolder.savedSize);

        // A long press opens the details dialog of big.mp3. Dismissing it must leave an Analytics
        // log line with the Audios Clean category and the DetailesDialog label.
        MediaScan.row(activity.listView, 1).performLongClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("big.mp3", ((TextView) details.findViewById(R.id.confirm_dialog_title)).getText().toString());
        details.findViewById(R.id.confirm_dialog_negative).performClick();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            logged |= item.msg.contains("category_s=Audios Clean") && item.msg.contains("label_s=DetailesDialog");
        }
        assertTrue(logged);

        // Back returns result code 1 and writes the surviving file back into the shared scan
        // result: one item totalling 5000 bytes.
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(1, CacheScanManager.getScanResult().items.size());
        assertEquals(5000, CacheScanManager.getScanResult().totalSize);
    }
    @Test
    public void closingTheSearchBehindTheAdCardRelinksTheFileGroup() throws Exception {
        MediaScan.write("Music/alpha.mp3", 3000);
        MediaScan.write("Music/beta.mp3", 5000);
        MediaScan.scan(CacheScanManager.TYPE_AUDIO);
        AudioFilesCleanActivity activity = Robolectric.buildActivity(AudioFilesCleanActivity.class).setup().get();
        // Once message 105 has been handled, another group stands before the files, so the file
        // group is read from index 1.
        activity.handler.sendEmptyMessage(105);
        shadowOf(Looper.getMainLooper()).idle();
        ListGroupItemForRubbish files = activity.groups.get(1);

        activity.findViewById(R.id.iv_search).performClick();
        ((EditText) activity.findViewById(R.id.search_bar_edit)).setText("beta");
        shadowOf(Looper.getMainLooper()).idle();
        // With the search narrowed to beta, row 1 is beta's row, below the group header.
        MediaScan.row(activity.listView, 1).findViewById(R.id.item_layout_uninstall_child_check).performClick();
        // Back closes the search and stays on the screen.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // After the search closes, the children must point back to the original group object.
        // Otherwise checking a child would update a detached copy and leave files.checkState
        // unchanged.
        assertSame(files, files.getChildrenList().get(0).getParent());
        assertEquals(103, files.checkState);
        // checkState goes from 103 with one of the two files checked to 102 once row 3, alpha in
        // the restored list, is checked too.
        MediaScan.row(activity.listView, 3).findViewById(R.id.item_layout_uninstall_child_check).performClick();
        assertEquals(102, files.checkState);
    }

    @Test
    public void sortsByNameFromThePopup() throws Exception {
        MediaScan.write("Music/alpha.mp3", 3000);
        MediaScan.write("Music/beta.mp3", 5000);
        MediaScan.scan(CacheScanManager.TYPE_AUDIO);
        AudioFilesCleanActivity activity = Robolectric.buildActivity(AudioFilesCleanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The default order is by size, so beta (5000 bytes) comes first until the name sort puts
        // alpha first and closes the popup.
        assertEquals("beta.mp3", activity.groups.get(0).getChildrenList().get(0).name);

        activity.findViewById(R.id.iv_sort).performClick();
        activity.sortPopup.getContentView().findViewById(R.id.popup_sort_name).performClick();
        assertEquals("alpha.mp3", activity.groups.get(0).getChildrenList().get(0).name);
        assertFalse(activity.sortPopup.isShowing());
    }
}
