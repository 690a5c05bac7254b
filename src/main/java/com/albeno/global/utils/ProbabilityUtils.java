/*
 * Math.random lies in [0,1), so probability 0 never hits, 1 always does, and 0.3 hits about 30% of
 * draws.
 */
package com.albeno.global.utils;

/**
 * Random draws for remote-config probabilities (0 never, 1 always).
 */
public final class ProbabilityUtils {

    private ProbabilityUtils() {
    }

    public static boolean hit(float probability) {
        return Math.random() < probability;
    }
}
