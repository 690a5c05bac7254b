/*
 * A BaseCard subtype carrying one public packageName string that callers set directly.
 */
package com.albeno.security.pro.widget.card.model;

/** Recommends an app by its package name. */
public class AppRecommendCard extends BaseCard {
    public String packageName;
}
