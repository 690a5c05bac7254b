/*
 * Marks the Facebook card with view type 52 for the adapter.
 */
package com.selmevio.model;

/** Card that opens the cleaner of the Facebook app's files. */
public class FacebookFilesItem extends CardModel {
    @Override
    public int getType() {
        return 52;
    }
}
