/*
 * Holds the entry row callbacks; LocalFileFragment implements them.
 */
package com.selmevio.common;

public final class FileItemCallbacks {

    private FileItemCallbacks() {
    }

    /** A tap on a row, a long press on it, and a tap on its check box. */
    public interface FileItemListener {
        void onItemClick(FileItem item);

        void onItemSelected(FileItem item);

        void onItemToggled(FileItem item);
    }
}
