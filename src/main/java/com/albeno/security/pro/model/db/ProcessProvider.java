/*
 * Stores process records in one SQLite table in process.db and serves them through a
 * ContentProvider. insert adds a row and returns its URI, and query reads rows with the caller's
 * projection, selection and sort order, while update and delete change nothing. The helper is
 * built in onCreate and opens the database on the first getWritableDatabase or getReadableDatabase
 * call. The URI is never matched, so every URI reaches the same table.
 */
package com.albeno.security.pro.model.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the ProcessDbContract table in process.db: rows are added and read, never changed.
 */
public class ProcessProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "process.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when process.db does not exist yet; _id autoincrements, so the ids of
                // added rows keep rising.
                db.execSQL("CREATE TABLE " + ProcessDbContract.ProcessTable.TABLE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT, memory INTEGER, boostTime TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(ProcessDbContract.ProcessTable.TABLE, null, values);
        // SQLiteDatabase.insert gives -1 when the row could not be written, which becomes a null
        // URI; otherwise the new _id is appended to the given uri.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(ProcessDbContract.ProcessTable.TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always reports 0 rows changed and leaves the table as it is; delete below behaves the
        // same.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + ProcessDbContract.ProcessTable.TABLE;
    }
}
