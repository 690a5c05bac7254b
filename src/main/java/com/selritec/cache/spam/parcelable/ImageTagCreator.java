/*
 * Reads an ImageTagParcel by skipping every field until the end from the object header, then
 * returns a new, empty ImageTagParcel. ImageFaceCreator uses it for each element of its tag array.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageTagCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return new ImageTagParcel[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
    	int end = ParcelHelper.readObjectHeader(parcel);

        while (parcel.dataPosition() < end) {
        	ParcelHelper.skipField(parcel, parcel.readInt());
        }

        ParcelHelper.checkObjectEnd(parcel, end);

        return new ImageTagParcel();
    }

}
