/*
 * A BaseCard subtype whose only data is a public title string.
 */
package com.albeno.security.pro.widget.card.model;

/** A big ad that carries the page's title. */
public class BigAdCard extends BaseCard {
    public String title;
}
