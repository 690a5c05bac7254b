/*
 * Holds the state of one freeze run, which the worker thread and the main thread share.
 */
package com.albeno.security.pro.service;

import java.util.Map;

/**
 * What one freeze run works with: the minutes each package gives and the overlay shown over
 * the Settings screens while the accessibility service stops the apps.
 */
public class FreezeExecutor {
    public Map<String, Integer> minutesMap;
    public FreezeView freezeView = new FreezeView();
    /**
     * Set by the overlay's cancel button on the main thread and read by the worker before each
     * package, hence volatile.
     */
    volatile boolean cancelled;
}
