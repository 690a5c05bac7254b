/*
 * Round-trips the image-analysis parcel types through a Parcel, printing the bytes written and the
 * fields read back. It then runs four files through the extension, MIME and small-image helpers.
 * The parcels nest: a result holds faces, and each face holds tags and a bounds box, so one send
 * exercises the nested writers and readers together. The files are a PNG, a JPEG, a text file and
 * a path that is never created.
 */
package examples;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.selritec.cache.spam.image.SmallImageChecker;
import com.selritec.cache.spam.parcelable.ImageBoundsParcel;
import com.selritec.cache.spam.parcelable.ImageFaceParcel;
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
import java.util.Collections;

import javax.imageio.ImageIO;

/** mvn -q test -Dtest=ImageParcelsExample: image-analysis parcels sent and read back, SmallImageChecker, MimeUtils, FileUtils. */
@RunWith(RobolectricTestRunner.class)
public class ImageParcelsExample {
    /**
     * TemporaryFolder gives a fresh directory for each run and deletes it afterwards, so the files
     * below do not outlast the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes the parcelable as a sender would, and reads it back with its CREATOR. */
    private static <T> T send(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        System.out.print("  " + p.getClass().getSimpleName() + ": " + parcel.dataSize() + " bytes -> ");
        // Rewinding is required: after writing, the position sits at the end of the data, and the
        // CREATOR would start reading there.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void run() throws Exception {
        System.out.println("parcels:");
        ImageBoundsParcel box = new ImageBoundsParcel(1, 2, 30, 40, 0.9f);
        // Some members are null and the tag is built with defaults, so the printed size covers
        // those cases too.
        ImageFaceParcel face = new ImageFaceParcel(new ImageTagParcel[]{new ImageTagParcel()}, box, null, "face", 1.5f, null, true);
        ImageResultParcel result = send(new ImageResultParcel(new ImageFaceParcel[]{face}, box, null, box,
                "label", 0.7f, "caption", 3, true, 640, 480), ImageResultParcel.CREATOR);
        System.out.println("bounds " + result.bounds.left + "," + result.bounds.top + "," + result.bounds.right + ","
                + result.bounds.bottom + " score " + result.bounds.score + ", rows " + result.rows + ", cols " + result.cols);
        ImagePropertiesParcel props = (ImagePropertiesParcel) send(new ImagePropertiesParcel(4000, 3000, 1, 1700000000000L, 90),
                ImagePropertiesParcel.CREATOR);
        System.out.println(props.width + "x" + props.height + " format " + props.format + " modified " + props.lastModified
                + " rotated " + props.degrees);
        System.out.println(send(new ImageRectParcel(new Rect(1, 2, 3, 4)), ImageRectParcel.CREATOR).rect);

        // The two images differ by one pixel in width, 59 by 61 against 60 by 60. Their file names
        // record these sizes.
        File icon = new File(tmp.getRoot(), "icon-59x61.png");
        ImageIO.write(new BufferedImage(59, 61, BufferedImage.TYPE_INT_RGB), "png", icon);
        File photo = new File(tmp.getRoot(), "photo-60x60.jpg");
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        File notes = new File(tmp.getRoot(), "notes.txt");
        Files.write(notes.toPath(), Collections.singletonList("x"));
        // gone.png is never written, so the helpers see an image name with no file behind it.
        for (File file : new File[]{icon, photo, notes, new File(tmp.getRoot(), "gone.png")}) {
            // getExtension is given only the path string, and its result is mapped to a MIME type
            // that isImageMimeType judges. isSmallImage gets the path itself.
            String extension = FileUtils.getExtension(file.getPath());
            String mime = MimeUtils.getMimeType(extension);
            System.out.println(file.getName() + ": extension \"" + extension + "\", mime " + mime + ", image "
                    + MimeUtils.isImageMimeType(mime) + ", small image " + SmallImageChecker.isSmallImage(file.getPath()));
        }
    }
}
