/*
 * Stand-in for the update/promotion SDK's offer record (com.nox.data), carried in the SDK's
 * notification intents. No update service is used: it is never a web-view link and has no
 * install type.
 */
package com.nox.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class NoxInfo implements Parcelable {

    public String action;
    public int version_code;
    public String version_name;

    public NoxInfo() {
    }

    protected NoxInfo(Parcel in) {
        action = in.readString();
        version_code = in.readInt();
        version_name = in.readString();
    }

    public boolean isGWebViewLink() {
        return false;
    }

    public int getInstallType(Context context) {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeInt(version_code);
        dest.writeString(version_name);
    }

    public static final Creator<NoxInfo> CREATOR = new Creator<NoxInfo>() {
        @Override
        public NoxInfo createFromParcel(Parcel in) {
            return new NoxInfo(in);
        }

        @Override
        public NoxInfo[] newArray(int size) {
            return new NoxInfo[size];
        }
    };
}
