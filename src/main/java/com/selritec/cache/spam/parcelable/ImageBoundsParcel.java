/*
 * Immutable box of four int edges and a float score that writes itself as one object. A header is
 * opened, each value is written under field number 2 to 6, and the header is then closed using the
 * start position.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageBoundsParcel extends BaseParcelable {

	public static final Parcelable.Creator<ImageBoundsParcel> CREATOR = new ImageBoundsCreator();

	public final int left;
	public final int top;
	public final int right;
	public final int bottom;
	public final float score;

	public ImageBoundsParcel(int left, int top, int right, int bottom, float score) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.score = score;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// These field numbers must stay equal to the cases in ImageBoundsCreator. Otherwise values
		// are read into the wrong field or skipped.
		int start = ParcelHelper.beginObjectHeader(out, ParcelHelper.OBJECT_ID);

        ParcelHelper.writeInt(out, 2, this.left);
        ParcelHelper.writeInt(out, 3, this.top);
        ParcelHelper.writeInt(out, 4, this.right);
        ParcelHelper.writeInt(out, 5, this.bottom);
        ParcelHelper.writeFloat(out, 6, this.score);

        ParcelHelper.finishObjectHeader(out, start);
	}

}
