/*
 * Parcelable report of an update check, holding the version and size available against the current
 * version for both the engine and the virus database. Both status fields start at -1, the same
 * value as UPDATE_FAILED, until they are assigned. Parcel reading and writing use one fixed field
 * order.
 */
package com.albeno.av.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInfo implements Parcelable {

    //1  need update  0  no need update  -1 update failed
    public int engineUpdateStatus = -1;
    public long engineSize = 0;
    public String engineVersion = "";
    public String currentEngineVersion = "";

    public static final int NO_NEED_UPDATE = 0;
    public static final int NEED_UPDATE = 1;
    public static final int UPDATE_FAILED = -1;

    /**
     * The database status uses the same codes as the engine status.
     */
    public int dbUpdateStatus = -1;
    public long dbSize = 0;
    public String dbVersion = "";
    public String currentDBVersion = "";

    public UpdateInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: the engine fields first, then the database
     * fields. Changing either side alone shifts every later value.
     */
    public UpdateInfo(Parcel in) {
        engineUpdateStatus = in.readInt();
        engineSize = in.readLong();
        engineVersion = in.readString();
        currentEngineVersion = in.readString();
        dbUpdateStatus = in.readInt();
        dbSize = in.readLong();
        dbVersion = in.readString();
        currentDBVersion = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(engineUpdateStatus);
        dest.writeLong(engineSize);
        dest.writeString(engineVersion);
        dest.writeString(currentEngineVersion);
        dest.writeInt(dbUpdateStatus);
        dest.writeLong(dbSize);
        dest.writeString(dbVersion);
        dest.writeString(currentDBVersion);
    }

    /**
     * Parcelable entry point; each object is rebuilt through the Parcel constructor.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
