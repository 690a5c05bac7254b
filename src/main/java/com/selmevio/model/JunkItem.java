/*
 * The junk card has view type 8, and junkSize starts at 0.
 */
package com.selmevio.model;

/** The junk card: the junk size the scan found, cleaned with one tap. */
public class JunkItem extends CardModel {
    public long junkSize;

    @Override
    public int getType() {
        return 8;
    }
}
