/*
 * Holds five numeric values (width, height, format, lastModified and degrees) and writes them as
 * one object under field numbers 2 to 6, which ImagePropertiesCreator reads back.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImagePropertiesParcel extends BaseParcelable {

	public static final Parcelable.Creator CREATOR = new ImagePropertiesCreator();
	
	/**
	 * These fields are public and not final, so callers can change them after construction. For
	 * example, they can fill in an instance made by the empty constructor, which leaves all of
	 * them at 0.
	 */
	public int width;
	public int height;
	public int format;
	public long lastModified;
	public int degrees;
	
	public ImagePropertiesParcel() {}
	
	public ImagePropertiesParcel(int width, int height, int format, long lastModified,
			int degrees) {
		super();
		this.width = width;
		this.height = height;
		this.format = format;
		this.lastModified = lastModified;
		this.degrees = degrees;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		int start = ParcelHelper.beginObjectHeader(out, ParcelHelper.OBJECT_ID);
		
        ParcelHelper.writeInt(out, 2, this.width);
        ParcelHelper.writeInt(out, 3, this.height);
        ParcelHelper.writeInt(out, 4, this.format);
        // long field: header with a fixed size of 8 bytes, then the raw value
        ParcelHelper.writeFieldHeader(out, 5, 8);
        out.writeLong(this.lastModified);
        ParcelHelper.writeInt(out, 6, this.degrees);
        
        ParcelHelper.finishObjectHeader(out, start);
	}

}
