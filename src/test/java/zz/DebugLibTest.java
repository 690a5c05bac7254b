package zz;

import android.app.Activity;
import android.provider.Settings;
import android.widget.ImageView;

import com.albeno.global.utils.PermissionPoller;
import com.ui.lib.customview.AlphaImageAnimView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DebugLibTest {
    @Test
    public void debug() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
        System.out.println("main canDraw=" + Settings.canDrawOverlays(activity));
        new PermissionPoller(activity, new PermissionPoller.Callback() {
            public boolean isGranted() {
                try {
                    boolean b = Settings.canDrawOverlays(activity);
                    System.out.println("bg canDraw=" + b);
                    return b;
                } catch (Throwable t) {
                    t.printStackTrace(System.out);
                    return false;
                }
            }
            public void onGranted() {
                System.out.println("granted");
            }
        }).start();
        Thread.sleep(1500);
        AlphaImageAnimView view = new AlphaImageAnimView(activity);
        ImageView top = view.findViewById(com.ui.lib.R.id.alpha_view_top);
        view.startPulse();
        android.animation.ObjectAnimator a = android.animation.ObjectAnimator.ofFloat(top, "alpha", 0.6f, 1f, 0.6f);
        a.setDuration(1000);
        a.start();
        android.animation.ObjectAnimator b = android.animation.ObjectAnimator.ofFloat(top, "alpha", 0.6f, 1f, 0.6f);
        b.setDuration(1000);
        b.setRepeatCount(-1);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            System.out.println("alpha " + top.getAlpha() + " " + a.isRunning() + " " + a.getAnimatedFraction() + " " + a.getAnimatedValue());
        }
        b.start();
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            System.out.println("alphaB " + top.getAlpha() + " " + b.isRunning() + " " + b.getAnimatedFraction() + " " + b.getAnimatedValue());
        }
        ShadowSettings.setCanDrawOverlays(false);
        final java.util.concurrent.CountDownLatch l = new java.util.concurrent.CountDownLatch(1);
        com.ui.lib.support.OverlayPermissionHelper h = new com.ui.lib.support.OverlayPermissionHelper(() -> { System.out.println("changed"); l.countDown(); });
        long t0 = System.currentTimeMillis();
        h.checkAndRequest(activity);
        System.out.println("checkAndRequest took " + (System.currentTimeMillis() - t0));
        Thread.sleep(1000);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().contains("Poller")) {
                System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState());
                for (StackTraceElement el : e.getValue()) System.out.println("   st " + el);
            }
        }
        ShadowSettings.setCanDrawOverlays(true);
        System.out.println("await " + l.await(3, TimeUnit.SECONDS));
    }
}
