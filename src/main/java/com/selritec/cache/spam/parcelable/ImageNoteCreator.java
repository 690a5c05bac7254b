/*
 * Reads an ImageNoteParcel by skipping every field up to the end given by the object header, since
 * the note carries no values. The result is always a new, empty ImageNoteParcel.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageNoteCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return new ImageNoteParcel[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
    	int end = ParcelHelper.readObjectHeader(parcel);

        while (parcel.dataPosition() < end) {
        	ParcelHelper.skipField(parcel, parcel.readInt());
        }

        ParcelHelper.checkObjectEnd(parcel, end);

        return new ImageNoteParcel();
    }

}
