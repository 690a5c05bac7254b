/*
 * Runs a full junk scan from RubbishScanActivityTest's fixture and opens the result list with the
 * intent the scan started. It then checks how ticking child rows and a whole group changes the
 * size shown on the clean button. Clicking clean must delete exactly the checked files, finish the
 * list and start the transition page with the freed size in its extras. After that, a new scan
 * must be blocked by the cool-down.
 */
package com.selritec.cache.scanner.base;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeno.security.pro.ui.CommonTransitionNewActivity;
import com.android.commonlib.utils.SizeFormatter;
import com.selritec.cache.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The very tall screen lets all group and child rows be laid out at once, so row() can find each
 * of them in the decor view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class RubbishListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The row (child or group) whose texts include this one. */
    private static View row(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // The search is depth-first, and it returns the first matching TextView in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    // A row-root ancestor replaces the match on the way back up, and non-root
                    // levels pass the result up unchanged. The caller therefore gets the whole row
                    // and can look up its check box by id. If there is no root above the match,
                    // the TextView itself is returned.
                    return view.getId() == R.id.item_layout_uninstall_child_root
                            || view.getId() == R.id.item_layout_uninstall_root ? view : found;
                }
            }
        }
        // Null means no text matched; click() would then fail with a NullPointerException when it
        // calls findViewById on the result.
        return null;
    }

    private static void click(RubbishListActivity activity, String text, int checkId) {
        row(activity.getWindow().getDecorView(), text).findViewById(checkId).performClick();
        // Idling the main looper runs work posted by the click, such as the button text update,
        // before the next assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the text the clean button is expected to show: the clean string, a space, then the
     * size from SizeFormatter with its second argument false.
     */
    private String cleanText(long size) {
        return app.getString(R.string.common_clean) + " " + SizeFormatter.formatSize(size, false);
    }

    @Test
    public void cleanDeletesExactlyTheCheckedFiles() throws Exception {
        RubbishScanActivityTest.startScan(app);
        Intent intent = RubbishScanActivityTest.waitForStart(app);
        RubbishListActivity activity = Robolectric.buildActivity(RubbishListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView clean = (TextView) activity.findViewById(R.id.fragment_app_apk_clean_btn);
        File root = Environment.getExternalStorageDirectory();
        // The empty folder's size is its File.length(), which depends on the file system. Expected
        // totals therefore add this value instead of a fixed number.
        long emptyFolder = new File(root, "notes/empty").length();
        // 1500 is 1000 cache + 200 tmp + 300 log. The 500-byte APK and the 4000-byte obb start
        // unchecked.
        assertEquals(cleanText(1500 + emptyFolder), clean.getText().toString());

        // Keep the log file, add the APK; uncheck and check again the whole cache group.
        click(activity, "b.log", R.id.item_layout_uninstall_child_check);
        click(activity, "old.apk", R.id.item_layout_uninstall_child_check);
        click(activity, app.getString(R.string.junk_cache), R.id.item_layout_uninstall_group_iv);
        // Unticking the log (-300) and ticking the APK (+500) gives 1700. Unticking the cache
        // group then drops its 1000, leaving 700.
        assertEquals(cleanText(700 + emptyFolder), clean.getText().toString());
        click(activity, app.getString(R.string.junk_cache), R.id.item_layout_uninstall_group_iv);
        clean.performClick();

        Intent result = RubbishScanActivityTest.waitForStart(app);
        assertEquals(CommonTransitionNewActivity.class.getName(), result.getComponent().getClassName());
        // Freed space is 1000 cache + 200 tmp + 500 APK plus the empty folder; the log and the obb
        // stay on disk.
        long freed = 1700 + emptyFolder;
        assertEquals(freed, result.getLongExtra("junk_size", 0));
        assertEquals(app.getString(R.string.app_clean_h_c_d_d, SizeFormatter.formatSize(freed, false)),
                result.getStringExtra("commontransition_bottomtitle_text"));
        assertTrue(activity.isFinishing());
        assertFalse(new File(root, "Android/data/com.example.game/cache").exists());
        assertFalse(new File(root, "notes/a.tmp").exists());
        assertFalse(new File(root, "notes/empty").exists());
        assertFalse(new File(root, "Download/old.apk").exists());
        assertTrue(new File(root, "notes/b.log").exists());
        assertTrue(new File(root, "Android/obb/com.gone.app/main.obb").exists());
        // The next scan waits for the cool-down after a clean.
        assertFalse(ScanSupport.isScanAvailable(app));
    }
}
