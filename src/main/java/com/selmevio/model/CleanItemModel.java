/*
 * Marks the low-resolution image card with view type 12 for the adapter.
 */
package com.selmevio.model;

/** Card of the low-resolution images, grouped by folder. */
public class CleanItemModel extends CardModel {
    @Override
    public int getType() {
        return 12;
    }
}
