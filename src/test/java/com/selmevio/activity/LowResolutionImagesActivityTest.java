/*
 * Robolectric tests of the low-resolution images screen. image writes real PNG files of chosen
 * pixel sizes into folders. start runs the image scan, then replaces the handed-over result with
 * the one from CacheScanManager.scanLowResolutionImages, builds the screen and drains the main
 * looper. The tests check checkbox rules for folders and single images, deletes confirmed in the
 * dialog, the static DuplicateFilesHolder.savedSize counter, the sort popup, and how a row click
 * differs from a long press.
 */
package com.selmevio.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.selmevio.holder.DuplicateFilesHolder;
import com.selritec.cache.scanner.CacheScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LowResolutionImagesActivityTest {

    /**
     * The file is first created empty through MediaScan.write, then overwritten with a black PNG
     * of the given size. Its length depends on the encoder, so the tests read it back with
     * length() instead of assuming a number.
     */
    private static File image(String path, int width, int height) throws Exception {
        File file = MediaScan.write(path, 0);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static LowResolutionImagesActivity start() throws Exception {
        // The image scan's handed-over result is replaced on the next line; the screen reads the
        // low-resolution one.
        MediaScan.scan(CacheScanManager.TYPE_IMAGE);
        CacheScanManager.setScanResult(CacheScanManager.scanLowResolutionImages(RuntimeEnvironment.getApplication(), null));
        LowResolutionImagesActivity activity = Robolectric.buildActivity(LowResolutionImagesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deletesACheckedFolderAndPreviewsAnImage() throws Exception {
        File a = image("DCIM/Icons/a.png", 40, 40);
        File b = image("DCIM/Icons/b.png", 30, 50);
        File s = image("Pictures/Stickers/s.png", 20, 20);
        // big.png is larger than the others and stays out of the list; only two folders are
        // listed.
        File big = image("Pictures/big.png", 200, 200);
        long saved = DuplicateFilesHolder.savedSize;
        LowResolutionImagesActivity activity = start();
        // The folders, largest first, then the footer.
        assertEquals(3, activity.items.size());
        // Icons holds two images, so it is larger than Stickers with one and comes first.
        assertEquals("Icons", activity.items.get(0).fileItem.name);
        long folderSize = a.length() + b.length();
        // The group row shows the folder total, formatted as SizeFormatter.formatSize does with
        // false.
        assertEquals(com.android.commonlib.utils.SizeFormatter.formatSize(folderSize, false),
                ((TextView) MediaScan.row(activity.recyclerView, 0).findViewById(R.id.item_layout_lri_group_size)).getText().toString());

        MediaScan.row(activity.recyclerView, 0).findViewById(R.id.item_layout_lri_group_checkbox).performClick();
        // This second call is made for its effect alone: it advances the looper 100 ms and lays
        // the list out again before the clean button is pressed.
        MediaScan.row(activity.recyclerView, 0);
        activity.findViewById(R.id.fragment_app_apk_clean_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(a.exists() || b.exists());
        assertTrue(s.exists() && big.exists());
        // The counter is static, so it is compared with the snapshot taken before the screen
        // started.
        assertEquals(saved + folderSize, DuplicateFilesHolder.savedSize);
        // With nothing checked after the delete, the title goes back to the screen's name.
        assertEquals("Low-resolution images", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // A tap on an image opens the preview on it; a long press shows its details instead.
        MediaScan.row(activity.recyclerView, 1).performClick();
        // After the delete, row 0 is the Stickers folder and row 1 its only image, s.png, so the
        // preview opens at group 0, child 0.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewDCActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, preview.getIntExtra("group_position", -1));
        assertEquals(0, preview.getIntExtra("child_position", -1));
        MediaScan.row(activity.recyclerView, 1).performLongClick();
        assertEquals("s.png", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_title)).getText().toString());
        // A long press shows the details dialog and starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.finish();
        assertEquals(1, shadowOf(activity).getResultCode());
        // One entry is handed back, now that Icons is gone.
        assertEquals(1, CacheScanManager.getScanResult().items.size());
    }

    @Test
    public void anImageCheckedOnItsOwnIsDeletedBeforeItsFolderRowIsBoundAgain() throws Exception {
        File a = image("DCIM/Icons/a.png", 40, 40);
        File b = image("DCIM/Icons/b.png", 30, 50);
        LowResolutionImagesActivity activity = start();
        // Row 1 is the first image of Icons. The order of a and b is not fixed, so the check below
        // only needs exactly one of them deleted.
        MediaScan.row(activity.recyclerView, 1).findViewById(R.id.layout_item_checkbox).performClick();
        activity.findViewById(R.id.fragment_app_apk_clean_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertTrue(a.exists() != b.exists());
    }

    @Test
    public void folderCheckClearsImagesCheckedOneByOneAndSortsByName() throws Exception {
        image("Pictures/Zoo/z1.png", 40, 40);
        image("Pictures/Zoo/z2.png", 40, 40);
        image("DCIM/Apps/a.png", 40, 40);
        LowResolutionImagesActivity activity = start();
        // Zoo holds two images, so it comes before Apps with one.
        assertEquals("Zoo", activity.items.get(0).fileItem.name);

        // With both images of the folder checked by hand, the folder's check clears them.
        MediaScan.row(activity.recyclerView, 1).findViewById(R.id.layout_item_checkbox).performClick();
        // Rows 1 and 2 are Zoo's two images, checked one at a time.
        MediaScan.row(activity.recyclerView, 2).findViewById(R.id.layout_item_checkbox).performClick();
        // Every image of the folder is already checked, so the folder's check clears them instead
        // of checking. Nothing is left checked, and the clean button is disabled.
        MediaScan.row(activity.recyclerView, 0).findViewById(R.id.item_layout_lri_group_checkbox).performClick();
        assertFalse(activity.findViewById(R.id.fragment_app_apk_clean_btn).isEnabled());

        activity.findViewById(R.id.iv_sort).performClick();
        // On this screen the sort options sit in morePopup.
        activity.morePopup.getContentView().findViewById(R.id.popup_sort_name).performClick();
        assertEquals("Apps", activity.items.get(0).fileItem.name);
        activity.findViewById(R.id.lri_select_all).performClick();
        // Select all checks every image in every folder: 2 + 1 = 3.
        assertEquals("3 selected", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
