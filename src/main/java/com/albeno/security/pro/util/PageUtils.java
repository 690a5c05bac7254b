/*
 * Provides a page set-up hook whose initPage does nothing; the private constructor keeps the class
 * static-only.
 */
package com.albeno.security.pro.util;

import android.app.Activity;

/**
 * Common set-up of a feature page; the pages here need none beyond their own.
 */
public final class PageUtils {

    private PageUtils() {
    }

    public static void initPage(Activity activity) {
    }
}
