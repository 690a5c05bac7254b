/*
 * Reports trade events through a tracker created when the class loads, always with one fixed
 * action code; nothing is sent when the tracker is null.
 */
package com.lorvono.analytics;

import android.os.Bundle;

import org.alex.analytics.biz.track.api.AnalyticsTracker;

public final class TradeStats {

    private static AnalyticsTracker tradeLogger = AnalyticsTracker.getTracker("trade_module", null, false);

    /**
     * 交易模块日志
     */
    public static void logTradeEvent(Bundle bun) {
        if (null != tradeLogger) {
            tradeLogger.report(67244405, bun);
        }
    }
}
