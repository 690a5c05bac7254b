/*
 * Holds the values read by ImageFaceCreator and writes them back as one object with a header. The
 * tag array goes first, then the two bounds, title, ratio, description and flag under field
 * numbers 3 to 8, and finally the header is closed.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageFaceParcel extends BaseParcelable {

	public static final Parcelable.Creator<ImageFaceParcel> CREATOR = new ImageFaceCreator();

	/**
	 * Set only by the constructor, which stores the references as given, so a null argument stays
	 * null here.
	 */
	private final ImageTagParcel[] tags;
	private final ImageBoundsParcel bounds;
	private final ImageBoundsParcel extraBounds;
	private final String title;
	private final float ratio;
	private final String description;
	private final boolean flagged;

	public ImageFaceParcel(ImageTagParcel[] tags,
			ImageBoundsParcel bounds, ImageBoundsParcel extraBounds, String title, float ratio,
			String description, boolean flagged) {
		this.tags = tags;
		this.bounds = bounds;
		this.extraBounds = extraBounds;
		this.title = title;
		this.ratio = ratio;
		this.description = description;
		this.flagged = flagged;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		int start = ParcelHelper.beginObjectHeader(out, ParcelHelper.OBJECT_ID);

        ParcelHelper.writeTypedArray(out, this.tags, flags);
        // Numbers 3 to 8 must match the cases in ImageFaceCreator, so that each value is read back
        // into the same field.
        ParcelHelper.writeParcelable(out, 3, this.bounds, flags);
        ParcelHelper.writeParcelable(out, 4, this.extraBounds, flags);
        ParcelHelper.writeString(out, 5, this.title);
        ParcelHelper.writeFloat(out, 6, this.ratio);
        ParcelHelper.writeString(out, 7, this.description);
        ParcelHelper.writeBoolean(out, 8, this.flagged);

        ParcelHelper.finishObjectHeader(out, start);
	}

}
