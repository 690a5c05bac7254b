/*
 * Decides whether and when to show the notification-cleaner guide, keeping its state in
 * preferences: a permission flag, a used flag, a shown count, the last show time and a red-dot
 * flag. isGuideBlocked stops the guide on unsupported systems, before allowGuide has run, after
 * the cleaner has been used, or once three guides have been counted. shouldShowGuideNow spaces the
 * first three guides by home-entry count and configured intervals. Callers record each show
 * through incrementGuideCount and recordGuideShown, which feed both checks.
 */
package com.notification.clean;

import android.content.Context;

import com.android.commonlib.utils.OsUtils;
import com.android.commonlib.utils.TimeUtils;
import com.config.prop.reader.PropReader;
import com.albeno.global.utils.CountPrefs;
import com.albeno.global.utils.PrefUtil;
import com.albeno.security.pro.util.GuideTracker;

/**
 * Notification prompt helper - guide wizard show
 */
public final class NotificationGuide {

    /**
     * Default gaps of 2 and 7 days in milliseconds, used when the property file does not set the
     * second and third intervals.
     */
    private static final long secondIntervalDefault = TimeUtils.daysToMillis(2);
    private static final long thirdIntervalDefault = TimeUtils.daysToMillis(7);

    public static boolean isGuideBlocked(Context ctx) {
        if (!OsUtils.isSupported()) {
            return true;
        }

        boolean canShow;

        canShow = PrefUtil.getInt(ctx, "sp_key_nc_can_show_guide", 0) == 1;
        if (!canShow) {
            return true;
        }

        if (hasEverUsedNc(ctx)) {
            return true;
        }

        // Counts 0, 1 and 2 allow a guide; 3 or more blocks it.
        canShow = PrefUtil.getInt(ctx, "sp_key_nc_guide_cnt", 0) < 3;
        return !canShow;
    }

    public static boolean shouldShowRedDot(Context context) {
        // The dot shows by default until clearRedDot or markNcUsed stores false, and it never
        // shows on unsupported systems.
        return OsUtils.isSupported() ? PrefUtil.getBoolean(context, "key_show_red_dot_for_nc", true) : false;
    }

    public static void clearRedDot(Context context) {
        PrefUtil.putBoolean(context, "key_show_red_dot_for_nc", false);
    }

    public static void allowGuide(Context ctx) {
        PrefUtil.putInt(ctx, "sp_key_nc_can_show_guide", 1);
    }

    public static void markNcUsed(Context ctx) {
        // Marking the cleaner as used also clears the red dot, so one call removes both the guide
        // and the dot.
        PrefUtil.putInt(ctx, "sp_key_has_ever_used_nc", 1);
        PrefUtil.putBoolean(ctx, "key_show_red_dot_for_nc", false);
    }

    public static boolean hasEverUsedNc(Context ctx) {
        // The -1 default means a missing entry counts as not used.
        return PrefUtil.getInt(ctx, "sp_key_has_ever_used_nc", -1) == 1;
    }

    /**
     * should record when start show wizard guide
     */
    public static void incrementGuideCount(Context ctx) {
        int count = PrefUtil.getInt(ctx, "sp_key_nc_guide_cnt", 0);
        // Read-modify-write on the shared count; after three calls isGuideBlocked blocks and
        // shouldShowGuideNow returns false.
        PrefUtil.putInt(ctx, "sp_key_nc_guide_cnt", count + 1);
    }

    /**
     * save last show time
     */
    public static void recordGuideShown(Context ctx) {
        PrefUtil.putLong(ctx, "sp_key_nc_last_show_time", System.currentTimeMillis());
        GuideTracker.onGuideShown(ctx);
    }

    public static boolean shouldShowGuideNow(Context ctx) {
        long showTime;
        long config;
        boolean reachEnterHomeCnt;

        int count = PrefUtil.getInt(ctx, "sp_key_nc_guide_cnt", 0);
        switch (count) {
            case 0:
                // when no single guide shown
                reachEnterHomeCnt = (CountPrefs.getCount(ctx, "sp_key_enter_home_count")
                        == PropReader.getInt(ctx, "notification_clean.prop", "enter_home_count", 5));
                if (!reachEnterHomeCnt) {
                    showTime = PrefUtil.getLong(ctx, "sp_key_guide_init_time", 0L);
                    config = PropReader.getLong(ctx, "notification_clean.prop", "guide_first_interval", 10 * 60 * 1000L);
                    long delta = System.currentTimeMillis() - showTime;
                    // With the default of 10 minutes, an init time 5 minutes ago gives 300000 ≤
                    // 600000, so the guide waits; a missing init time (0) or a negative delta from
                    // a clock moved back counts as elapsed.
                    if ((delta <= config) && (delta >= 0)) {
                        return false;
                    }
                }
                return true;
            case 1:
                // only one guid shown, next guide after configured time offset
                showTime = PrefUtil.getLong(ctx, "sp_key_nc_last_show_time", 0L);
                config = PropReader.getLong(ctx, "notification_clean.prop", "guide_second_interval", secondIntervalDefault);
                long delta = System.currentTimeMillis() - showTime;
                // With the 2-day default, a last show 1 day ago returns false and one 3 days ago
                // returns true.
                return !((delta <= config) && (delta >= 0));
            case 2:
                // two guides shown, retry after the configured interval
                showTime = PrefUtil.getLong(ctx, "sp_key_nc_last_show_time", 0L);
                config = PropReader.getLong(ctx, "notification_clean.prop", "guide_third_interval", thirdIntervalDefault);
                long delta1 = System.currentTimeMillis() - showTime;
                return !((delta1 <= config) && (delta1 >= 0));
            default:
                // From the third guide on, shouldShowGuideNow never allows another one.
                return false;
        }
    }

}
