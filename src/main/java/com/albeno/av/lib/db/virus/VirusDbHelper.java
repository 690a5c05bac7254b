/*
 * Opens virus.db at schema version 1 and creates one virus_info table. The nested Dao, one per
 * helper, queries that table through the helper's readable database and rebuilds an AvInfo from
 * the first matching row. Rows get an autoincrement _id, and no column is unique, so the table
 * itself allows several rows with one file_path.
 */
package com.albeno.av.lib.db.virus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albeno.av.lib.bean.AvInfo;

/**
 * The virus database: one row per scanned item, with the columns of AvInfo.toContentValues().
 */
public class VirusDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "virus_info";

    public Dao dao = new Dao();

    public VirusDbHelper(Context context) {
        // A null cursor factory gives the default SQLite cursors; version 1 is the number that
        // onUpgrade is compared against.
        super(context, "virus.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when virus.db does not exist yet, so databases already on the device keep
        // their table as it is.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_hash TEXT,"
                + " file_path TEXT, file_size INTEGER, package_name TEXT, package_signature TEXT, sample_name TEXT,"
                + " version_code INTEGER, version_name TEXT, system_app INTEGER, installed INTEGER,"
                + " install_time INTEGER, update_time INTEGER, virus_name TEXT, danger_level INTEGER,"
                + " virus_act TEXT, engine TEXT, status INTEGER, show_priority INTEGER, virus_marked_error INTEGER,"
                + " virus_handled INTEGER, virus_db_version TEXT, virus_engine_version TEXT, virus_scan_time INTEGER,"
                + " package_file_tag TEXT, tmp_1 TEXT, tmp_2 TEXT, file_type TEXT, permission TEXT,"
                + " virus_desc TEXT, language TEXT)");
    }

    /**
     * The body is empty, so raising the version number leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public class Dao {
        /** The record stored for this (encoded) path, or null. */
        public Object findByPath(String encodedPath) {
            // The bound ? argument keeps the path out of the SQL text; callers must pass the
            // stored form that PathUtils.encode produces.
            Cursor cursor = getReadableDatabase().query(TABLE, null, "file_path = ?",
                    new String[]{encodedPath}, null, null, null);
            try {
                // No match leaves the cursor empty; when several rows share the path, only the
                // first one returned is used.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                AvInfo info = new AvInfo();
                info.valueOf(cursor);
                return info;
            } finally {
                // finally closes the cursor both when nothing was found and when a record was
                // built.
                cursor.close();
            }
        }
    }
}
