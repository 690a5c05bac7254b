/*
 * Rebuilds an ImagePropertiesParcel by reading tagged fields up to the end given by the object
 * header. width, height, format and degrees are ints, lastModified is a raw long, and any absent
 * field stays 0.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImagePropertiesCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return new ImagePropertiesParcel[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
    	int end = ParcelHelper.readObjectHeader(parcel);
        
        int width = 0;
        int height = 0;
        int format = 0;
        long lastModified = 0;
        int degrees = 0;

        while (parcel.dataPosition() < end) {
            int valueToSwitch = parcel.readInt();
            switch ((char) valueToSwitch) {
            case 2:
                width = ParcelHelper.readInt(parcel, valueToSwitch);
                break;
            case 3:
            	height = ParcelHelper.readInt(parcel, valueToSwitch);
                break;
            case 4:
            	format = ParcelHelper.readInt(parcel, valueToSwitch);
                break;
            case 5:
            	// No helper reads the long here. Instead, the field size in the header is checked
            	// against 8 bytes before the raw long is read, which matches the size-8 header
            	// written in ImagePropertiesParcel.
            	ParcelHelper.checkFieldSize(parcel, valueToSwitch, 8);
            	lastModified = parcel.readLong();
                break;
            case 6:
            	degrees = ParcelHelper.readInt(parcel, valueToSwitch);
            	break;
            default:
            	ParcelHelper.skipField(parcel, valueToSwitch);
                break;
            }
        }

        ParcelHelper.checkObjectEnd(parcel, end);

        return new ImagePropertiesParcel(width, height, format, lastModified, degrees);
    }
	
}
