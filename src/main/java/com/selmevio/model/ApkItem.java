/*
 * Marks the APK card with view type 5 for the adapter.
 */
package com.selmevio.model;

/** Card of the APK files found on the storage. */
public class ApkItem extends CardModel {
    @Override
    public int getType() {
        return 5;
    }
}
