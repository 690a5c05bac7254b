/*
 * Decides whether the rate-us dialog should appear and records each true answer in preferences, so
 * a true result counts as one showing. A prop switch of 0, a true "key_show_rate_us" preference or
 * a device without the "com.android.vending" package gives false before any timing check.
 */
package com.albeno.security.pro.rate;

import android.content.Context;

import com.config.prop.reader.PropReader;
import com.albeno.global.utils.PrefUtil;
import com.selritec.common.utils.DateUtil;

import com.android.commonlib.utils.PackageUtils;

public final class RateUsHelper {

    public static final class InstanceHolder {
        /**
         * Holder idiom: the single instance is created when InstanceHolder is first initialised.
         */
        private static final RateUsHelper instance = new RateUsHelper();

        public static RateUsHelper getInstance() {
            return instance;
        }
    }

    /*
     * Shows the dialog right away the first time, then after more than 3 days
     * while it was shown fewer than 3 times, and after more than 7 days later on.
     */
    public static boolean shouldShowRateUs(Context context) {
        long currentTimeMillis;
        boolean show = true;
        if (PropReader.getInt(context, "like_us.prop", "switch", 1) == 0) {
            return false;
        }
        boolean rated = PrefUtil.getBoolean(context, "key_show_rate_us", false);
        boolean hasPlayStore = PackageUtils.isInstalled(context, "com.android.vending");
        // The show count is stored under "sp_key_last_show_rate_dialog_time" and the last show
        // time under "sp_key_show_rate_dialog_time"; a missing count reads as 0, meaning never
        // shown.
        long showCount = PrefUtil.getLong(context, "sp_key_last_show_rate_dialog_time", 0L);
        long lastShowTime = PrefUtil.getLong(context, "sp_key_show_rate_dialog_time", -1L);
        if (rated || !hasPlayStore) {
            return false;
        }
        if (showCount == 0) {
            PrefUtil.putLong(context, "sp_key_show_rate_dialog_time", System.currentTimeMillis());
            PrefUtil.putLong(context, "sp_key_last_show_rate_dialog_time", 1 + showCount);
        } else {
            // Example: a count of 1 with the last showing 4 days ago is more than 3 days, so true
            // is returned and the count becomes 2. A count of 3 with 5 days passed is not more
            // than 7, so false is returned and nothing is written.
            if (showCount < 3) {
                currentTimeMillis = System.currentTimeMillis();
                if (DateUtil.daysBetween(Long.valueOf(lastShowTime), Long.valueOf(currentTimeMillis), true) <= 3) {
                    show = false;
                } else {
                    PrefUtil.putLong(context, "sp_key_show_rate_dialog_time", System.currentTimeMillis());
                    PrefUtil.putLong(context, "sp_key_last_show_rate_dialog_time", showCount + 1);
                }
            } else if (DateUtil.daysBetween(Long.valueOf(lastShowTime), Long.valueOf(System.currentTimeMillis()), true) > 7) {
                PrefUtil.putLong(context, "sp_key_show_rate_dialog_time", System.currentTimeMillis());
                PrefUtil.putLong(context, "sp_key_last_show_rate_dialog_time", showCount + 1);
            } else {
                show = false;
            }
        }
        return show;
    }
}
