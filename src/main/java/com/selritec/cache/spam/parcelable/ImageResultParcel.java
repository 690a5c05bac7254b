/*
 * Holds the values read by ImageResultCreator and writes them under the same numbers, all inside
 * one object header that is closed at the end. In order, these are the region array, three bounds,
 * a string, a float, a string, an int, a boolean, and the rows and cols ints.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageResultParcel extends BaseParcelable {

	public static final Parcelable.Creator<ImageResultParcel> CREATOR = new ImageResultCreator();

	private final ImageFaceParcel[] regions;
	/**
	 * Only bounds, rows and cols are public. The other fields are private with no getters here, so
	 * they are only carried through the parcel.
	 */
	public final ImageBoundsParcel bounds;
	private final ImageBoundsParcel leftBounds;
	private final ImageBoundsParcel rightBounds;
	private final String label;
	private final float confidence;
	private final String caption;
	private final int count;
	private final boolean verified;
	public final int rows;
	public final int cols;

	public ImageResultParcel( ImageFaceParcel[] regions,
			ImageBoundsParcel bounds, ImageBoundsParcel leftBounds,
			ImageBoundsParcel rightBounds, String label, float confidence, String caption,
			int count, boolean verified, int rows, int cols) {
		this.regions = regions;
		this.bounds = bounds;
		this.leftBounds = leftBounds;
		this.rightBounds = rightBounds;
		this.label = label;
		this.confidence = confidence;
		this.caption = caption;
		this.count = count;
		this.verified = verified;
		this.rows = rows;
		this.cols = cols;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		int start = ParcelHelper.beginObjectHeader(out, ParcelHelper.OBJECT_ID);

        ParcelHelper.writeTypedArray(out, this.regions, flags);
        // Each number from 3 to 12 must equal the matching case in ImageResultCreator. Reordering
        // these calls changes only the byte order, since the reader matches fields by number, not
        // position.
        ParcelHelper.writeParcelable(out, 3, this.bounds, flags);
        ParcelHelper.writeParcelable(out, 4, this.leftBounds, flags);
        ParcelHelper.writeParcelable(out, 5, this.rightBounds, flags);
        ParcelHelper.writeString(out, 6, this.label);
        ParcelHelper.writeFloat(out, 7, this.confidence);
        ParcelHelper.writeString(out, 8, this.caption);
        ParcelHelper.writeInt(out, 9, this.count);
        ParcelHelper.writeBoolean(out, 10, this.verified);
        ParcelHelper.writeInt(out, 11, this.rows);
        ParcelHelper.writeInt(out, 12, this.cols);

        ParcelHelper.finishObjectHeader(out, start);
	}

}
