/*
 * Checks the image parcel types along with a few image and file helpers. Each value is written
 * with writeToParcel, marshalled to bytes, unmarshalled into a new Parcel and read back through
 * its CREATOR. A nested result must keep its fields and re-marshal to identical bytes. Hand-built
 * parcels made with ParcelHelper headers show that readers skip field ids they don't know and
 * reject a header with another object id. SmallImageChecker, FileUtils and MimeUtils are run
 * against generated PNGs, a text file and a missing file.
 */
package com.selritec.cache.spam;

import android.graphics.Rect;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.image.SmallImageChecker;
import com.selritec.cache.spam.parcelable.ImageBoundsParcel;
import com.selritec.cache.spam.parcelable.ImageFaceParcel;
import com.selritec.cache.spam.parcelable.ImageNoteParcel;
import com.selritec.cache.spam.parcelable.ImagePropertiesParcel;
import com.selritec.cache.spam.parcelable.ImageRectParcel;
import com.selritec.cache.spam.parcelable.ImageResultParcel;
import com.selritec.cache.spam.parcelable.ImageTagParcel;
import com.selritec.cache.spam.util.FileUtils;
import com.selritec.cache.spam.util.MimeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageParcelsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] bytes(Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // marshall() returns the raw parcel bytes, which lets a round trip be compared as byte
        // arrays.
        return parcel.marshall();
    }

    private static Object read(byte[] data, Parcelable.Creator<?> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // After unmarshall the data position must be set back to 0 before reading, or the creator
        // would start past the data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void nestedResultSurvivesARoundTrip() {
        ImageBoundsParcel box = new ImageBoundsParcel(1, 2, 30, 40, 0.9f);
        // The null entry in the tag array and the null arguments check that nulls are written and
        // read back at every nesting level.
        ImageFaceParcel face = new ImageFaceParcel(new ImageTagParcel[]{new ImageTagParcel(), null},
                box, null, "face", 1.5f, null, true);
        ImageResultParcel result = new ImageResultParcel(new ImageFaceParcel[]{face}, box, null, box,
                "label", 0.7f, "caption", 3, true, 640, 480);
        byte[] data = bytes(result);
        ImageResultParcel copy = (ImageResultParcel) read(data, ImageResultParcel.CREATOR);
        assertEquals(30, copy.bounds.right);
        assertEquals(0.9f, copy.bounds.score, 0f);
        assertEquals(640, copy.rows);
        assertEquals(480, copy.cols);
        // Matching the original bytes shows that reading and writing agree field by field,
        // including the nested faces and tags.
        assertArrayEquals(data, bytes(copy));

        // The lastModified value is beyond the int range, which checks that it is written as a
        // 64-bit long.
        ImagePropertiesParcel props = new ImagePropertiesParcel(4000, 3000, 1, 1700000000000L, 90);
        ImagePropertiesParcel propsCopy = (ImagePropertiesParcel) read(bytes(props), ImagePropertiesParcel.CREATOR);
        assertEquals(1700000000000L, propsCopy.lastModified);
        assertEquals(90, propsCopy.degrees);
        assertEquals(new Rect(1, 2, 3, 4), ((ImageRectParcel) read(bytes(new ImageRectParcel(new Rect(1, 2, 3, 4))),
                ImageRectParcel.CREATOR)).rect);
        assertTrue(read(bytes(new ImageNoteParcel()), ImageNoteParcel.CREATOR) instanceof ImageNoteParcel);
    }

    @Test
    public void readersSkipUnknownFieldsAndRejectForeignData() {
        Parcel parcel = Parcel.obtain();
        // Only field 40, which the reader does not know, and field 11 = 7 are written. The reader
        // must skip 40, set rows to 7 and leave bounds null.
        int start = ParcelHelper.beginObjectHeader(parcel, ParcelHelper.OBJECT_ID);
        ParcelHelper.writeString(parcel, 40, "a later field");
        ParcelHelper.writeInt(parcel, 11, 7);
        // finishObjectHeader needs the start position that beginObjectHeader returned.
        ParcelHelper.finishObjectHeader(parcel, start);
        byte[] data = parcel.marshall();
        ImageResultParcel result = (ImageResultParcel) read(data, ImageResultParcel.CREATOR);
        assertEquals(7, result.rows);
        assertNull(result.bounds);

        Parcel foreign = Parcel.obtain();
        // This is an empty object whose header carries id 7 instead of OBJECT_ID.
        ParcelHelper.finishObjectHeader(foreign, ParcelHelper.beginObjectHeader(foreign, 7));
        // The parcel is rewound so the reader starts at the header.
        foreign.setDataPosition(0);
        try {
            ImageBoundsParcel.CREATOR.createFromParcel(foreign);
            throw new AssertionError("foreign data read");
        } catch (BadParcelableException expected) {
        }
    }

    @Test
    public void smallImagesAreTinyPicturesOnly() throws Exception {
        File small = new File(tmp.getRoot(), "icon.png");
        // The two images bracket the limit: 59 by 61 counts as small and 60 by 60 does not.
        ImageIO.write(new BufferedImage(59, 61, BufferedImage.TYPE_INT_RGB), "png", small);
        File big = new File(tmp.getRoot(), "photo.png");
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", big);
        File text = new File(tmp.getRoot(), "notes.txt");
        Files.write(text.toPath(), Arrays.asList("x"));
        assertTrue(SmallImageChecker.isSmallImage(small.getPath()));
        assertFalse(SmallImageChecker.isSmallImage(big.getPath()));
        // A text file and a path that does not exist both give false rather than an exception.
        assertFalse(SmallImageChecker.isSmallImage(text.getPath()));
        assertFalse(SmallImageChecker.isSmallImage(new File(tmp.getRoot(), "gone.png").getPath()));

        // Only the last dot in the file name counts, and dots in folder names are ignored; a name
        // with no dot gives an empty extension.
        assertEquals("gz", FileUtils.getExtension("/a/b.c/x.tar.gz"));
        assertEquals("", FileUtils.getExtension("/a/b.c/README"));
        assertEquals("image/png", MimeUtils.getMimeType("png"));
        assertTrue(MimeUtils.isImageMimeType("image/jpeg"));
        assertFalse(MimeUtils.isImageMimeType(MimeUtils.getMimeType("txt")));
    }
}
