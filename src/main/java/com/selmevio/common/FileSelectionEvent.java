/*
 * A plain holder of a page's checked count, its storage type and its grid flag.
 */
package com.selmevio.common;

/**
 * Posted by a file-manager page when its selection or view mode changes.
 */
public class FileSelectionEvent {
    public int selectedCount;
    public int storageType;
    public boolean isGridMode;
}
