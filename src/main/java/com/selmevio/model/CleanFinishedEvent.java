/*
 * Carries a count of files and a size, both set when the event is constructed.
 */
package com.selmevio.model;

/** Posted when the clean-more screen is left: the files and bytes cleaned there. */
public class CleanFinishedEvent {
    public int count;
    public long size;

    public CleanFinishedEvent(int count, long size) {
        this.count = count;
        this.size = size;
    }
}
