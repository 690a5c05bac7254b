/*
 * entrySource is a mutable static that stays null until some code assigns it.
 */
package com.albeno.security.pro.app;

/**
 * How the app was entered in this process (a launcher icon, a notification ...), for the stats.
 */
public class AppState {
    public static String entrySource;
}
