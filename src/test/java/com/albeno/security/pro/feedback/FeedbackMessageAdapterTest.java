/*
 * Checks that the feedback chat adapter lays out each message from its type, text and image paths,
 * and that a picture reaches the click listener only after it has loaded. Rows come straight from
 * getView, and the test waits for the image load by polling the image view's tag while running the
 * main looper. A second test checks that the picture dialog closes on a tap.
 */
package com.albeno.security.pro.feedback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.security.pro.R;
import com.lib.feedback.model.FeedbackMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMessageAdapterTest {

    /**
     * Builds a message for the adapter; passing no image paths leaves imageUrls null rather than
     * an empty list, which is the text-only case the first row exercises.
     */
    public static FeedbackMessage message(int type, String text, String... images) {
        FeedbackMessage m = new FeedbackMessage();
        m.type = type;
        m.content = text;
        m.imageUrls = images.length == 0 ? null : Arrays.asList(images);
        return m;
    }

    @Test
    public void bubblesSideByTypeAndATappedImageReachesTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = new File(activity.getFilesDir(), "shot.png");
        // Writes a real 8×6 PNG so the adapter has a file to decode; its width of 8 is what later
        // proves the listener received this picture.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        final List<Bitmap> clicked = new ArrayList<>();
        List<FeedbackMessage> messages = Arrays.asList(message(0, "It crashes"),
                message(1, "", png.getPath(), png.getPath()));
        // The listener only collects every bitmap it is handed, so the list's size counts
        // delivered taps.
        FeedbackMessageAdapter adapter = new FeedbackMessageAdapter(activity, messages, clicked::add);

        // No recycled view or parent is passed, so each call inflates a fresh row.
        View mine = adapter.getView(0, null, null);
        View bubble = mine.findViewById(R.id.msg_container_bubble);
        // Type 0 puts the bubble on the right; type 1 below puts it on the left.
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) bubble.getLayoutParams()).gravity);
        assertEquals("It crashes", ((TextView) mine.findViewById(R.id.fb_msg_item)).getText().toString());
        // With no image paths, even the first picture slot stays hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.fb_msg_item_img1_layout).getVisibility());

        View reply = adapter.getView(1, null, null);
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) reply.findViewById(R.id.msg_container_bubble)
                .getLayoutParams()).gravity);
        // An empty text hides the text view rather than showing an empty bubble.
        assertEquals(View.GONE, reply.findViewById(R.id.fb_msg_item).getVisibility());
        // Two paths fill slots one and two, and slot three stays hidden.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.fb_msg_item_img2_layout).getVisibility());
        assertEquals(View.GONE, reply.findViewById(R.id.fb_msg_item_img3_layout).getVisibility());

        ImageView image = reply.findViewById(R.id.fb_msg_item_img1);
        image.performClick();
        // A tap before the picture has loaded delivers nothing, because no bitmap is stored on the
        // view yet.
        assertTrue(clicked.isEmpty());
        // Waits for the loaded bitmap to be stored as the view's tag, for at most 200 rounds of 25
        // ms (about five seconds), running queued main-looper work each round.
        for (int i = 0; i < 200 && !(image.getTag() instanceof Bitmap); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        image.performClick();
        // The same tap now hands the stored bitmap to the listener exactly once.
        assertEquals(1, clicked.size());
        assertEquals(8, clicked.get(0).getWidth());
    }

    @Test
    public void imageDialogShowsAndATapClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageDialog dialog = new ImageDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog());
        // Tapping the picture itself dismisses the dialog.
        dialog.imageView.performClick();
        assertFalse(dialog.isShowing());
    }
}
