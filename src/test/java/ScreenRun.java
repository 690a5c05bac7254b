import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts a screen the way the device would and shows what a person sees.
 * mvn -q test -Dtest=ScreenRun -Dscreen=<activity class> [-Dextras=k=v,...] [-Dfiles=<folder>]
 *     [-Dgrant=<permissions>] [-Dsteps=click:<id name or text>,back,allow,deny,follow,wait:<ms>,...]
 * Extras: true/false are booleans, 12 an int, 12L a long, anything else a string.
 * Steps: allow/deny answer the system permission dialog; follow starts the last started activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRun {

    private int shot;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String p : list("grant")) {
            shadowOf(app).grantPermissions(p.contains(".") ? p : "android.permission." + p);
        }
        String files = System.getProperty("files", "");
        if (!files.isEmpty()) {
            copy(new File(files).toPath(), Environment.getExternalStorageDirectory().toPath());
        }
        Intent intent = new Intent(app, Class.forName(System.getProperty("screen")));
        for (String extra : list("extras")) {
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.matches("-?\\d+L")) {
                intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
            } else {
                intent.putExtra(key, value);
            }
        }
        Activity activity = start(intent);
        show(activity, "start");
        for (String step : list("steps")) {
            if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.startsWith("click:")) {
                View view = find(activity, step.substring(6));
                if (view == null) {
                    System.out.println("  (nothing to click: " + step + ")");
                } else {
                    view.performClick();
                }
            } else if (step.equals("allow") || step.equals("deny")) {
                answerPermissions(activity, step.equals("allow"));
            } else if (step.startsWith("wait:")) {
                waitFor(Long.parseLong(step.substring(5)));
            } else if (step.equals("follow")) {
                Intent next = shadowOf(activity).peekNextStartedActivity();
                if (next == null) {
                    next = shadowOf(app).peekNextStartedActivity();
                }
                if (next != null) {
                    activity = start(next);
                }
            }
            show(activity, step);
        }
    }

    private static List<String> list(String property) {
        List<String> out = new ArrayList<>();
        for (String s : System.getProperty(property, "").split(",")) {
            if (!s.trim().isEmpty() && !s.startsWith("${")) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void waitFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            System.out.println("  (no permission dialog)");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allow) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static View find(Activity activity, String what) {
        View root = activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
        View byId = id != 0 ? root.findViewById(id) : null;
        if (byId != null) {
            return byId;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View inDialog = findText(dialog.getWindow().getDecorView(), what);
            if (inDialog != null) {
                return inDialog;
            }
        }
        return findText(root, what);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(Activity activity, String step) throws Exception {
        System.out.println("== " + step + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("  texts: " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog: " + dialogTexts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null) {
            next = shadowOf(activity.getApplication()).peekNextStartedActivity();
        }
        if (next != null) {
            System.out.println("  started: " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/" + activity.getClass().getSimpleName() + "-" + (shot++) + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  screen: " + out);
        }
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
