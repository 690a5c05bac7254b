/*
 * Reads and writes the field layout described in the class comment on an Android Parcel. The
 * readers take the header int the caller already read, then step to the end of the field by its
 * declared size. The writers of variable-size fields write the long header form with a zero size,
 * write the body, and then seek back to fill in the size. To read an object, call
 * readObjectHeader, read fields until the returned end, then call checkObjectEnd. To write one,
 * pair beginObjectHeader with finishObjectHeader.
 */
package com.selritec.cache.spam;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The safe-parcel layout of the image-analysis parcels. Each field starts with a header int:
 * (size << 16) | id, or 0xFFFF0000 | id followed by the size as an int for sizes of 0xFFFF and
 * more. An object is field 20293 (0x4F45) holding its fields.
 */
public final class ParcelHelper {
    public static final int OBJECT_ID = 20293;

    private ParcelHelper() {
    }

    /**
     * In the short form the top 16 bits are the size. In the long form they are all ones, and the
     * size is the next int, which this reads, so the parcel advances. Example: header 0x00040002
     * gives size 4 for field 2.
     */
    private static int readSize(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            // The mask drops the sign bits that >> copies in when the top bit is set.
            return (header >> 16) & 0xFFFF;
        }
        return parcel.readInt();
    }

    /** Reads the object header and returns the position where the object ends. */
    public static int readObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        // Taken after the size is read, so it points at the first body byte in either header form.
        int start = parcel.dataPosition();
        // Only the low 16 bits are the id. The check comes after the size read, so a long header
        // has already used up its size int.
        if ((header & 0xFFFF) != OBJECT_ID) {
            throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // end < start catches a negative size or an int overflow; the upper bound keeps the object
        // inside the parcel's data.
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static void checkObjectEnd(Parcel parcel, int end) {
        // Any difference throws, so reading too little fails just like reading too much.
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // Jumps over the body unread, which is how a caller passes over field ids it doesn't know.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void checkFieldSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            throw new BadParcelableException("Expected size " + expected + " got " + size);
        }
    }

    public static int readInt(Parcel parcel, int header) {
        // Fixed-size fields must declare exactly 4 bytes, or a BadParcelableException is thrown
        // before anything is read.
        checkFieldSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static float readFloat(Parcel parcel, int header) {
        checkFieldSize(parcel, header, 4);
        return parcel.readFloat();
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        checkFieldSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // A zero-size field reads as null, which the reader can't tell apart from a string written
        // as null.
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        // Moves to the declared end after reading, so any extra bytes in the body are skipped.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static Object readParcelable(Parcel parcel, int header, Parcelable.Creator<?> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Object value = creator.createFromParcel(parcel);
        // Moves to the declared end whatever the creator consumed, so a short read can't misalign
        // the next field.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static Object[] readTypedArray(Parcel parcel, int header, Parcelable.Creator<?> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        // The body is a count, then one int per element. The writer stores each element's byte
        // size in that int, so any nonzero value means an element follows, and zero leaves the
        // slot null.
        int count = parcel.readInt();
        Object[] items = creator.newArray(count);
        for (int i = 0; i < count; i++) {
            if (parcel.readInt() != 0) {
                items[i] = creator.createFromParcel(parcel);
            }
        }
        // Moves to the declared end whatever the elements consumed.
        parcel.setDataPosition(start + size);
        return items;
    }

    /** Writes an object header and returns the position its size is counted from. */
    public static int beginObjectHeader(Parcel parcel, int id) {
        // Object headers use the same layout as any variable-size field, with the object id as its
        // id.
        return beginField(parcel, id);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finishField(parcel, start);
    }

    public static void writeFieldHeader(Parcel parcel, int id, int size) {
        // Sizes below 0xFFFF fit in the top 16 bits. 0xFFFF would read back as the long-form
        // marker, so it and larger sizes use the long form. Example: size 4 for id 3 gives
        // 0x00040003. The id must fit in 16 bits, or it spills into the size bits.
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    private static int beginField(Parcel parcel, int id) {
        // Always the long form with a 0 placeholder, since the body size is not yet known. The
        // returned body start is what finishField needs.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder size int just before the body. It is overwritten with the
        // body length, and the position is restored to the end so writing continues after the
        // field.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        // Declares 4 bytes so that readInt's size check passes.
        writeFieldHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeFloat(Parcel parcel, int id, float value) {
        writeFieldHeader(parcel, id, 4);
        parcel.writeFloat(value);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeFieldHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    /** A null string is left out. */
    public static void writeString(Parcel parcel, int id, String value) {
        // A null string writes no field at all, so the reader sees the field missing instead of a
        // size-0 field.
        if (value == null) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishField(parcel, start);
    }

    /** A null parcelable is left out. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginField(parcel, id);
        value.writeToParcel(parcel, flags);
        finishField(parcel, start);
    }

    /** Writes the array as field 2; a null array is left out. */
    public static void writeTypedArray(Parcel parcel, Parcelable[] items, int flags) {
        if (items == null) {
            return;
        }
        // The id is always 2; the caller cannot choose it.
        int start = beginField(parcel, 2);
        parcel.writeInt(items.length);
        for (Parcelable item : items) {
            if (item == null) {
                parcel.writeInt(0);
            } else {
                // The 1 written next is a placeholder, overwritten with the element's byte size
                // once the element has been written.
                int sizePos = parcel.dataPosition();
                parcel.writeInt(1);
                int itemStart = parcel.dataPosition();
                item.writeToParcel(parcel, flags);
                int itemEnd = parcel.dataPosition();
                parcel.setDataPosition(sizePos);
                parcel.writeInt(itemEnd - itemStart);
                parcel.setDataPosition(itemEnd);
            }
        }
        finishField(parcel, start);
    }
}
