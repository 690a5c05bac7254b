/*
 * Rebuilds an ImageResultParcel, the largest object here. It reads an array of ImageFaceParcel,
 * three ImageBoundsParcel values and several scalar fields, numbered 2 to 12, until the end from
 * the object header. Because nested objects are parsed by their own creators, one call here can
 * run ImageFaceCreator, ImageTagCreator and ImageBoundsCreator in turn.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageResultCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return new ImageResultParcel[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
    	int end = ParcelHelper.readObjectHeader(parcel);

        // Absent fields keep these defaults: null for objects and strings, 0 for numbers, and
        // false for the flag.
        ImageFaceParcel[] regions = null;
        ImageBoundsParcel bounds = null;
        ImageBoundsParcel leftBounds = null;
        ImageBoundsParcel rightBounds = null;
        String label = null;
        float confidence = 0;
        String caption = null;
        int count = 0;
        boolean verified = false;
        int rows = 0;
        int cols = 0;

        while (parcel.dataPosition() < end) {
            int valueToSwitch = parcel.readInt();
            // The char cast keeps the low 16 bits of the header, which is ample room for field
            // numbers up to 12.
            switch ((char) valueToSwitch) {
            case 2:
                regions = (ImageFaceParcel[]) ParcelHelper.readTypedArray(parcel, valueToSwitch, ImageFaceParcel.CREATOR);
                break;
            case 3:
                // Fields 3, 4 and 5 all use ImageBoundsParcel.CREATOR, so swapping their numbers
                // would quietly swap bounds, leftBounds and rightBounds.
                bounds = (ImageBoundsParcel) ParcelHelper.readParcelable(parcel, valueToSwitch, ImageBoundsParcel.CREATOR);
                break;
            case 4:
            	leftBounds = (ImageBoundsParcel) ParcelHelper.readParcelable(parcel, valueToSwitch, ImageBoundsParcel.CREATOR);
                break;
            case 5:
            	rightBounds = (ImageBoundsParcel) ParcelHelper.readParcelable(parcel, valueToSwitch, ImageBoundsParcel.CREATOR);
                break;
            case 6:
            	label = ParcelHelper.readString(parcel, valueToSwitch);
                break;
            case 7:
            	confidence = ParcelHelper.readFloat(parcel, valueToSwitch);
            	break;
            case 8:
            	caption = ParcelHelper.readString(parcel, valueToSwitch);
            	break;
            case 9:
            	count = ParcelHelper.readInt(parcel, valueToSwitch);
            	break;
            case 10:
                verified = ParcelHelper.readBoolean(parcel, valueToSwitch);
                break;
            case 11:
            	rows = ParcelHelper.readInt(parcel, valueToSwitch);
            	break;
            case 12:
            	cols = ParcelHelper.readInt(parcel, valueToSwitch);
            	break;
            default:
            	ParcelHelper.skipField(parcel, valueToSwitch);
                break;
            }
        }

        ParcelHelper.checkObjectEnd(parcel, end);

        return new ImageResultParcel(regions, bounds, leftBounds, rightBounds, label, confidence, caption, count, verified, rows, cols);
    }
}
