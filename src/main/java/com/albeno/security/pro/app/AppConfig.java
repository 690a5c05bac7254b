package com.albeno.security.pro.app;

/**
 * Settings of this run of the app that the stats read.
 */
public class AppConfig {
    /** Where the current feature was entered from, e.g. "Notification". */
    public static String statisticSource;
}
