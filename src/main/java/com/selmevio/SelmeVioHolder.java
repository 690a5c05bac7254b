/*
 * Keeps one public static listener slot, typed by an empty marker interface.
 */
package com.selmevio;

public final class SelmeVioHolder {
    public interface ItemListener {
    }

    public static ItemListener listener;
}
