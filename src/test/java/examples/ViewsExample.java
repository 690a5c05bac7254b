/*
 * Builds each com.ui.lib custom view in a bare activity and prints what it does. The output covers
 * sampled alpha values, pixel colours read from a 100x100 bitmap, and text over time. The test
 * drives the animations with its own clock: the duration scale is 1, frames are paused, and idle()
 * moves the main looper on in 10 ms steps. Readings taken between idle calls therefore fall at
 * known times. Native graphics mode makes draw() put real pixels into the bitmap. The last lines
 * call FontLoader with a missing path, a bare file name, and the missing path again.
 */
package examples;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ui.lib.R;
import com.ui.lib.customview.AlphaImageAnimView;
import com.ui.lib.customview.AppLockerAnimView;
import com.ui.lib.customview.ArrowView;
import com.ui.lib.customview.AutoGrowthTextView;
import com.ui.lib.customview.GrowthUpdateListener;
import com.ui.lib.support.FontLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** mvn -q test -Dtest=ViewsExample: the custom views of com.ui.lib at work, and FontLoader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsExample {
    /** Moves the host's clock on frame by frame. */
    private static void idle(long ms) {
        // The clock moves only in whole 10 ms steps. So 250 gives 25 steps, 1100 gives 110, and 5
        // would still give one full step of 10 ms.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Draws the view at 100x100 px and reads the colours at the given points. */
    private static String pixels(View view, int... xy) {
        // The view is measured and laid out at exactly 100x100 before drawing, so every sampled
        // point falls inside it. ARGB_8888 keeps alpha, which prints as the first two hex digits.
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        StringBuilder text = new StringBuilder();
        // xy holds x,y pairs. An odd count makes xy[i + 1] read past the end and throw.
        for (int i = 0; i < xy.length; i += 2) {
            // %08x prints the int as eight hex digits with leading zeros, so opaque red reads
            // #ffff0000.
            text.append(String.format(" (%d,%d)=#%08x", xy[i], xy[i + 1], bitmap.getPixel(xy[i], xy[i + 1])));
        }
        return text.toString();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Animations run at their own pace as idle() moves the clock on; the host would otherwise end them at once.
        ValueAnimator.setDurationScale(1f);
        ShadowChoreographer.setPaused(true);
        AlphaImageAnimView pulse = new AlphaImageAnimView(activity);
        pulse.setImages(R.drawable.ic_launcher, R.drawable.ic_folder);
        pulse.startPulse();
        StringBuilder alphas = new StringBuilder("AlphaImageAnimView top image alpha every 250 ms:");
        // This gives five readings, at 250, 500, 750, 1000 and 1250 ms after startPulse.
        for (int i = 0; i < 5; i++) {
            idle(250);
            alphas.append(String.format(" %.2f", pulse.findViewById(R.id.alpha_view_top).getAlpha()));
        }
        pulse.stopPulse();
        System.out.println(alphas);
        // Sets up a 2 by 2 grid on a 100 px square panel. The circles have an 8 px radius, lines
        // are red, circles are blue, and the animation runs 1000 ms.
        AppLockerAnimView locker = new AppLockerAnimView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lines, "2").addAttribute(R.attr.column, "2").addAttribute(R.attr.panel_width, "100px")
                .addAttribute(R.attr.panel_height, "100px").addAttribute(R.attr.circle_radius, "8px")
                .addAttribute(R.attr.line_color, "#ffff0000").addAttribute(R.attr.circle_color, "#ff0000ff")
                .addAttribute(R.attr.anim_duration, "1000").build());
        locker.setAnimCallback(new AppLockerAnimView.AnimCallback() {
            public void onAnimStart() {
                System.out.println("AppLockerAnimView onAnimStart");
            }

            public void onAnimEnd() {
                System.out.println("AppLockerAnimView onAnimEnd");
            }
        });
        System.out.println("AppLockerAnimView before: corner, top edge, middle:" + pixels(locker, 8, 8, 50, 8, 50, 50));
        locker.startAnimation();
        // 1100 ms runs 100 ms past the 1000 ms anim_duration, which leaves room for the last frame
        // and onAnimEnd before the second read.
        idle(1100);
        System.out.println("AppLockerAnimView after:  corner, top edge, middle:" + pixels(locker, 8, 8, 50, 8, 50, 50));
        ArrowView arrow = new ArrowView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.arrowColor, "#ff00ff00").addAttribute(R.attr.arrowWidth, "6px").build());
        // The tip and opposite points sit 23 px either side of the centre, at 73 and 27. Each
        // later line reads the tip first.
        System.out.println("ArrowView from XML (green, down): tip and opposite" + pixels(arrow, 50, 73, 50, 27));
        arrow.setArrowColor(0xffff0000);
        // pixels() redraws the whole view each time, so both the colour set above and the new
        // direction show on this read.
        arrow.setDirection(0);
        System.out.println("ArrowView setDirection(0), red:    tip and opposite" + pixels(arrow, 50, 27, 50, 73));
        arrow.setDirection(2);
        System.out.println("ArrowView setDirection(2):         tip and opposite" + pixels(arrow, 73, 50, 27, 50));
        AutoGrowthTextView growth = new AutoGrowthTextView(activity);
        growth.setMaxDuration(2000);
        // The animator is built by hand from the view's own startValue, endValue and maxDuration
        // fields, so setMaxDuration must come first. ValueAnimator's default interpolator speeds
        // up and then slows down, so the numbers do not grow evenly.
        growth.growthAnimator = ValueAnimator.ofInt(growth.startValue, growth.endValue).setDuration(growth.maxDuration);
        growth.growthAnimator.addUpdateListener(new GrowthUpdateListener(growth));
        growth.growthAnimator.start();
        System.out.print("AutoGrowthTextView every 250 ms:");
        // This gives three readings, at 250, 500 and 750 ms of the 2000 ms run.
        for (int i = 0; i < 3; i++) {
            idle(250);
            System.out.print(" " + growth.getText());
        }
        // Only the field changes here; this line does not pause the animator itself. The next
        // reading shows whether the text held while 500 ms passed.
        growth.paused = true;
        idle(500);
        System.out.print("; paused, 500 ms later: " + growth.getText());
        growth.paused = false;
        idle(250);
        System.out.println("; unpaused: " + growth.getText());
        System.out.println("FontLoader fonts/none.ttf: " + FontLoader.loadTypeface(activity, "fonts/none.ttf"));
        System.out.println("FontLoader Turbo_big_text.ttf: " + FontLoader.loadTypeface(activity, "Turbo_big_text.ttf"));
        // Uses the same path as the first call, so this output can be compared with the first
        // line.
        System.out.println("FontLoader fonts/none.ttf again, the cached font: " + FontLoader.loadTypeface(activity, "fonts/none.ttf"));
    }
}
