/*
 * A record moves into a row through toContentValues and back out of the cursor's current row
 * through valueOf.
 */
package com.albeno.av.common.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A record stored as one database row.
 */
public interface DbEntity {
    ContentValues toContentValues();

    void valueOf(Cursor cursor);

    String getPrimaryKeyValue();
}
