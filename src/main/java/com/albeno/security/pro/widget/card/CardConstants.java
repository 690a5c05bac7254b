/*
 * Holds constants for result cards; the private constructor prevents instances.
 */
package com.albeno.security.pro.widget.card;

/**
 * Values shared by the result-page cards.
 */
public final class CardConstants {
    /** Header with a picture above its title. */
    public static final int HEADER_STYLE = 1;

    private CardConstants() {
    }
}
