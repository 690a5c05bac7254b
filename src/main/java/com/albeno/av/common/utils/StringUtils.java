/*
 * Null-tolerant string helpers: isEmpty treats null as empty, split splits on a literal separator,
 * and join puts a separator between elements.
 */
package com.albeno.av.common.utils;

import java.util.List;
import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Null for an empty text; the whole text when the separator is empty. */
    public static String[] split(String s, String sep) {
        if (isEmpty(s)) {
            return null;
        }
        if (isEmpty(sep)) {
            return new String[]{s};
        }
        // Pattern.quote makes the separator literal, so "." splits on dots; String.split drops
        // trailing empty pieces, so "a,b," gives [a, b].
        return s.split(Pattern.quote(sep));
    }

    public static String join(List<String> list, String sep) {
        StringBuilder sb = new StringBuilder();
        // A null list gives "", and a null element is appended as "null".
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(sep);
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }
}
