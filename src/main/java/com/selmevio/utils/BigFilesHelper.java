/*
 * Applies one size-descending order before a card shows its first rows.
 */
package com.selmevio.utils;

import com.albeno.ui.listitem.FileItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Orders the files of a card before the first ones are shown. */
public final class BigFilesHelper {
    private BigFilesHelper() {
    }

    /** Sorts in place, largest size first. */
    public static void sort(List<FileItem> files) {
        if (files == null) {
            return;
        }
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                // A three-way comparison avoids narrowing a long difference to int, and
                // Collections.sort is stable, so files of equal size keep their order.
                return a.size == b.size ? 0 : (a.size > b.size ? -1 : 1);
            }
        });
    }
}
