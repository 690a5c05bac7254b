/*
 * Checks that StarkStats and TradeStats write their events to the Analytics log tag, and that
 * CleanCardAdConfig reads its settings from deep_clean_ad.prop in the files directory. Keys are
 * looked up under a prefix chosen by card type: type 14 reads video_clean_card_ad_ keys and type
 * 99 reads deep_clean_card_ad_ keys. A missing key or missing file gives the built-in default.
 */
package com.lorvono;

import android.content.Context;
import android.os.Bundle;

import com.lorvono.ad.CleanCardAdConfig;
import com.lorvono.analytics.StarkStats;
import com.lorvono.analytics.TradeStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatsAndAdConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void statsGoToTheAnalyticsLog() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "card");
        StarkStats.logEvent(12, bundle);
        StarkStats.logSecondaryEvent(13, bundle);
        TradeStats.logTradeEvent(bundle);
        // The whole tag log becomes one string and is passed as the assertion message, so a failed
        // check prints everything that was logged.
        String log = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(log, log.contains("StarkSDK event=12 {from=card}"));
        assertTrue(log, log.contains("StarkSDK secondary event=13"));
        // The trade event is logged under 67244405, although the caller passes no event id.
        assertTrue(log, log.contains("trade_module event=67244405"));
    }

    @Test
    public void cardSettingsComeFromThePropFileByCardType() throws Exception {
        CleanCardAdConfig video = new CleanCardAdConfig(context, 14);
        // With no prop file, every setting has its default: possibility 1.0, icon preparation on,
        // 5000 ms waiting time and empty unit ids.
        assertEquals(1.0f, video.getPossibility(context), 0f);
        assertTrue(video.shouldPrepareIcon(context));
        assertEquals(5000L, video.getBestWaitingTime(context));
        assertEquals("", video.readUnitId(context));
        assertEquals("", video.fetchUnitId(context));
        assertArrayEquals(new String[]{"deep_clean_ad.prop"}, video.getPropFileNames());

        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "deep_clean_ad.prop"))) {
            out.write(("video_clean_card_ad_possibility=0.25\nvideo_clean_card_ad_should_prepare_banner=0\n"
                    + "deep_clean_card_ad_best_waiting_time=800\ndeep_clean_card_ad_unit_id=u1\n").getBytes("UTF-8"));
        }
        // The file's video_ possibility of 0.25 and its banner switch of 0 now apply to type 14.
        assertEquals(0.25f, video.getPossibility(context), 0f);
        assertFalse(video.shouldPrepareBanner(context));
        // The waiting time stays 5000 ms, because the file sets it only under the deep_clean_
        // prefix, which type 14 does not read.
        assertEquals(5000L, video.getBestWaitingTime(context));
        CleanCardAdConfig unknown = new CleanCardAdConfig(context, 99);
        // Type 99 picks up the deep_clean_ keys: 800 ms and unit id u1.
        assertEquals(800L, unknown.getBestWaitingTime(context));
        assertEquals("u1", unknown.readUnitId(context));
        // The file has no deep_clean_ possibility, so type 99 keeps the default of 1.0.
        assertEquals(1.0f, unknown.getPossibility(context), 0f);
    }
}
