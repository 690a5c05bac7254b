/*
 * Loads a typeface from assets on first use and caches it statically. Later calls return the
 * cached typeface whatever path they pass. A failed load returns null and leaves the cache empty,
 * so the next call tries again.
 */
package com.ui.lib.support;

import android.content.Context;
import android.graphics.Typeface;

public final class FontLoader {
    private static Typeface cachedTypeface;

    public static Typeface loadTypeface(Context context, String path) {
        if (cachedTypeface == null) {
            try {
                cachedTypeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                return null;
            }
        }

        return cachedTypeface;
    }
}
