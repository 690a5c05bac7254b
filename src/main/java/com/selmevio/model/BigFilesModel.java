/*
 * Marks the large-files card with view type 4 for the adapter.
 */
package com.selmevio.model;

/** Card of the large files. */
public class BigFilesModel extends CardModel {
    @Override
    public int getType() {
        return 4;
    }
}
