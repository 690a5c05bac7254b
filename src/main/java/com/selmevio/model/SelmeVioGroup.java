/*
 * Marks the video card with view type 7 for the adapter.
 */
package com.selmevio.model;

/** Card of the videos. */
public class SelmeVioGroup extends CardModel {
    @Override
    public int getType() {
        return 7;
    }
}
