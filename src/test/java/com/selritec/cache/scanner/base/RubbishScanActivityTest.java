/*
 * Tests the junk scan screen, and provides the fixture and wait helper that
 * RubbishListActivityTest reuses. startScan writes files of known sizes as cache, residual,
 * temporary, log, empty-folder and APK junk, grants storage access and starts the activity. The
 * scan runs off the main thread, so waitForStart alternates real sleeps with main-looper time
 * until some activity is started. The tests cover the totals handed to the list, the optimized
 * page when nothing is found or a clean just ran, the deep-clean hand-off, and leaving with back
 * before results arrive.
 */
package com.selritec.cache.scanner.base;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.global.utils.PrefUtil;
import com.albeno.security.pro.ui.CommonTransitionNewActivity;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.android.commonlib.utils.LooperProvider;
import com.selritec.cache.R;
import com.selritec.cache.scanner.CacheScanManager;
import com.ui.lib.permission.PermissionConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selmevio.activity.MediaScan.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RubbishScanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the scan thread and the main looper run until an activity is started. */
    static Intent waitForStart(Application app) throws Exception {
        // The loop runs at most 300 rounds of 10 ms real sleep plus 100 ms looper time. That is
        // about 3 s of wall time and 30 s of simulated time before it gives up and returns null.
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The real sleep lets the scan thread post its results; idling the looper then runs
            // them, including any startActivity call.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    /** Junk of every kind the scan groups, then the scan screen with storage access. */
    static RubbishScanActivity startScan(Application app) throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // Only this package is installed, so its folder counts as app cache. The obb folder
        // belongs to a package that is not installed.
        shadowOf(app.getPackageManager()).installPackage(game);
        write("Android/data/com.example.game/cache/img.bin", 1000);
        write("Android/obb/com.gone.app/main.obb", 4000);
        write("notes/a.tmp", 200);
        write("notes/b.log", 300);
        // The empty folder is junk whose whole size is its own directory length.
        new File(Environment.getExternalStorageDirectory(), "notes/empty").mkdirs();
        write("Download/old.apk", 500);
        // Access is granted before the activity starts; without it the scan screen hands off to
        // the permission guide instead.
        shadowOf(app).grantPermissions(PermissionConstants.STORAGE);
        return Robolectric.buildActivity(RubbishScanActivity.class, new Intent(app, RubbishScanActivity.class))
                .setup().get();
    }

    @Test
    public void scanGroupsTheJunkAndOpensTheList() throws Exception {
        RubbishScanActivity activity = startScan(app);
        assertEquals(app.getString(R.string.junk_files), ((TextView) activity.findViewById(R.id.tv_title)).getText());
        Intent list = waitForStart(app);
        assertEquals(RubbishListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        long emptyFolder = new File(Environment.getExternalStorageDirectory(), "notes/empty").length();
        // 6000 is 1000 + 4000 + 200 + 300 + 500, plus the empty folder's length.
        assertEquals(6000 + emptyFolder, list.getLongExtra("INTENT_TOTAL_SIZE", 0));
        // The APK and the game data of a removed app (type 3) start unchecked.
        assertEquals(1500 + emptyFolder, list.getLongExtra("INTENT_SELECETED_SIZE", 0));
        List<Integer> types = new ArrayList<>();
        // The groups are read from the shared CacheScanManager instance, which still holds this
        // scan's groups after the activity finished.
        for (ListGroupItemForRubbish group : CacheScanManager.getInstance(app).getGroups()) {
            types.add(group.displayType);
        }
        // Cache, residual, APK and other junk; the empty ad group is dropped.
        assertEquals(Arrays.asList(1001, 1002, 1003, 1005), types);
        // Each pair is an area id and the drawable the first view in that area's first child must
        // show once the scan has completed.
        int[][] areas = {{R.id.cache_junk_area, R.drawable.ic_cache_junk_finish},
                {R.id.residual_junk_area, R.drawable.ic_resu_junkfiles_finish},
                {R.id.other_junk_area, R.drawable.ic_clean_more_finish}};
        for (int[] area : areas) {
            ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(area[0])).getChildAt(0);
            ImageView icon = (ImageView) content.getChildAt(0);
            assertEquals(area[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void nothingToCleanShowsTheOptimizedPage() throws Exception {
        // The only find is empty: its progress adds nothing, and the count must still finish.
        write("notes/empty.log", 0);
        shadowOf(app).grantPermissions(PermissionConstants.STORAGE);
        Robolectric.buildActivity(RubbishScanActivity.class, new Intent(app, RubbishScanActivity.class)).setup();
        Intent result = waitForStart(app);
        assertEquals(CommonTransitionNewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(app.getString(R.string.string_optimized), result.getStringExtra("commontransition_bottomtitle_text"));
        // A default of -1 shows that the extra is really set to 0 and not simply missing.
        assertEquals(0, result.getLongExtra("junk_size", -1));

        // Right after a clean there is nothing to scan: the same page, at once.
        PrefUtil.putLong(app, "rubbish_last_clean_more_clean_time", System.currentTimeMillis());
        RubbishScanActivity again = Robolectric.buildActivity(RubbishScanActivity.class,
                new Intent(app, RubbishScanActivity.class)).setup().get();
        // Finishing right after setup shows the result page was chosen without waiting for any
        // scan.
        assertTrue(again.isFinishing());
        assertEquals(CommonTransitionNewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepCleanGoesToTheDeepCleanScreenWithoutScanning() throws Exception {
        shadowOf(app).grantPermissions(PermissionConstants.STORAGE);
        Intent intent = new Intent(app, RubbishScanActivity.class).putExtra("key_extra_is_deep_clean", true);
        RubbishScanActivity activity = Robolectric.buildActivity(RubbishScanActivity.class, intent).setup().get();
        // With only the deep-clean extra, the screen finishes and passes the extra on to the
        // deep-clean activity, which is named here by string.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.selmevio.activity.SelmeVioActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("key_extra_is_deep_clean", false));
        // No pending scan is left in CacheScanManager, so none was started.
        assertNull(CacheScanManager.getPendingScan());

        // A caller that needs no permission hand-off gets the system-cache scan here.
        intent.putExtra("key_extra_deep_clean_not_need_permission", true);
        ActivityController<RubbishScanActivity> deep = Robolectric.buildActivity(RubbishScanActivity.class, intent).setup();
        assertEquals(app.getString(R.string.string_clean_system_cache),
                ((TextView) deep.get().findViewById(R.id.tv_title)).getText());
        // The system-cache scan hides the residual area.
        assertEquals(View.GONE, deep.get().findViewById(R.id.residual_junk_area).getVisibility());
        // Pausing, stopping and destroying the controller ends this activity's lifecycle before
        // the test returns.
        deep.pause().stop().destroy();
    }

    @Test
    public void backLeavesTheScanScreen() throws Exception {
        write("notes/a.tmp", 200);
        shadowOf(app).grantPermissions(PermissionConstants.STORAGE);
        // Only create() runs, so the screen has not been resumed when back is pressed.
        ActivityController<RubbishScanActivity> controller = Robolectric.buildActivity(RubbishScanActivity.class,
                new Intent(app, RubbishScanActivity.class)).create();
        // The scan has started; back comes before its results reach the screen.
        shadowOf(LooperProvider.getLooper()).idle();
        controller.get().findViewById(R.id.iv_back).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // Null after the full wait shows that leaving and destroying the screen kept any result
        // page from starting.
        assertNull(waitForStart(app));
        assertNull(CacheScanManager.getPendingScan());
    }
}
