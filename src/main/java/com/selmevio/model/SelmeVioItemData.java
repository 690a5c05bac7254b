/*
 * Marks the Download card with view type 9 for the adapter.
 */
package com.selmevio.model;

/** Card of the files in the Download folders. */
public class SelmeVioItemData extends CardModel {
    @Override
    public int getType() {
        return 9;
    }
}
