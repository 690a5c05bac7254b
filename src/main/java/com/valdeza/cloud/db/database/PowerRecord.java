/*
 * A row of power_record, indexed on packageName for lastValue's lookup; Room assigns id on insert,
 * and time is epoch milliseconds.
 */
package com.valdeza.cloud.db.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * What one app was seen to use at one scan: its memory in bytes.
 */
@Entity(tableName = "power_record", indices = {@Index("packageName")})
public class PowerRecord {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String packageName;
    public long time;
    public long value;
}
