/*
 * Reuses DuplicateGroup's expansion and children but reports the type field as its view type, so
 * folder rows and the footer get different holders.
 */
package com.selmevio.model;

/**
 * One folder of low-resolution images in the image grid: its cells are the images of fileItem.
 * The footer row (type 100) has no fileItem.
 */
public class PreviewGroup extends DuplicateGroup {

    /** 0 for a folder, 100 for the footer. */
    public int type;
    /** 101 unchecked, 102 checked, 103 partly checked; the header row derives it from the images. */
    public int checkState = 101;

    @Override
    public int getType() {
        return type;
    }
}
