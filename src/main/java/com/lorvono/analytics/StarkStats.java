/*
 * Sends analytics events to a tracker named "StarkSDK" that is created once when the class loads.
 * Both methods do nothing when that tracker is null, and the secondary method goes through start()
 * and secondary() before it reports.
 */
package com.lorvono.analytics;

import android.os.Bundle;

import org.alex.analytics.biz.track.api.AnalyticsTracker;

public final class StarkStats {

    private static AnalyticsTracker sdkLogger = AnalyticsTracker.getTracker("StarkSDK", null, false);


    /**
     * 封装调用主 Logger 方法
     */
    public static void logEvent(int act, Bundle bun) {
        if (null != sdkLogger) {
            sdkLogger.report(act, bun);
        }
    }

    /**
     * 通过 Logger 的辅助通道记录事件
     */
    public static void logSecondaryEvent(int act, Bundle bun) {
        if (null != sdkLogger) {
            sdkLogger.start().secondary().report(act, bun);
        }
    }
}
