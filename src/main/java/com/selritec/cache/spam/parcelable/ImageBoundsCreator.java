/*
 * Rebuilds an ImageBoundsParcel from a parcel. It reads the object header to learn where the
 * object ends, then reads tagged fields until that position. Any field that is absent keeps its
 * default of zero.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageBoundsCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return new ImageBoundsParcel[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
    	int end = ParcelHelper.readObjectHeader(parcel);
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        float score = 0;

        while (parcel.dataPosition() < end) {
            int valueToSwitch = parcel.readInt();
            // The char cast keeps the low 16 bits of the header, which carry the field number
            // matched against ids 2 to 6 from ImageBoundsParcel. The full header is still passed
            // to each reader.
            switch ((char) valueToSwitch) {
            case 2:
                left = ParcelHelper.readInt(parcel, valueToSwitch);
                break;
            case 3:
            	top = ParcelHelper.readInt(parcel, valueToSwitch);
                break;
            case 4:
            	right = ParcelHelper.readInt(parcel, valueToSwitch);
                break;
            case 5:
            	bottom = ParcelHelper.readInt(parcel, valueToSwitch);
                break;
            case 6:
            	score = ParcelHelper.readFloat(parcel, valueToSwitch);
            	break;
            default:
            	// Unknown field numbers are skipped, so a parcel with extra fields still parses.
            	ParcelHelper.skipField(parcel, valueToSwitch);
                break;
            }
        }

        ParcelHelper.checkObjectEnd(parcel, end);

        return new ImageBoundsParcel(left, top, right, bottom, score);
    }
	
}
