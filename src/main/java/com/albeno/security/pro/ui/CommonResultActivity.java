/*
 * Builds a result screen from a list of card models. onCreate lets the subclass read its intent,
 * asks whether to show cards, and has the subclass fill cardList; it then turns each card into a
 * view and stacks it in the result_cards container. Only header, big-ad and rate cards get a view,
 * and any other card type yields null and is left out. The factory methods are hooks the subclass
 * calls while building the list; all but createRateCard return null or an empty list.
 */
package com.albeno.security.pro.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeno.global.utils.PrefUtil;
import com.albeno.security.pro.R;
import com.albeno.security.pro.rate.RateUsHelper;
import com.albeno.security.pro.widget.card.model.BaseCard;
import com.albeno.security.pro.widget.card.model.BigAdCard;
import com.albeno.security.pro.widget.card.model.FeatureCard;
import com.albeno.security.pro.widget.card.model.HeaderCard;
import com.albeno.security.pro.widget.card.model.NativeAdCard;
import com.albeno.security.pro.widget.card.model.RateCard;
import com.albeno.security.pro.widget.card.model.RewardCard;

import java.util.ArrayList;
import java.util.List;

/**
 * A result page made of cards, one under the other. The subclass fills {@link #cardList} in
 * buildCardList from the factories below. There are no ads and no promotions here, so their
 * factories give nothing; the rate card comes when RateUsHelper says it is time.
 */
public abstract class CommonResultActivity extends Activity {

    protected List<BaseCard> cardList;

    protected abstract boolean shouldShowCards();

    public abstract int getResultType();

    protected abstract void parseIntent(Intent intent);

    public abstract void buildCardList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_result);
        // Parsed before shouldShowCards and buildCardList, so both can depend on the intent's
        // extras.
        parseIntent(getIntent());
        if (shouldShowCards()) {
            // buildCardList must leave cardList non-null, since the list is iterated right after.
            buildCardList();
            ViewGroup container = findViewById(R.id.result_cards);
            for (BaseCard card : cardList) {
                View view = createCardView(card);
                // Unsupported card types come back null and are skipped rather than added.
                if (view != null) {
                    container.addView(view);
                }
            }
        }
    }

    private View createCardView(BaseCard card) {
        if (card instanceof HeaderCard) {
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(this);
            image.setImageResource(((HeaderCard) card).imageRes);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image fills the full width at the result_header_height dimension and is
            // center-cropped to it.
            header.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.result_header_height)));
            header.addView(cardText(((HeaderCard) card).title, 22));
            return header;
        }
        if (card instanceof BigAdCard) {
            return cardText(((BigAdCard) card).title, 22);
        }
        if (card instanceof RateCard) {
            TextView rate = cardText(getString(R.string.result_rate_card_text), 16);
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is stored before the store opens, so it is set even when no app can
                    // open the link.
                    PrefUtil.putBoolean(getApplicationContext(), "key_show_rate_us", true);
                    try {
                        // Opens the store page for this app's own package name.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (Exception e) {
                        // no store on this device
                    }
                }
            });
            return rate;
        }
        return null;
    }

    private TextView cardText(String text, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(text);
        // setTextSize with a single argument reads the size as sp.
        view.setTextSize(sizeSp);
        int padding = getResources().getDimensionPixelSize(R.dimen.result_card_padding);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    protected List<BigAdCard> getBigAdCards() {
        return new ArrayList<>();
    }

    protected List<NativeAdCard> getNativeAdCards() {
        return new ArrayList<>();
    }

    protected BaseCard createPriorityCard() {
        return null;
    }

    protected RateCard createRateCard() {
        // Null when RateUsHelper declines; a null card placed in cardList yields no view in
        // onCreate, because every instanceof check fails.
        return RateUsHelper.shouldShowRateUs(this) ? new RateCard() : null;
    }

    protected BaseCard createSecondaryCard() {
        return null;
    }

    protected RewardCard createRewardCard() {
        return null;
    }

    protected FeatureCard createFeatureCard() {
        return null;
    }

    protected BaseCard createAppRecommendCard() {
        return null;
    }

    protected BaseCard createFlowCard() {
        return null;
    }

    protected BaseCard createPermissionCard() {
        return null;
    }
}
