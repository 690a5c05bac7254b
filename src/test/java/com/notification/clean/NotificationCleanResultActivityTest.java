/*
 * Checks the notification-clean result page, which is built from a count extra. It always shows a
 * header card with the count. It adds a rate card only when the com.android.vending package is
 * installed and show_rate_position.prop switches the card on.
 */
package com.notification.clean;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeno.security.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanResultActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The page's cards, as shown. */
    private ViewGroup open() {
        // Builds the page with a count of 5 and returns the container that holds its cards.
        return Robolectric.buildActivity(NotificationCleanResultActivity.class,
                new Intent(app, NotificationCleanResultActivity.class).putExtra("count", 5)).setup().get()
                .findViewById(R.id.result_cards);
    }

    @Test
    public void headerCarriesTheCountAndTheRateCardIsOffByDefault() {
        ViewGroup cards = open();
        // Only the header is present, because with no prop file the rate card stays off.
        assertEquals(1, cards.getChildCount());
        // The header's second child is its title, filled in from the count extra.
        assertEquals("5 notifications cleaned", ((TextView) ((ViewGroup) cards.getChildAt(0)).getChildAt(1)).getText());
    }

    @Test
    public void ratePropertyAddsTheRateCard() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        try (FileWriter prop = new FileWriter(new File(app.getFilesDir(), "show_rate_position.prop"))) {
            // isshow=1 together with possibility=1 makes the card appear, as the next check
            // expects.
            prop.write("isshow=1\npossibility=1\n");
        }
        ViewGroup cards = open();
        assertEquals(2, cards.getChildCount());
        cards.getChildAt(1).performClick();
        // Tapping the rate card starts a view intent from the application context.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
