/*
 * Drives the per-app cleaning screen under Robolectric. A package with a label is installed in the
 * shadow package manager, and files of known sizes are written into its media, shared-media and
 * data folders. The activity is then opened with that package name as an extra. The test unchecks
 * one list row, presses the clean button, and checks which files are gone, the size added to
 * CacheSizeStats.savedSize and the rows left in the list.
 */
package com.selritec.cache;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selritec.cache.stats.CacheSizeStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static com.selmevio.activity.MediaScan.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppCleanActivityTest {

    @Test
    public void listsTheAppsFoldersAndCleansTheCheckedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // External storage is marked as mounted before any file is written or the activity starts,
        // so both see the storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        info.applicationInfo.nonLocalizedLabel = "WhatsApp";
        // The installed label is what the title is built from: the title assertion expects the
        // label followed by " files".
        shadowOf(app.getPackageManager()).installPackage(info);
        File image = write("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 3000);
        File voice = write("Android/media/com.whatsapp/WhatsApp Voice Notes/a.opus", 1000);
        File cache = write("Android/data/com.whatsapp/cache/c.bin", 500);
        // The files/ folder is not one of the listed rows, so this 700-byte file must survive the
        // clean.
        File kept = write("Android/data/com.whatsapp/files/db", 700);
        // savedSize is static, so it is reset here; otherwise totals from other tests would leak
        // into the 3500 check.
        CacheSizeStats.savedSize = 0;

        AppCleanActivity activity = Robolectric.buildActivity(AppCleanActivity.class,
                new Intent().putExtra("extra_package_name", "com.whatsapp")).setup().get();
        assertEquals("WhatsApp files", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = activity.findViewById(R.id.app_clean_list);
        assertEquals(3, list.getCount());
        // Rows: the cache, then Android/media's folders, then the app's own Media folders.
        list.setItemChecked(1, false);
        activity.findViewById(R.id.app_clean_btn).performClick();

        assertFalse(cache.exists());
        assertFalse(image.exists());
        assertTrue(voice.exists());
        assertTrue(kept.exists());
        assertEquals(3500, CacheSizeStats.savedSize);
        // Only the unchecked row remains after the clean, and because the list is not empty the
        // empty view stays hidden.
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.app_clean_empty).getVisibility());
    }
}
