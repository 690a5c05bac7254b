/*
 * Reads the language of the JVM default Locale, which Android sets from the device settings.
 */
package com.android.commonlib.utils;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The device's language code, such as "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
