/*
 * Room queries on power_record: store one reading, read an app's latest positive reading, and drop
 * readings whose time is earlier than a cutoff.
 */
package com.valdeza.cloud.db.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

@Dao
public interface PowerDao {
    @Insert
    void insert(PowerRecord record);

    /** The last known memory of the app, 0 when it was never seen using any. */
    @Query("SELECT value FROM power_record WHERE packageName = :packageName AND value > 0 ORDER BY time DESC LIMIT 1")
    long lastValue(String packageName);

    /**
     * Returns the number of rows deleted; before is in the same epoch milliseconds as
     * PowerRecord.time.
     */
    @Query("DELETE FROM power_record WHERE time < :before")
    int deleteBefore(long before);
}
