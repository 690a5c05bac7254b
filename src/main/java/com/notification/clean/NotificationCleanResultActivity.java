/*
 * Shows the result page after notifications are intercepted and builds its card list once, using
 * the count taken from the intent. When a big ad card is available it fills the list alone, and
 * its title carries the count. Otherwise a header card comes first, then priority, native ad,
 * rate, secondary, reward, feature, app-recommend, flow and permission cards, each added only when
 * its factory returns one. onCreate runs the activity guard and core-status checks first; if any
 * of them fails it still calls the superclass onCreate, sets initAborted and returns without
 * logging.
 */
package com.notification.clean;

import android.content.Intent;
import android.os.Bundle;

import com.config.prop.reader.PropReader;
import com.fantasy.core.FantasyCore;
import com.albeno.av.R;
import com.albeno.global.utils.ProbabilityUtils;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.ui.CommonResultActivity;
import com.albeno.security.pro.widget.card.CardConstants;
import com.albeno.security.pro.widget.card.model.AppRecommendCard;
import com.albeno.security.pro.widget.card.model.BaseCard;
import com.albeno.security.pro.widget.card.model.BigAdCard;
import com.albeno.security.pro.widget.card.model.FeatureCard;
import com.albeno.security.pro.widget.card.model.HeaderCard;
import com.albeno.security.pro.widget.card.model.NativeAdCard;
import com.albeno.security.pro.widget.card.model.RateCard;
import com.albeno.security.pro.widget.card.model.RewardCard;
import com.selritec.cache.stats.StatsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationCleanResultActivity extends CommonResultActivity {

    /**
     * Taken from the "count" extra, default 0, and written into the header or ad title.
     */
    private int     resultCount = 0;
    /**
     * Set only when the big ad card takes the whole list.
     */
    private boolean adShown;
    /**
     * Set by any early exit from onCreate.
     */
    private boolean initAborted;

    @Override
    protected final boolean shouldShowCards() {
        return true;
    }

    @Override
    public final int getResultType() {
        // The same code 308 that NotificationResultListener handles for intercepted notifications.
        return 308;
    }

    @Override
    protected final void parseIntent(final Intent intent) {
        // When the extra is missing the count is 0, so the title shows "0".
        resultCount = intent.getIntExtra("count", 0);
    }

    @Override
    public final void buildCardList() {
        // Leaves a list that already has cards untouched, so calling this again neither rebuilds
        // nor duplicates cards.
        if (cardList != null && !cardList.isEmpty()) {
            return;
        }

        cardList = new ArrayList<>();
        if (cardList == null) {
            cardList = new ArrayList<>();
        } else {
            cardList.clear();
        }

        List<BigAdCard> bigAdList = getBigAdCards();
        BigAdCard ad;
        // Only the first big ad card is used; any others are ignored.
        if (bigAdList != null && !bigAdList.isEmpty()) {
            ad = bigAdList.get(0);
        } else {
            ad = null;
        }

        if (ad != null) {
            // Formats with Locale.US so the count's digits do not change with the device locale.
            ad.title = String.format(Locale.US, getString(R.string.string_intercepted_notice),
                    String.valueOf(resultCount));
            cardList.add(ad);
            adShown = true;
            StatsReporter.logEvent("Ads Native Big Result", "Activity", "NotifyCleanerResultPage");
        } else {
            HeaderCard header = new HeaderCard();
            header.title = String.format(Locale.US, getString(R.string.string_intercepted_notice),
                    String.valueOf(resultCount));
            header.imageRes = com.apusapps.turbocleaner.R.drawable.bg_header_img_nc;
            header.headerStyle = CardConstants.HEADER_STYLE;
            cardList.add(header);
            BaseCard priorityCard = createPriorityCard();
            if (priorityCard != null) {
                cardList.add(priorityCard);
            }

            // True when the draw on notification_cleaner_ads_possibility fails; the default
            // possibility is 1.0.
            boolean doNotShowAd = (!ProbabilityUtils.hit(PropReader.getFloat(getApplicationContext(), "config.prop",
                            "notification_cleaner_ads_possibility", 1.0F)));

            // Native ads are added only when no priority card was added and the draw allowed ads.
            if (priorityCard == null && !doNotShowAd) {
                List<NativeAdCard> nativeAdCards = getNativeAdCards();
                if (nativeAdCards.size() > 0) cardList.addAll(nativeAdCards);
            }

            // One draw decides where the rate card goes: early, right after the ads, on a hit, or
            // last on a miss.
            boolean isRateShowByAb = ProbabilityUtils.hit(PropReader.getFloat(getApplicationContext(), "show_rate_position.prop",
                            "possibility", 0.5F));
            int onOff = PropReader.getInt(getApplicationContext(), "show_rate_position.prop",
                    "isshow", 0);

            // Since isshow defaults to 0, no rate card appears unless it is configured above 0;
            // the early and late conditions exclude each other, so at most one rate card is added.
            if (onOff > 0 && isRateShowByAb) {
                RateCard rate_feedback = createRateCard();
                if (rate_feedback != null)
                    cardList.add(rate_feedback);
            }

            BaseCard secondaryCard = createSecondaryCard();
            if (secondaryCard != null) {
                cardList.add(secondaryCard);
            }

            RewardCard rewardCard = createRewardCard();
            if (rewardCard != null) {
                cardList.add(rewardCard);
            }

            FeatureCard featureCard = createFeatureCard();
            if (featureCard != null) {
                cardList.add(featureCard);
            }

            BaseCard recommendCard = createAppRecommendCard();
            if (recommendCard != null) {
                cardList.add(recommendCard);
                // The cast assumes createAppRecommendCard returns an AppRecommendCard; only the
                // two package names checked here log a code.
                String pkgName = ((AppRecommendCard) recommendCard).packageName;
                if ("com.whatsapp".equals(pkgName)) {
                    StatsLogger.log(10216);
                } else if ("com.facebook.katana".equals(pkgName)) {
                    StatsLogger.log(10217);
                }
            }

            BaseCard flow = createFlowCard();
            if (flow != null) {
                cardList.add(flow);
            }

            getBaseContext();
            BaseCard systemRecommendPermission = createPermissionCard();
            if (systemRecommendPermission != null) {
                cardList.add(systemRecommendPermission);
            }

            if (onOff > 0 && !isRateShowByAb) {
                RateCard rate_feedback = createRateCard();
                if (rate_feedback != null)
                    cardList.add(rate_feedback);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The guard's enabled state is read once and passed to both the create check and the show
        // check.
        boolean isInitSuccess = com.fantasy.manager.ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        if (!com.fantasy.manager.ActivityGuard.canCreate(isInitSuccess, getClass().getName())) {
            initAborted = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        if (!com.fantasy.manager.ActivityGuard.canShow(isInitSuccess, getClass().getName())) {
            initAborted = true;
            super.onCreate(savedInstanceState);
            return;
        }
        // A non-zero core status also finishes the activity after the superclass onCreate; the two
        // guard failures above do not call finish.
        if (FantasyCore.getStatus() != 0) {
            initAborted = true;
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }

        super.onCreate(savedInstanceState);
        // Reached only when every check passed, so an aborted start logs no page view.
        StatsReporter.logEvent("Result Page", "Notification Cleaner", null);
    }

    @Override
    protected void onDestroy() {
        if (initAborted) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
    }
}
