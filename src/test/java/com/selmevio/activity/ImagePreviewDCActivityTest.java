/*
 * Robolectric tests of the image preview screen. The screen reads its folders from the static
 * ImagePreviewDCActivity.previewList and picks its first image from the group_position and
 * child_position extras. folder builds a group from real files in external storage, and start
 * fills the list and launches the screen. The tests then check the pager position, the count and
 * size labels, and each way the screen closes. previewList is static and shared across tests, so
 * start always clears it before adding groups.
 */
package com.selmevio.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selmevio.model.PreviewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewDCActivityTest {

    /**
     * Each size becomes a file of that many zero bytes, named after the size, so the item's size
     * field and the file's length agree.
     */
    private static PreviewGroup folder(long... sizes) throws Exception {
        PreviewGroup group = new PreviewGroup();
        group.fileItem = new FileItem();
        group.fileItem.children = new ArrayList<>();
        for (long size : sizes) {
            FileItem image = new FileItem();
            image.path = MediaScan.write("DCIM/" + size + ".png", (int) size).getPath();
            image.size = size;
            group.fileItem.children.add(image);
        }
        return group;
    }

    /**
     * The three groups hold 3, 2 and 0 images; the empty third group adds no pages, so the pager
     * ends up with 5.
     */
    private static ImagePreviewDCActivity start(int group, int child) throws Exception {
        ImagePreviewDCActivity.previewList.clear();
        ImagePreviewDCActivity.previewList.add(folder(1000, 2000, 3000));
        ImagePreviewDCActivity.previewList.add(folder(4000, 5000));
        ImagePreviewDCActivity.previewList.add(new PreviewGroup());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewDCActivity.class)
                .putExtra("group_position", group).putExtra("child_position", child);
        return Robolectric.buildActivity(ImagePreviewDCActivity.class, intent).setup().get();
    }

    @Test
    public void swipesThroughAllImagesFromTheTappedOne() throws Exception {
        ImagePreviewDCActivity activity = start(1, 1);
        ViewPager pager = activity.findViewById(R.id.wa_image_preview_view_pager);
        TextView count = activity.findViewById(R.id.wa_image_preview_count);
        TextView size = activity.findViewById(R.id.wa_image_preview_right_title);
        // Group 1, child 1 flattens to 3 + 1 = 4, the fifth page, so the count reads 5/5; 5000 B /
        // 1024 = 4.88, shown as 4.9 KB.
        assertEquals(4, pager.getCurrentItem());
        assertEquals("5/5", count.getText().toString());
        assertEquals("4.9 KB", size.getText().toString());
        // Moving the pager updates the count and size labels as it moves, with no extra call.
        pager.setCurrentItem(0);
        assertEquals("1/5", count.getText().toString());
        // 1000 B is below 1024, so it stays in bytes instead of turning into KB.
        assertEquals("1000 B", size.getText().toString());

        // A tap on the image closes the preview.
        pager.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAndAnEmptyListFinishes() throws Exception {
        ImagePreviewDCActivity activity = start(0, 0);
        activity.findViewById(R.id.wa_image_preview_back).performClick();
        assertTrue(activity.isFinishing());

        // With the list emptied and no extras at all, the screen finishes during its own setup.
        ImagePreviewDCActivity.previewList.clear();
        assertTrue(Robolectric.buildActivity(ImagePreviewDCActivity.class).setup().get().isFinishing());
    }
}
