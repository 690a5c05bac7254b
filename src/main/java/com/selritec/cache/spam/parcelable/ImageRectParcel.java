/*
 * Wraps one android.graphics.Rect and writes it as a nested parcelable under field 2 inside its
 * own object header, the number ImageRectCreator reads it from.
 */
package com.selritec.cache.spam.parcelable;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageRectParcel extends BaseParcelable {

	public static final Parcelable.Creator<ImageRectParcel> CREATOR = new ImageRectCreator();
	
	public final Rect rect;
	
	/**
	 * Starts with a new Rect whose edges are all 0, so rect is non-null for this constructor.
	 */
	public ImageRectParcel() {
		this.rect = new Rect();
	}
	
	public ImageRectParcel(Rect rect) {
		super();
		this.rect = rect;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		int start = ParcelHelper.beginObjectHeader(out, ParcelHelper.OBJECT_ID);
		
        ParcelHelper.writeParcelable(out, 2, this.rect, flags);
        
        ParcelHelper.finishObjectHeader(out, start);
	}
	
}
