/*
 * Rebuilds an ImageFaceParcel by reading tagged fields until the end position taken from the
 * object header. Nested bounds are parsed by ImageBoundsParcel.CREATOR and tags by
 * ImageTagParcel.CREATOR, so each nested object is handled by its own creator.
 */
package com.selritec.cache.spam.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.ParcelHelper;

public final class ImageFaceCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return new ImageFaceParcel[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
    	int end = ParcelHelper.readObjectHeader(parcel);

        // Fields missing from the parcel stay null, 0 or false, and those values go into the
        // constructor unchanged.
        ImageTagParcel[] tags = null;
        ImageBoundsParcel bounds = null;
        ImageBoundsParcel extraBounds = null;
        String title = null;
        float ratio = 0;
        String description = null;
        boolean flagged = false;

        while (parcel.dataPosition() < end) {
            int valueToSwitch = parcel.readInt();
            switch ((char) valueToSwitch) {
            case 2:
                // Field 2 holds an array of tag objects, each parsed by ImageTagCreator, which
                // keeps none of their contents.
                tags = (ImageTagParcel[]) ParcelHelper.readTypedArray(parcel, valueToSwitch, ImageTagParcel.CREATOR);
                break;
            case 3:
                // Fields 3 and 4 both hold ImageBoundsParcel objects, and only the field number
                // tells them apart.
                bounds = (ImageBoundsParcel) ParcelHelper.readParcelable(parcel, valueToSwitch, ImageBoundsParcel.CREATOR);
                break;
            case 4:
            	extraBounds = (ImageBoundsParcel) ParcelHelper.readParcelable(parcel, valueToSwitch, ImageBoundsParcel.CREATOR);
                break;
            case 5:
            	title = ParcelHelper.readString(parcel, valueToSwitch);
                break;
            case 6:
            	ratio = ParcelHelper.readFloat(parcel, valueToSwitch);
            	break;
            case 7:
            	description = ParcelHelper.readString(parcel, valueToSwitch);
            	break;
            case 8:
                flagged = ParcelHelper.readBoolean(parcel, valueToSwitch);
                break;
            default:
            	ParcelHelper.skipField(parcel, valueToSwitch);
                break;
            }
        }

        ParcelHelper.checkObjectEnd(parcel, end);

        return new ImageFaceParcel(tags, bounds, extraBounds, title, ratio, description,
				flagged);
    }
    
}
