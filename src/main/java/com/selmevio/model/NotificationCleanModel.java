/*
 * Marks the notification-cleaner card with view type 55 for the adapter.
 */
package com.selmevio.model;

/** Card that offers the notification cleaner. */
public class NotificationCleanModel extends CardModel {
    @Override
    public int getType() {
        return 55;
    }
}
