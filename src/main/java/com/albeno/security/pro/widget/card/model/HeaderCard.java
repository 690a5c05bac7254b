/*
 * A BaseCard subtype with public title, imageRes and headerStyle fields, all set directly.
 */
package com.albeno.security.pro.widget.card.model;

/** The result's title over a picture. */
public class HeaderCard extends BaseCard {
    public String title;
    public int imageRes;
    public int headerStyle;
}
