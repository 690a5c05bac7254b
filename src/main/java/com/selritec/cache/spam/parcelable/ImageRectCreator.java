/*
 * Rebuilds an ImageRectParcel. The framework Rect is read as a nested parcelable under field 2
 * through Rect.CREATOR, and any other fields up to the header's end are skipped.
 */
package com.selritec.cache.spam.parcelable;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageRectCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return new ImageRectParcel[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
    	int end = ParcelHelper.readObjectHeader(parcel);
    	// If field 2 is absent, rect stays null and the result is built with null. This differs
    	// from the empty ImageRectParcel constructor, which makes an empty Rect.
    	Rect rect = null;

        while (parcel.dataPosition() < end) {
            int valueToSwitch = parcel.readInt();
            switch ((char) valueToSwitch) {
            case 2:
            	rect = (Rect) ParcelHelper.readParcelable(parcel, valueToSwitch, Rect.CREATOR);
                break;
            default:
            	ParcelHelper.skipField(parcel, valueToSwitch);
                break;
            }
        }

        ParcelHelper.checkObjectEnd(parcel, end);

        return new ImageRectParcel(rect);
    }
	
}
