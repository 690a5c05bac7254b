/*
 * Offers one shared instance whose show method takes a context and a result type and does nothing
 * with them.
 */
package com.albeno.security.pro.ui;

import android.content.Context;

/**
 * Gets a result page ready before it opens. The result pages here have nothing to load ahead
 * (no ads), so there is nothing to do.
 */
public final class TransitionHelper {

    private static final TransitionHelper INSTANCE = new TransitionHelper();

    public static TransitionHelper getInstance() {
        return INSTANCE;
    }

    public void show(Context context, int resultType) {
    }
}
