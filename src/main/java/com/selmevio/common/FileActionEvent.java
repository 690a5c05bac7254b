/*
 * Carries one command for one storage page; LocalFileFragment reads sortMode only for action 7 and
 * never reads path.
 */
package com.selmevio.common;

/**
 * A file-manager command to one page. action: 1 go up, 2 clear the selection, 5 list/grid,
 * 6 delete the selection, 7 sort by sortMode, 8 select all, 9 deselect all. storageType: 3 the
 * internal storage page, 4 the SD card page.
 */
public class FileActionEvent {
    public int action;
    public int storageType;
    public int sortMode;
    public String path;
}
