package examples;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DbgAnimExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("scale " + ValueAnimator.getDurationScale());
        ValueAnimator.setDurationScale(1f);
        android.view.View view = new android.view.View(activity); activity.setContentView(view);
        ValueAnimator a = ValueAnimator.ofInt(0, 100).setDuration(1000);
        //a.setRepeatCount(-1);
        if (false) a.addUpdateListener(v -> System.out.println("  upd t=" + SystemClock.uptimeMillis() + " v=" + v.getAnimatedValue()));
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        a.start();
        for (int i = 0; i < 6; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            System.out.println("t=" + SystemClock.uptimeMillis() + " v=" + a.getAnimatedValue());
        }
    }
}
