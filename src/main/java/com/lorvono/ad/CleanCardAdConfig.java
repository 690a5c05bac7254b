/*
 * Supplies the ad settings for one kind of clean result card, picking every property key from the
 * card type given to the constructor. Each getter runs the same switch: types 12, 13, 14 and 15
 * choose a deep-clean, unused-app, video-clean or audio-clean key, and any other type keeps the
 * deep-clean key set before the switch. All values come from a single property file. The unit id
 * can come from that file or from the shared unit-id store, and both lookups use the same key.
 */
package com.lorvono.ad;

import android.content.Context;

import com.config.prop.reader.PropReader;
import com.lib.ads.unit.AdUnitIdStore;

public final class CleanCardAdConfig extends CardAdConfig {
    /**
     * The only file every reader here uses; getPropFileNames hands back this same array.
     */
    private static final String[] PROP_FILES = { "deep_clean_ad.prop" };

    // 12: deep clean, 13: unused apps, 14: video clean, 15: audio clean
    private int cardType;

    public CleanCardAdConfig(Context context, int cardType) {
        super(context);
        this.cardType = cardType;
    }

    @Override
    public final String readUnitId(Context context) {
        // Falls back to an empty string when the file has no entry for the key.
        return PropReader.getString(context, PROP_FILES[0], getUnitIdKey(), "");
    }

    @Override
    public final String fetchUnitId(Context context) {
        // Reads from the shared store singleton instead of the property file, using the key that
        // readUnitId uses.
        return AdUnitIdStore.getInstance(context).getUnitId(getUnitIdKey());
    }

    @Override
    public final float getPossibility(Context context) {
        // Set before the switch so a card type outside 12–15 still gets a key; case 12 then
        // assigns the same value again.
        String posKey = "deep_clean_card_ad_possibility";
        switch (cardType) {
            case 14:
                posKey = "video_clean_card_ad_possibility";
                break;
            case 15:
                posKey = "audio_clean_card_ad_possibility";
                break;
            case 12:
                posKey = "deep_clean_card_ad_possibility";
                break;
            case 13:
                posKey = "unused_app_card_ad_possibility";
                break;
        }
        // For example, type 14 reads video_clean_card_ad_possibility, and a missing entry gives
        // 1.0.
        return PropReader.getFloat(context, PROP_FILES[0], posKey, 1.0F);
    }

    @Override
    public final boolean shouldPrepareIcon(Context context) {
        String posKey = "deep_clean_card_ad_should_prepare_icon";
        switch (cardType) {
            case 14:
                posKey = "video_clean_card_ad_should_prepare_icon";
                break;
            case 15:
                posKey = "audio_clean_card_ad_should_prepare_icon";
                break;
            case 12:
                posKey = "deep_clean_card_ad_should_prepare_icon";
                break;
            case 13:
                posKey = "unused_app_card_ad_should_prepare_icon";
                break;
        }
        // The flag is stored as an int and only exactly 1 counts as true, so 0 or 2 both give
        // false; a missing entry defaults to 1, which gives true.
        return PropReader.getInt(context, PROP_FILES[0], posKey, 1) == 1;
    }

    @Override
    public final boolean shouldPrepareBanner(Context context) {
        String posKey = "deep_clean_card_ad_should_prepare_banner";
        switch (cardType) {
            case 14:
                posKey = "video_clean_card_ad_should_prepare_banner";
                break;
            case 15:
                posKey = "audio_clean_card_ad_should_prepare_banner";
                break;
            case 12:
                posKey = "deep_clean_card_ad_should_prepare_banner";
                break;
            case 13:
                posKey = "unused_app_card_ad_should_prepare_banner";
                break;
        }
        // Same rule as the icon flag: only 1 means prepare, and a missing entry means prepare.
        return PropReader.getInt(context, PROP_FILES[0], posKey, 1) == 1;
    }

    @Override
    public final long getBestWaitingTime(Context context) {
        String posKey = "deep_clean_card_ad_best_waiting_time";
        switch (cardType) {
            case 14:
                posKey = "video_clean_card_ad_best_waiting_time";
                break;
            case 15:
                posKey = "audio_clean_card_ad_best_waiting_time";
                break;
            case 12:
                posKey = "deep_clean_card_ad_best_waiting_time";
                break;
            case 13:
                posKey = "unused_app_card_ad_best_waiting_time";
                break;
        }
        // Returns 5000 when the file has no entry for the chosen key.
        return PropReader.getLong(context, PROP_FILES[0], posKey, 5000L);
    }

    @Override
    public final String[] getPropFileNames() {
        return PROP_FILES;
    }

    /**
     * readUnitId and fetchUnitId both call this, so the two sources are looked up by one key; type
     * 13 gives unused_app_card_ad_unit_id, and type 99 gives the deep-clean key.
     */
    private String getUnitIdKey() {
        String unitKey = "deep_clean_card_ad_unit_id";
        switch (cardType) {
            case 14:
                unitKey = "video_clean_card_ad_unit_id";
                break;
            case 15:
                unitKey = "audio_clean_card_ad_unit_id";
                break;
            case 12:
                unitKey = "deep_clean_card_ad_unit_id";
                break;
            case 13:
                unitKey = "unused_app_card_ad_unit_id";
                break;
        }
        return unitKey;
    }
}
