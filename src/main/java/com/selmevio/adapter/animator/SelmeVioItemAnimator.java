package com.selmevio.adapter.animator;

import android.support.v7.widget.DefaultItemAnimator;

/** Item animator of the card list: cards fade out and the rest slide up into the gap. */
public class SelmeVioItemAnimator extends DefaultItemAnimator {
}
