/*
 * Sends three analytics calls with one bundle and prints what Robolectric's log shadow captured
 * under the Analytics tag. It then prints the settings a CleanCardAdConfig reports for three card
 * types. The type-14 config is printed before and after a prop file is written to the app's files
 * directory. The same object is used both times, so the two lines show whether later reads follow
 * the file.
 */
package examples;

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
import java.nio.file.Files;

/** mvn -q test -Dtest=StatsAndAdConfigExample: events logged through StarkStats and TradeStats, and the clean cards' ad settings. */
@RunWith(RobolectricTestRunner.class)
public class StatsAndAdConfigExample {
    private final Context context = RuntimeEnvironment.getApplication();

    private void print(String label, CleanCardAdConfig config) {
        // Each getter is called once per line, in this order, and the fetched unit id comes last.
        System.out.println(label + ": possibility " + config.getPossibility(context) + ", icon " + config.shouldPrepareIcon(context)
                + ", banner " + config.shouldPrepareBanner(context) + ", wait " + config.getBestWaitingTime(context) + " ms"
                + ", unit id \"" + config.readUnitId(context) + "\", fetched unit id \"" + config.fetchUnitId(context) + "\"");
    }

    @Test
    public void run() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("from", "card");
        // The same bundle, holding only "from", is reused for all three calls.
        StarkStats.logEvent(12, bundle);
        StarkStats.logSecondaryEvent(13, bundle);
        TradeStats.logTradeEvent(bundle);
        System.out.println("analytics log:");
        // getLogsForTag returns only the entries logged under exactly this tag, in the order they
        // were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            System.out.println("  " + item.msg);
        }

        CleanCardAdConfig video = new CleanCardAdConfig(context, 14);
        System.out.println("reads " + String.join(",", video.getPropFileNames()));
        print("video card, no prop file", video);
        // The file sets two video keys and two deep-clean keys. getBytes with a charset name
        // throws a checked exception, which is why run declares throws Exception.
        Files.write(new File(context.getFilesDir(), "deep_clean_ad.prop").toPath(),
                ("video_clean_card_ad_possibility=0.25\nvideo_clean_card_ad_should_prepare_banner=0\n"
                        + "deep_clean_card_ad_best_waiting_time=800\ndeep_clean_card_ad_unit_id=u1\n").getBytes("UTF-8"));
        print("video card, with the prop file", video);
        print("deep clean card", new CleanCardAdConfig(context, 12));
        // A type outside the two used above, printed to show which values are given for it.
        print("unknown card type 99", new CleanCardAdConfig(context, 99));
    }
}
