/*
 * Walks through the overlay permission helper as a user would meet it. It asks while the overlay
 * is off and prints each activity the helper starts. It then lets two seconds pass in settings
 * without a grant, and finally grants the permission, reporting each time whether the callback has
 * run. Time moves only when the main looper is advanced, so waitFor pairs looper time with short
 * real waits for a callback from another thread.
 */
package examples;

import android.app.Activity;
import android.content.Intent;

import com.ui.lib.support.OverlayPermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** mvn -q test -Dtest=OverlayPermissionExample: asking for the overlay permission and hearing of its grant. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionExample {

    private static void waitFor(CountDownLatch changed, int halfSeconds) throws InterruptedException {
        // Each round adds 500 ms of looper time and up to 100 ms of real waiting, stopping once
        // the latch opens. halfSeconds is the number of rounds, so 4 means two simulated seconds.
        for (int i = 0; i < halfSeconds && changed.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            changed.await(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(false);
        final CountDownLatch changed = new CountDownLatch(1);
        OverlayPermissionHelper helper = new OverlayPermissionHelper(() -> {
            System.out.println("  onOverlayChanged");
            changed.countDown();
        });
        System.out.println("checkAndRequest, overlay not allowed; activities started:");
        helper.checkAndRequest(activity);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Drains every recorded launch. An intent with a component prints its short class name and
        // title extra; any other prints its action and data.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  " + (started.getComponent() != null ? started.getComponent().getShortClassName() + " \"" + started.getStringExtra("title") + "\""
                    : started.getAction() + " " + started.getDataString()));
        }
        System.out.println("two seconds pass, user still in settings:");
        waitFor(changed, 4);
        System.out.println("  callback heard: " + (changed.getCount() == 0));
        System.out.println("user allows the overlay:");
        ShadowSettings.setCanDrawOverlays(true);
        // Up to ten rounds, five simulated seconds, give the helper time to notice the grant.
        waitFor(changed, 10);
        System.out.println("  callback heard: " + (changed.getCount() == 0));
        helper.release();
    }
}
