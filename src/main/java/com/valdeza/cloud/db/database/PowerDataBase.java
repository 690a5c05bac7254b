/*
 * Room database with power_record as its only table, at schema version 1 with no schema export;
 * powerDao exposes its queries.
 */
package com.valdeza.cloud.db.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * power.db: the apps' use seen at earlier battery scans, which ranks apps whose use the system
 * does not tell now.
 */
@Database(entities = {PowerRecord.class}, version = 1, exportSchema = false)
public abstract class PowerDataBase extends RoomDatabase {
    public abstract PowerDao powerDao();
}
