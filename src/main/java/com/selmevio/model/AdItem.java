/*
 * Sets view type 54; shown starts false, before the grow-in animation has run.
 */
package com.selmevio.model;

import org.saturn.stark.openapi.NativeAd;

/** Card of a native ad; shown records that its grow-in animation has run. */
public class AdItem extends CardModel {
    public NativeAd nativeAd;
    public boolean shown;

    @Override
    public int getType() {
        return 54;
    }
}
