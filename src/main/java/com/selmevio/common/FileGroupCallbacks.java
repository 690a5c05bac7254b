/*
 * Holds the folder header's callback; LocalFileFragment implements it.
 */
package com.selmevio.common;

public final class FileGroupCallbacks {

    private FileGroupCallbacks() {
    }

    /** The select-all box of the folder header. */
    public interface FileGroupListener {
        void onGroupClick(FileGroup group);
    }
}
