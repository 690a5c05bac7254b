/*
 * Each getter looks the column index up by name on every call and returns a default instead of
 * failing when the result set has no such column.
 */
package com.albeno.av.common.db;

import android.database.Cursor;

/**
 * Reads a column by name; a missing column gives 0, null or false.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, and that picks the 0 default.
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0L : cursor.getLong(index);
    }

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public static boolean getBoolean(Cursor cursor, String column) {
        // Any non-zero stored integer counts as true, so 2 reads as true, and a missing column
        // reads as false.
        return getInt(cursor, column) != 0;
    }
}
