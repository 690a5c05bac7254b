/*
 * Checks NotificationGuide's rules, which are kept in preferences. The guide is blocked until
 * allowed, and blocked again after three showings or once the cleaner has been used. The first
 * guide waits for the fifth home visit or ten minutes after the start time, the second for more
 * than two days and the third for more than seven, and none comes after three. It also checks the
 * red dot, which shows until cleared.
 */
package com.notification.clean;

import android.app.Application;

import com.albeno.global.utils.CountPrefs;
import com.albeno.global.utils.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationGuideTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guideIsBlockedUntilAllowedAndAfterUseOrThreeShows() {
        // The guide is blocked by default until allowGuide is called.
        assertTrue(NotificationGuide.isGuideBlocked(app));
        NotificationGuide.allowGuide(app);
        assertFalse(NotificationGuide.isGuideBlocked(app));
        for (int i = 0; i < 3; i++) {
            NotificationGuide.incrementGuideCount(app);
        }
        // Three showings reach the limit.
        assertTrue(NotificationGuide.isGuideBlocked(app));
        // Resets the show count directly, so the next block can come only from markNcUsed.
        PrefUtil.putInt(app, "sp_key_nc_guide_cnt", 0);
        NotificationGuide.markNcUsed(app);
        assertTrue(NotificationGuide.isGuideBlocked(app));
    }

    @Test
    public void firstGuideWaitsForTheFifthHomeVisitOrTenMinutes() {
        // The start time is now, so only home visits can open the first guide.
        PrefUtil.putLong(app, "sp_key_guide_init_time", System.currentTimeMillis());
        assertFalse(NotificationGuide.shouldShowGuideNow(app));
        // Five home visits are enough for the first guide.
        for (int i = 0; i < 5; i++) {
            CountPrefs.increment(app, "sp_key_enter_home_count");
        }
        assertTrue(NotificationGuide.shouldShowGuideNow(app));
        CountPrefs.increment(app, "sp_key_enter_home_count");
        // A further visit plus a start time 11 minutes back still allows it.
        PrefUtil.putLong(app, "sp_key_guide_init_time", System.currentTimeMillis() - 11 * 60 * 1000);
        assertTrue(NotificationGuide.shouldShowGuideNow(app));
    }

    @Test
    public void laterGuidesWaitTwoThenSevenDaysAndThereAreThree() {
        NotificationGuide.incrementGuideCount(app);
        // After one showing, the waiting clock starts again from now.
        NotificationGuide.recordGuideShown(app);
        assertFalse(NotificationGuide.shouldShowGuideNow(app));
        // Three days since the last showing pass the wait for the second guide.
        PrefUtil.putLong(app, "sp_key_nc_last_show_time", System.currentTimeMillis() - 3 * DAY);
        assertTrue(NotificationGuide.shouldShowGuideNow(app));
        NotificationGuide.incrementGuideCount(app);
        // The next showing needs a longer wait: three days are no longer enough, but eight are.
        assertFalse(NotificationGuide.shouldShowGuideNow(app));
        PrefUtil.putLong(app, "sp_key_nc_last_show_time", System.currentTimeMillis() - 8 * DAY);
        assertTrue(NotificationGuide.shouldShowGuideNow(app));
        NotificationGuide.incrementGuideCount(app);
        // After three showings no guide comes, even eight days after the last one.
        assertFalse(NotificationGuide.shouldShowGuideNow(app));
    }

    @Test
    public void redDotShowsUntilClearedOrUsed() {
        assertTrue(NotificationGuide.shouldShowRedDot(app));
        NotificationGuide.clearRedDot(app);
        assertFalse(NotificationGuide.shouldShowRedDot(app));
        assertFalse(NotificationGuide.hasEverUsedNc(app));
        // markNcUsed sets the used flag that hasEverUsedNc reads.
        NotificationGuide.markNcUsed(app);
        assertTrue(NotificationGuide.hasEverUsedNc(app));
    }
}
