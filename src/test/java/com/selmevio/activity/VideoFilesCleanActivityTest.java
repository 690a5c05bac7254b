/*
 * Robolectric test of the video cleaning screen from scan to delete. Two video files are written
 * and scanned, and the activity is built over the result. Long-clicking a video row opens a
 * details dialog whose thumbnail and duration come from the retriever shadow. Checking the group's
 * icon then selects both videos, and the delete confirmation removes them. The test also checks
 * the freed byte count, the delayed finish with result code 1, and that the scan result ends up
 * empty.
 */
package com.selmevio.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.selmevio.holder.VideoItemHolder;
import com.selritec.cache.scanner.CacheScanManager;
import com.ui.widget.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFilesCleanActivityTest {

    @Test
    public void showsAThumbnailAndDeletesAllVideosOfTheGroup() throws Exception {
        // The sizes 4000 and 6000 add up to the 10000 bytes the savedSize check expects after both
        // files are deleted.
        File clip = MediaScan.write("Movies/clip.mp4", 4000);
        File film = MediaScan.write("Movies/film.mp4", 6000);
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The retriever shadow answers getFrameAtTime() with the frame at time 1.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame);
        // Duration metadata is in milliseconds: 65000 ms is 1 minute 5 seconds, which the row's
        // description must start with as 01:05. Only clip.mp4 gets a frame and a duration.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        MediaScan.scan(CacheScanManager.TYPE_VIDEO);
        // savedSize is static and can carry over from earlier tests in the same process, so it is
        // read as a baseline instead of being assumed zero.
        long saved = VideoItemHolder.savedSize;
        VideoFilesCleanActivity activity = Robolectric.buildActivity(VideoFilesCleanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 2 must be clip.mp4, as the dialog title check shows; row 0 is the group row whose
        // icon is clicked further down.
        MediaScan.row(activity.recyclerView, 2).performLongClick();
        ConfirmDialog details = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("clip.mp4", ((TextView) details.findViewById(R.id.confirm_dialog_title)).getText().toString());
        Drawable thumbnail = null;
        // The thumbnail arrives later than the dialog. The loop polls up to 300 times at 10 ms
        // each (about 3 s), idling the main looper so posted results land. It stops as soon as the
        // icon holds a TransitionDrawable.
        for (int i = 0; i < 300 && !(thumbnail instanceof TransitionDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            thumbnail = details.iconView.getDrawable();
        }
        // The placeholder fades into the video's frame.
        assertTrue(thumbnail instanceof TransitionDrawable);
        assertTrue(((TextView) MediaScan.row(activity.recyclerView, 2).findViewById(R.id.item_layout_uninstall_child_des))
                .getText().toString().startsWith("01:05"));
        // The details dialog is closed first so that the delete confirmation becomes the latest
        // dialog found below.
        details.findViewById(R.id.confirm_dialog_negative).performClick();

        // Clicking the group icon checks every video in the group, hence a selection count of 2.
        MediaScan.row(activity.recyclerView, 0).findViewById(R.id.item_layout_uninstall_group_iv).performClick();
        assertEquals(2, activity.selectedCount);
        activity.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(clip.exists());
        assertFalse(film.exists());
        assertEquals(saved + 10000, VideoItemHolder.savedSize);

        // Advancing the main looper's clock by 2 s lets a delayed finish run before the finishing
        // and result checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(CacheScanManager.getScanResult().items.isEmpty());
    }
}
