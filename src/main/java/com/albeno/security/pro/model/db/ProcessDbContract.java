/*
 * Names the content provider authority and the boosted_process table that holds these records.
 */
package com.albeno.security.pro.model.db;

import android.net.Uri;

/**
 * The apps the battery saver stopped: package, memory they held (bytes) and the day.
 */
public final class ProcessDbContract {

    public static final String AUTHORITY = "com.albeno.security.pro.process";

    private ProcessDbContract() {
    }

    public static final class ProcessTable {
        public static final String TABLE = "boosted_process";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        private ProcessTable() {
        }
    }
}
