package com.lorvono.analytics;

import android.os.Bundle;

import org.alex.analytics.biz.a.a.a_2;

public final class TradeStats {

    private static a_2 tradeLogger = a_2.a("trade_module", null, false);

    /**
     * 交易模块日志
     */
    public static void logTradeEvent(Bundle bun) {
        if (null != tradeLogger) {
            // Every trade event is logged under one fixed event id.
            tradeLogger.a(67244405, bun);
        }
    }
}
