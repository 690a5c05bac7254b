/*
 * Stand-in for the ad SDK's card ad settings base (com.lorvono.ad). Subclasses say where an ad
 * card's unit id, show chance, preparation flags and waiting time come from; no ad is ever
 * loaded from them.
 */
package com.lorvono.ad;

import android.content.Context;

public abstract class CardAdConfig {

    public CardAdConfig(Context context) {
    }

    public abstract String readUnitId(Context context);

    public abstract String fetchUnitId(Context context);

    public abstract float getPossibility(Context context);

    public abstract boolean shouldPrepareIcon(Context context);

    public abstract boolean shouldPrepareBanner(Context context);

    public abstract long getBestWaitingTime(Context context);

    public abstract String[] getPropFileNames();
}
