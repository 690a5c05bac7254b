package com.albeno.security.pro.widget.card.model;

/**
 * One card of a result page.
 */
public class BaseCard {
}
