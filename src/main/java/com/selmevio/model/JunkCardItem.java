/*
 * Gives the spacer card view type 201, used at both the top and the bottom.
 */
package com.selmevio.model;

/** Empty spacer card at the top and the bottom of the list. */
public class JunkCardItem extends CardModel {
    @Override
    public int getType() {
        return 201;
    }
}
