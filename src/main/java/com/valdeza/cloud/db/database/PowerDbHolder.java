/*
 * Keeps one process-wide power.db handle in dataBase, which callers must assign before use because
 * nothing here builds it. InitTask, run on any executor as a Callable, opens the database, deletes
 * records older than seven days and then calls the callback on that same thread.
 */
package com.valdeza.cloud.db.database;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Holds the one power.db of the process.
 */
public class PowerDbHolder {

    /** Records older than this are dropped when the database opens. */
    private static final long KEEP_MS = 7L * 24 * 60 * 60 * 1000;

    private static final PowerDbHolder INSTANCE = new PowerDbHolder();

    /**
     * Null until a caller assigns it; ProcessDataManager.group treats null as having no history.
     */
    public PowerDataBase dataBase;

    public static PowerDbHolder getInstance() {
        return INSTANCE;
    }

    /** Told once the database is open; may come on a background thread. */
    public interface Callback {
        void onDbReady();
    }

    /** Opens the database and drops old records, off the main thread, then tells the callback. */
    public static class InitTask implements Callable<Object> {
        private final PowerDbHolder holder;
        private final Callback callback;

        public InitTask(PowerDbHolder holder, Callback callback, Context context) {
            this.holder = holder;
            this.callback = callback;
        }

        @Override
        public Object call() {
            // Forces Room to create or open the file now, so the delete below runs against a ready
            // database.
            holder.dataBase.getOpenHelper().getWritableDatabase();
            // Cutoff is now minus 604,800,000 ms, so a record from eight days ago is removed and
            // one from six days ago is kept.
            holder.dataBase.powerDao().deleteBefore(System.currentTimeMillis() - KEEP_MS);
            if (callback != null) {
                callback.onDbReady();
            }
            return null;
        }
    }
}
