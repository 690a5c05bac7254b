/*
 * Marks the duplicate-files card with view type 11 for the adapter.
 */
package com.selmevio.model;

/** Card of the duplicate files, one result item per set of copies. */
public class DuplicateFilesItem extends CardModel {
    @Override
    public int getType() {
        return 11;
    }
}
