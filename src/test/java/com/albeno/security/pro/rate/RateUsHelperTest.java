/*
 * Checks when RateUsHelper agrees to show the rate dialog. The first call says yes and records the
 * showing, and later calls wait a number of days that grows with the count of showings. A rated
 * flag, a missing com.android.vending package, or a switch=0 line in like_us.prop each rule it
 * out. All of this state lives in preferences and files, which the test writes directly.
 */
package com.albeno.security.pro.rate;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.albeno.global.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateUsHelperTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, because the helper declines whenever the com.android.vending package
     * is absent.
     */
    @Before
    public void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(store);
    }

    /**
     * Records a showing the given number of days ago and sets the count of showings; the count is
     * stored under the key named sp_key_last_show_rate_dialog_time.
     */
    private void shownDaysAgo(int days, long count) {
        PrefUtil.putLong(context, "sp_key_show_rate_dialog_time", System.currentTimeMillis() - days * DAY);
        PrefUtil.putLong(context, "sp_key_last_show_rate_dialog_time", count);
    }

    @Test
    public void showsFirstThenAfterThreeDaysThenWeekly() {
        assertTrue(RateUsHelper.shouldShowRateUs(context));
        // The first call recorded a showing just now, so an immediate second call is refused.
        assertFalse(RateUsHelper.shouldShowRateUs(context));
        // With a count of 2, three days since the last showing is too soon and four days is
        // enough.
        shownDaysAgo(3, 2);
        assertFalse(RateUsHelper.shouldShowRateUs(context));
        shownDaysAgo(4, 2);
        assertTrue(RateUsHelper.shouldShowRateUs(context));
        // With a count of 3 the wait is longer: five days are refused and eight are accepted.
        shownDaysAgo(5, 3);
        assertFalse(RateUsHelper.shouldShowRateUs(context));
        shownDaysAgo(8, 3);
        assertTrue(RateUsHelper.shouldShowRateUs(context));
    }

    @Test
    public void neverWhenRatedSwitchedOffOrWithoutPlayStore() throws Exception {
        PrefUtil.putBoolean(context, "key_show_rate_us", true);
        assertFalse(RateUsHelper.shouldShowRateUs(context));
        // Turned back off so that the next check fails only because the package is missing.
        PrefUtil.putBoolean(context, "key_show_rate_us", false);

        shadowOf(context.getPackageManager()).removePackage("com.android.vending");
        assertFalse(RateUsHelper.shouldShowRateUs(context));
        // Reinstalled so that the switch in the prop file is the only reason left to refuse.
        installPlayStore();

        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "like_us.prop"))) {
            out.write("switch=0\n".getBytes("UTF-8"));
        }
        assertFalse(RateUsHelper.shouldShowRateUs(context));
    }
}
