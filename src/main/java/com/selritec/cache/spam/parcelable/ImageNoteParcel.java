/*
 * Empty parcel object whose writeToParcel emits only an object header that is closed at once.
 * ImageNoteCreator reads it back by skipping fields until that header's end.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageNoteParcel extends BaseParcelable {

	public static final Parcelable.Creator<ImageNoteParcel> CREATOR = new ImageNoteCreator();

	public ImageNoteParcel(){}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		int start = ParcelHelper.beginObjectHeader(out, ParcelHelper.OBJECT_ID);
        ParcelHelper.finishObjectHeader(out, start);
	}

}
