/*
 * Marks the storage card with view type 10 for the adapter.
 */
package com.selmevio.model;

/** Storage usage shown as a card. */
public class StorageHeaderItem extends CardModel {
    @Override
    public int getType() {
        return 10;
    }
}
