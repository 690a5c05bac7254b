/*
 * An empty BaseCard subtype that carries no data of its own.
 */
package com.albeno.security.pro.widget.card.model;

public class RewardCard extends BaseCard {
}
