/*
 * Turns behaviour codes and virus names into display values: a joined text, the family prefix of a
 * name, and a danger level.
 */
package com.albeno.av.common.utils;

import android.content.Context;

import java.util.List;

/**
 * Virus names and behaviour codes. No scan engine ships here, so no name has a known danger level.
 */
public final class VirusUtils {

    private VirusUtils() {
    }

    public static String describe(Context context, List<String> actCodes) {
        // A null list gives an empty string, and the context is not read.
        return StringUtils.join(actCodes, ", ");
    }

    /** The family part of a name such as "Trojan.Agent.x": "Trojan". */
    public static String normalize(String virusName) {
        // A null name throws, and a name without a dot comes back whole.
        int dot = virusName.indexOf('.');
        return dot < 0 ? virusName : virusName.substring(0, dot);
    }

    public static int getDangerLevel(Context context, String prefix) {
        return 0;
    }
}
