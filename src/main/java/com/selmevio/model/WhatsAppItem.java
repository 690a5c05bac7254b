/*
 * Marks the WhatsApp card with view type 53 for the adapter.
 */
package com.selmevio.model;

/** Card that opens the cleaner of the WhatsApp app's files. */
public class WhatsAppItem extends CardModel {
    @Override
    public int getType() {
        return 53;
    }
}
