/*
 * Checks the notification cleaner end to end. NotificationCleanService removes notifications when
 * it connects or when one is posted, records the cleaned packages in HitAppManager, and starts the
 * transition page with the count. After a delay, the transition page opens the result page.
 * NotificationResultListener turns a clean result into the transition page's text and sends
 * go-home to HomeActivity, and the flow marks the cleaner as used, which turns off the red dot.
 */
package com.notification.clean;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.albeno.security.pro.R;

import com.albeno.security.pro.ui.CommonTransitionNewActivity;
import com.albeno.security.pro.ui.HomeActivity;
import com.hitapp.HitAppManager;
import com.lib.notification.NotificationCleanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationResultListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a minimal notification on channel "default"; the extra flags are OR-ed in after
     * build, so the flags the builder set are kept.
     */
    private Notification notification(int flags) {
        Notification notification = new Notification.Builder(app, "default").setContentTitle("Hi")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        notification.flags |= flags;
        return notification;
    }

    @Test
    public void cleanedNotificationsAreCountedAndReachTheResultPage() throws Exception {
        NotificationCleanService service = Robolectric.buildService(NotificationCleanService.class).create().get();
        // Adds four notifications: two plain ones from other apps, an ongoing one, and one from
        // this app itself.
        shadowOf(service).addActiveNotification("com.example.chat", 1, notification(0));
        shadowOf(service).addActiveNotification("com.example.shop", 2, notification(0));
        shadowOf(service).addActiveNotification("com.example.music", 3, notification(Notification.FLAG_ONGOING_EVENT));
        shadowOf(service).addActiveNotification(app.getPackageName(), 4, notification(0));
        // Connecting the listener triggers the clean, and idling the main looper runs the work it
        // posts.
        service.onListenerConnected();
        shadowOf(Looper.getMainLooper()).idle();

        // Two of the four remain, so two were cleaned, which matches the title checked below.
        assertEquals(2, service.getActiveNotifications().length);
        // The shop package is among those recorded as cleaned.
        assertTrue(HitAppManager.getInstance(app).cleanedPackages.contains("com.example.shop"));
        Intent transition = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonTransitionNewActivity.class.getName(), transition.getComponent().getClassName());
        // The transition page is started with result type 308.
        assertEquals(308, transition.getIntExtra("RESULT_TYPE", 0));

        CommonTransitionNewActivity page = Robolectric.buildActivity(CommonTransitionNewActivity.class, transition)
                .setup().get();
        // Two seconds of main-looper time let the transition page start the result page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent result = shadowOf(page).getNextStartedActivity();
        NotificationCleanResultNewActivity resultPage = Robolectric.buildActivity(
                NotificationCleanResultNewActivity.class, result).setup().get();
        assertEquals("2 notifications cleaned",
                ((TextView) resultPage.findViewById(R.id.result_title)).getText().toString());

        // The used flag may be written after the result page appears, so the test polls for up to
        // 100 rounds of 10 ms, about one second.
        for (int i = 0; i < 100 && !NotificationGuide.hasEverUsedNc(app); i++) {
            Thread.sleep(10);
        }
        assertTrue(NotificationGuide.hasEverUsedNc(app));
        // Once the cleaner has been used, the red dot is off.
        assertTrue(!NotificationGuide.shouldShowRedDot(app));
    }

    @Test
    public void postedNotificationIsCleanedAtOnce() {
        NotificationCleanService service = Robolectric.buildService(NotificationCleanService.class).create().get();
        shadowOf(service).addActiveNotification("com.example.chat", 1, notification(0));
        // A newly posted notification is cleaned at once, without waiting for a connect.
        service.onNotificationPosted(service.getActiveNotifications()[0]);
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void clearedMessagesAndGoHomeOpenTheirPages() {
        NotificationResultListener listener = new NotificationResultListener(app);
        // A result of 3 with type 309 is worded as messages cleared in the transition page's
        // bottom title.
        listener.onCleanResult(app, 3, 309, 0);
        assertEquals("3 messages cleared", shadowOf(app).getNextStartedActivity()
                .getStringExtra("commontransition_bottomtitle_text"));
        // Going home starts HomeActivity from the given context.
        listener.onGoHome(app);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
