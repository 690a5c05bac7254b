/*
 * Builds the feedback message adapter for two messages, one plain and one with two image paths.
 * For each row it prints which side its bubble sits on, its text and how many of the three image
 * slots are visible. For a row with images it waits for the first image to load into a Bitmap,
 * taps it, and follows the adapter's listener into the image dialog, then taps the dialog's
 * content. The listener links list and dialog: it receives the tapped bitmap and shows the dialog.
 */
package examples;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.security.pro.R;
import com.albeno.security.pro.feedback.FeedbackMessageAdapter;
import com.albeno.security.pro.feedback.ImageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;

import static com.albeno.security.pro.feedback.FeedbackMessageAdapterTest.message;
import static org.robolectric.Shadows.shadowOf;

/** mvn -q test -Dtest=FeedbackExample: the feedback list's bubbles, a tapped image, and the image dialog. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = new File(activity.getFilesDir(), "shot.png");
        // Writes an 8 by 6 PNG to disk, so the listener's printout shows whether the bitmap keeps
        // the file's size.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        final ImageDialog dialog = new ImageDialog(activity);
        FeedbackMessageAdapter adapter = new FeedbackMessageAdapter(activity, Arrays.asList(
                message(0, "It crashes on start"), message(1, "Fixed, see:", png.getPath(), png.getPath())),
                bitmap -> {
                    System.out.println("  listener got a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " bitmap");
                    dialog.show();
                });
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            // The bubble's layout gravity decides its side. Anything other than RIGHT is printed
            // as left.
            int gravity = ((FrameLayout.LayoutParams) row.findViewById(R.id.msg_container_bubble).getLayoutParams()).gravity;
            int shown = 0;
            for (int slot : new int[]{R.id.fb_msg_item_img1_layout, R.id.fb_msg_item_img2_layout, R.id.fb_msg_item_img3_layout}) {
                shown += row.findViewById(slot).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            System.out.println("row " + i + ": bubble " + (gravity == Gravity.RIGHT ? "right" : "left")
                    + ", text \"" + ((TextView) row.findViewById(R.id.fb_msg_item)).getText() + "\", images shown " + shown);
            if (shown > 0) {
                ImageView image = row.findViewById(R.id.fb_msg_item_img1);
                // The image loads off the main thread and ends up as a Bitmap in the view's tag.
                // Up to 200 rounds of idling plus 25 ms, about five seconds, wait for it.
                for (int wait = 0; wait < 200 && !(image.getTag() instanceof Bitmap); wait++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(25);
                }
                System.out.println("tap on the first image:");
                // The click hands the bitmap to the listener above, which prints its size and
                // shows the dialog.
                image.performClick();
                System.out.println("  image dialog showing: " + dialog.isShowing());
                ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
                // Prints whether the dialog is still showing after the tap on its content view.
                System.out.println("  after a tap on it: " + dialog.isShowing());
            }
        }
    }
}
