/*
 * Exercises custom views from the UI library in a plain Robolectric activity with native graphics,
 * so drawn pixels can be read back. draw() measures, lays out and renders a view into a square
 * ARGB bitmap. Animations are advanced by idling the main looper for a set number of milliseconds
 * or by setting an animator's play time directly, after the duration scale has been reset to 1.
 * The tests cover a pulsing image, a line traced through a grid of circles, an arrow in four
 * directions, a percentage counter with pause and reverse animators, and a font loader's cache.
 */
package com.ui.lib.customview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;

import com.ui.lib.R;
import com.ui.lib.support.FontLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void animate() {
        // The host's window manager reports an animator scale of 0, which ends every animation at once.
        ValueAnimator.setDurationScale(1f);
    }

    /**
     * Advances the main looper's clock by ms, which runs every animation frame due in that time.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * EXACTLY specs force a size-by-size view, so the pixel coordinates used in the tests are
     * fixed.
     */
    private static Bitmap draw(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void alphaViewPulsesTheTopImageUntilStopped() {
        AlphaImageAnimView view = new AlphaImageAnimView(activity);
        view.setImages(R.drawable.ic_launcher, R.drawable.ic_folder);
        ImageView top = view.findViewById(R.id.alpha_view_top);
        view.startPulse();
        // The animator is read by reflection from the alphaAnimator field so its timing can be
        // driven directly.
        ObjectAnimator pulse = ReflectionHelpers.getField(view, "alphaAnimator");
        assertTrue(pulse.isStarted());
        assertEquals(1000, pulse.getDuration());
        // Alpha is sampled mid-cycle and near the end to show it changes across the 1000 ms pulse.
        pulse.setCurrentPlayTime(500);
        assertEquals(1f, top.getAlpha(), 0.01f);
        pulse.setCurrentPlayTime(900);
        assertEquals(0.6f, top.getAlpha(), 0.05f);
        view.stopPulse();
        assertFalse(pulse.isStarted());
        view.startPulse();
        // Starting the pulse again reuses the same animator object instead of creating a new one.
        assertSame(pulse, ReflectionHelpers.getField(view, "alphaAnimator"));
    }

    @Test
    public void lockerViewTracesAZThroughTheCornerCircles() {
        // The attributes set up a 2 by 2 grid with a red line, blue circles and a 1000 ms run.
        AppLockerAnimView view = new AppLockerAnimView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lines, "2").addAttribute(R.attr.column, "2")
                .addAttribute(R.attr.line_color, "#ffff0000").addAttribute(R.attr.circle_color, "#ff0000ff")
                .addAttribute(R.attr.anim_duration, "1000").build());
        final List<String> events = new ArrayList<>();
        view.setAnimCallback(new AppLockerAnimView.AnimCallback() {
            public void onAnimStart() {
                events.add("start");
            }

            public void onAnimEnd() {
                events.add("end");
            }
        });
        Bitmap before = draw(view, 400);
        // Before the animation, a circle sits at the corner (30,30) of the 400 square, and no line
        // yet crosses the top middle.
        assertEquals(Color.BLUE, before.getPixel(30, 30));
        assertEquals(0, before.getPixel(200, 30));

        view.startAnimation();
        // 1100 ms covers the 1000 ms duration, so both callbacks have fired, in start-then-end
        // order.
        idle(1100);
        assertEquals("[start, end]", events.toString());
        Bitmap after = draw(view, 400);
        // The top middle, the centre and the bottom middle lie on a Z through the four corner
        // circles and are red. The left middle is off that path and stays clear.
        assertEquals(Color.RED, after.getPixel(200, 30));
        assertEquals(Color.RED, after.getPixel(200, 200));
        assertEquals(Color.RED, after.getPixel(200, 370));
        assertEquals(0, after.getPixel(30, 200));
        assertEquals(Color.BLUE, after.getPixel(370, 370));
    }

    @Test
    public void arrowPointsWhereItIsTold() {
        ArrowView arrow = new ArrowView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.arrowColor, "#ff00ff00").addAttribute(R.attr.arrowWidth, "6px")
                .addAttribute(R.attr.arrowDir, "left").build());
        // Pointing left puts green at x 27 on the middle row, while the mirrored point at x 73 is
        // empty.
        Bitmap left = draw(arrow, 100);
        assertEquals(Color.GREEN, left.getPixel(27, 50));
        assertEquals(0, left.getPixel(73, 50));

        arrow.setArrowColor(Color.RED);
        // Tips for directions 0 to 3 point up, left, right and down. Each round also checks that
        // the point mirrored through the centre stays blank.
        int[][] tips = {{50, 27}, {27, 50}, {73, 50}, {50, 73}};
        for (int dir = 0; dir < 4; dir++) {
            arrow.setDirection(dir);
            Bitmap bitmap = draw(arrow, 100);
            assertEquals("direction " + dir, Color.RED, bitmap.getPixel(tips[dir][0], tips[dir][1]));
            assertEquals("direction " + dir, 0, bitmap.getPixel(100 - tips[dir][0], 100 - tips[dir][1]));
        }
        // An unknown direction of 9 draws the same as direction 3, pointing down.
        arrow.setDirection(9);
        assertEquals(Color.RED, draw(arrow, 100).getPixel(50, 73));
    }

    @Test
    public void growthTextCountsInPercentAndHoldsWhilePaused() {
        AutoGrowthTextView view = new AutoGrowthTextView(activity);
        // After setMaxDuration(50), maxDuration reads 30000; the 1000 call below is then used for
        // the animator.
        view.setMaxDuration(50);
        assertEquals(30000, view.maxDuration);
        view.setMaxDuration(1000);
        // The animator is built by hand from the view's own fields with GrowthUpdateListener, so
        // the test controls when it starts.
        view.growthAnimator = ValueAnimator.ofInt(view.startValue, view.endValue).setDuration(view.maxDuration);
        view.growthAnimator.addUpdateListener(new GrowthUpdateListener(view));
        view.growthAnimator.start();
        idle(1100);
        assertEquals("100%", view.getText().toString());
        Spanned text = (Spanned) view.getText();
        // The span starts at index 3, so only the % sign in "100%" gets the 42 size.
        AbsoluteSizeSpan span = text.getSpans(0, 4, AbsoluteSizeSpan.class)[0];
        assertEquals(3, text.getSpanStart(span));
        assertEquals(42, span.getSize());

        // With paused set, running the growth animator again does not change the text from 100%.
        view.paused = true;
        view.growthAnimator.start();
        idle(1100);
        assertEquals("100%", view.getText().toString());
        view.reverseAnimator = ValueAnimator.ofInt(100, 40).setDuration(200);
        view.reverseAnimator.addUpdateListener(new PausedUpdateListener(view));
        // The processor's output replaces the number but the % is still added, which is why 40
        // shows as "~40%".
        view.setTextProcessor(() -> "~" + view.currentValue);
        view.reverseAnimator.start();
        idle(300);
        assertEquals("~40%", view.getText().toString());
    }

    @Test
    public void fontLoaderKeepsTheFirstFontItLoads() {
        assertNull(FontLoader.loadTypeface(activity, "fonts/none.ttf"));
        Typeface font = FontLoader.loadTypeface(activity, "Turbo_big_text.ttf");
        assertNotNull(font);
        // Once a font has loaded, even the missing path returns that same typeface, so the loader
        // hands back its first loaded font.
        assertSame(font, FontLoader.loadTypeface(activity, "fonts/none.ttf"));
    }
}
