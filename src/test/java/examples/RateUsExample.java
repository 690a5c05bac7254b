/*
 * Prints RateUsHelper.shouldShowRateUs at several stages. It asks once before and once after a
 * package named com.android.vending is installed, then with the stored show time set back by a
 * number of days, and last after the rated flag is set. All stages run in one test and share the
 * same preferences, so each answer depends on what the calls before it stored.
 */
package examples;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.albeno.global.utils.PrefUtil;
import com.albeno.security.pro.rate.RateUsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** mvn -q test -Dtest=RateUsExample: whether the rate-us prompt shows, asked over the days. */
@RunWith(RobolectricTestRunner.class)
public class RateUsExample {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    private void ask(String label) {
        System.out.println(label + ": " + RateUsHelper.shouldShowRateUs(context)
                + " (times shown " + PrefUtil.getLong(context, "sp_key_last_show_rate_dialog_time", 0L) + ")");
    }

    /** The helper keeps the last show time in its preferences; setting it back stands for the days passed. */
    private void askDaysAfterLastShow(int days) {
        // days is an int but DAY is a long, so the product is computed as a long. For example, 30
        // days is 2,592,000,000 ms, which is more than an int can hold.
        PrefUtil.putLong(context, "sp_key_show_rate_dialog_time", System.currentTimeMillis() - days * DAY);
        ask(days + " days after the last show");
    }

    @Test
    public void run() {
        ask("no Play Store installed");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Robolectric's package manager starts with no such package, so the first question above
        // is asked without it and the next one with it.
        shadowOf(context.getPackageManager()).installPackage(store);
        ask("first time");
        ask("again at once");
        askDaysAfterLastShow(3);
        askDaysAfterLastShow(4);
        askDaysAfterLastShow(4);
        askDaysAfterLastShow(7);
        askDaysAfterLastShow(8);
        // The flag is set before the last question, which moves the show time back 30 days, so the
        // output shows whether the flag still wins after a long gap.
        PrefUtil.putBoolean(context, "key_show_rate_us", true);
        System.out.print("once the user has rated: ");
        askDaysAfterLastShow(30);
    }
}
