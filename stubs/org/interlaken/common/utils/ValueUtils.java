/*
 * Stand-in for the update SDK's value helper (org.interlaken.common.utils): turns a number into
 * the text the SDK's stats take.
 */
package org.interlaken.common.utils;

public final class ValueUtils {

    private ValueUtils() {
    }

    public static String format(int value) {
        return String.valueOf(value);
    }
}
