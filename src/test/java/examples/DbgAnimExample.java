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
        android.view.View view = new android.view.View(activity);
        android.animation.ObjectAnimator a = android.animation.ObjectAnimator.ofFloat(view, "alpha", 0.6f, 1f, 0.6f).setDuration(1000);
        a.setRepeatCount(-1);
        if (false) a.addUpdateListener(v -> System.out.println("  upd t=" + SystemClock.uptimeMillis() + " v=" + v.getAnimatedValue()));
        a.start();
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            System.out.println("t=" + SystemClock.uptimeMillis() + " v=" + view.getAlpha());
        }
    }
}
