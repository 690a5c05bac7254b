/*
 * Maps a language key to its description text, and getDesc falls back when the requested language
 * is absent.
 */
package com.albeno.av.lib.bean;

import java.util.HashMap;
import java.util.List;

/**
 * A virus description per language.
 */
public class VirusDesc extends HashMap<String, String> {

    /** The text for the language, else the first one there is, else "". */
    public String getDesc(List<String> actCodes, String lang) {
        String desc = get(lang);
        if (desc == null) {
            // HashMap iteration order is unspecified, so the fallback is some non-null entry, not
            // a fixed one.
            for (String value : values()) {
                if (value != null) {
                    return value;
                }
            }
            // An empty map, or one holding only null values, gives "".
            return "";
        }
        return desc;
    }
}
