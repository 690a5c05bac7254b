/*
 * Empty parcel object used as the element type of the tag array in ImageFaceParcel. It writes only
 * an object header that is opened and closed.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageTagParcel extends BaseParcelable {

	public static final Parcelable.Creator CREATOR = new ImageTagCreator();

	public ImageTagParcel(){}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		int start = ParcelHelper.beginObjectHeader(out, ParcelHelper.OBJECT_ID);
        ParcelHelper.finishObjectHeader(out, start);
	}

}
