/*
 * Holds one shared typeface in a static field, null until some code assigns it.
 */
package com.albeno.security.pro.ui;

import android.graphics.Typeface;

/**
 * Typefaces loaded once and shared by the views that use them.
 */
public class FontCache {
    public static Typeface bigTextTypeface;
}
