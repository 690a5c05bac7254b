/*
 * A single Robolectric test that builds a simulated device from system properties, starts one
 * screen on it and records what appears. Setup runs in a fixed order: sized apps, grants,
 * launchable apps, copied files, media metadata, storage volumes, scan result, running processes
 * and battery. All of it happens before the starting intent is built, so the screen sees the whole
 * state when it is created. The intent comes either from the screen class or from the activity a
 * started service opened, and then gets typed extras. After the start and after every step, show
 * prints the visible texts, any dialog, toast and next started activity, and saves a PNG; the
 * static controller links start to actOnSystemPage.
 */
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.scan.target.ScanTargetProvider;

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
import org.robolectric.shadows.ShadowUsageStatsManager;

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
 * Extras: true/false are booleans, 12 an int, 12L a long, anything else a string, in which
 * {external} stands for the external storage folder.
 * Steps: allow/deny answer the system permission dialog; follow starts the last started activity;
 * scroll moves the first scrollable view down by most of its height.
 * -Dmedia=<ms>: each .mp3/.mp4 copied in lasts ms and a video decodes to a frame (thumbnails).
 * -Dscan=<display type> scans the storage first and hands the screen the result of that type, as
 * the card screen does (1006 large files, 1012 duplicates, 1013 low-resolution images, ...).
 * -Dpackages=<package>[:social],... installs launchable apps, labelled by the package name's last
 * part (social: an app of the social category).
 * -Drunning=<package>[:importance],... makes installed apps run (ActivityManager importance, 100 if
 * none given); -Dbattery=<level> sets the battery level in percent.
 * -Dservice=<service class> starts a service first and the screen is the activity it opens;
 * -Dnotify=<package>:<title>,... are other apps' notifications it sees when it connects.
 * -Dapps=<package>:<data MB>:<installed days ago>[:<last used days ago>],... installs apps with
 * those sizes and times, with usage access off (Robolectric allows every app op) unless
 * -Dgrant lists usage. Steps as the user on system pages:
 * usage (turns usage access on), uninstall (confirms the last uninstall dialog), cleardata (clears
 * the data of the app whose App info page was opened last, then comes back).
 * -Dstorage=<total GB>:<free GB> sizes the internal storage; -Dsdcard=<total GB>:<free GB> adds a
 * mounted SD card of that size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRun {

    /**
     * Numbers the saved pictures in order across all steps, so one run writes Screen-0.png,
     * Screen-1.png and so on.
     */
    private int shot;
    /**
     * Controller of the activity last started by start; follow replaces it, and actOnSystemPage
     * pauses and resumes it after clearing data.
     */
    private static ActivityController<? extends Activity> controller;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String a : list("apps")) {
            // Each sized app switches usage access to ignored, so the grants read afterwards can
            // turn it back on with usage; with no sized apps the mode is left as Robolectric sets
            // it.
            setUsage(app, AppOpsManager.MODE_IGNORED);
            String[] f = a.split(":");
            // For com.a.notes:300:10:2 this gives 300 << 20 = 314,572,800 data bytes, installed 10
            // days ago and last used 2 days ago; without the fourth field lastUsed is 0 and no
            // usage stats are added.
            installSizedApp(app, f[0], Long.parseLong(f[1]) << 20, daysAgo(f[2]), f.length > 3 ? daysAgo(f[3]) : 0);
        }
        for (String p : list("grant")) {
            if (p.equals("usage")) {
                allowUsage(app);
            } else {
                // A bare name gets the platform prefix, so CAMERA becomes
                // android.permission.CAMERA, while a name containing a dot is used as given.
                shadowOf(app).grantPermissions(p.contains(".") ? p : "android.permission." + p);
            }
        }
        for (String pkg : list("packages")) {
            // Only the exact suffix :social sets the social category; any other suffix is dropped
            // along with everything after the first colon.
            installApp(app, pkg.split(":")[0], pkg.endsWith(":social"));
        }
        String files = System.getProperty("files", "");
        if (!files.isEmpty()) {
            // Marks external storage mounted, as -Dstorage does, before the folder's tree is
            // copied into the external storage directory.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            copy(new File(files).toPath(), Environment.getExternalStorageDirectory().toPath());
        }
        for (String ms : list("media")) {
            // The device's decoder: every .mp3/.mp4 copied in lasts ms, and a video shows a frame.
            try (Stream<Path> paths = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                // The pattern must match the whole path and is case-sensitive, so a.mp4 and b.mp3
                // match but c.MP4 and d.mp4.bak do not.
                for (Path p : (Iterable<Path>) paths.filter(f -> f.toString().matches(".*\\.mp[34]"))::iterator) {
                    org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(p.toString(),
                            android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
                    // A 64 by 64 frame of one opaque colour, registered at time 1, is what frame
                    // requests for every matching file return.
                    Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(0xFF2E7D32);
                    org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(p.toString(), 1, frame);
                }
            }
        }
        for (String gb : list("storage")) {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // volume returns {total, free} in bytes, while the shadow takes free before total,
            // hence size[1] then size[0].
            long[] size = volume(Environment.getExternalStorageDirectory(), gb);
            shadowOf(app.getSystemService(StorageStatsManager.class)).setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, size[1], size[0]);
        }
        for (String gb : list("sdcard")) {
            // The card's folder sits beside the external storage directory, named sdcard, and gets
            // its own StatFs figures from volume.
            File sd = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard");
            volume(sd, gb);
            shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder(
                    "sdcard", sd, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        }
        for (String type : list("scan")) {
            // Runs the real scan before the screen starts and hands CacheScanManager the chosen
            // result, which may be null.
            CacheScanManager.setScanResult(scan(app, Integer.parseInt(type)));
        }
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (String pkg : list("running")) {
            String[] parts = pkg.split(":");
            // Processes get made-up pids 1000, 1001 and so on in the order listed, each owning
            // just its own package; importance defaults to 100.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(parts[0],
                    1000 + running.size(), new String[]{parts[0]});
            process.importance = parts.length > 1 ? Integer.parseInt(parts[1]) : 100;
            running.add(process);
        }
        // The process list is replaced only when -Drunning named something, so otherwise the
        // shadow keeps its default list.
        if (!running.isEmpty()) {
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
        }
        for (String level : list("battery")) {
            // Sticky, so a receiver the screen registers later still gets this intent; with scale
            // 100 the level reads directly as a percent, such as 35 of 100.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(level)).putExtra(BatteryManager.EXTRA_SCALE, 100));
        }
        // Without -Dservice the intent names the -Dscreen class explicitly; with it, the intent is
        // whatever activity the service opened, and -Dscreen is not read.
        Intent intent = list("service").isEmpty() ? new Intent(app, Class.forName(System.getProperty("screen")))
                : startService(app, list("service").get(0));
        for (String extra : list("extras")) {
            // The key ends at the first '=', so in path=a=b the key is path and the value is a=b.
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1)
                    .replace("{external}", Environment.getExternalStorageDirectory().getPath());
            // The checks run in this order: true/false first, then a plain integer, then an
            // integer with an L suffix; so 12 becomes an int, 12L a long 12 and 12x a string.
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
            // Each step acts on the current activity and is followed by a snapshot labelled with
            // the step; an unknown step only produces the snapshot.
            if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.startsWith("click:")) {
                // The text after click: is tried first as an id name, then as the exact text of a
                // view.
                View view = find(activity, step.substring(6));
                if (view == null) {
                    System.out.println("  (nothing to click: " + step + ")");
                } else {
                    view.performClick();
                }
            } else if (step.equals("allow") || step.equals("deny")) {
                answerPermissions(activity, step.equals("allow"));
            } else if (step.equals("scroll")) {
                scroll(activity.getWindow().getDecorView());
            } else if (step.startsWith("wait:")) {
                // For example, wait:500 runs ten 50 ms slices.
                waitFor(Long.parseLong(step.substring(5)));
            } else if (step.equals("usage")) {
                allowUsage(app);
            } else if (step.equals("uninstall") || step.equals("cleardata")) {
                actOnSystemPage(app, step.equals("uninstall"));
            } else if (step.equals("follow")) {
                // The activity's own queue is checked first, then the application's, where starts
                // from an application context land; later steps then act on the new activity.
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

    /** Runs the storage scan and returns the result of one display type, or null. */
    static CacheScanManager.ScanResult scan(Application app, final int type) throws Exception {
        // One-element arrays serve as holders the anonymous callback can write to, since it may
        // only capture effectively final locals.
        final CacheScanManager.ScanResult[] found = new CacheScanManager.ScanResult[1];
        final boolean[] done = new boolean[1];
        CacheScanManager manager = CacheScanManager.getInstance(app);
        manager.addCallback(new CacheScanManager.ScanCallback(app) {
            @Override
            public void onResult(CacheScanManager.ScanResult result) {
                // Keeps the last result whose type matches; results of other types leave the held
                // one unchanged.
                found[0] = result.type == type ? result : found[0];
            }

            @Override
            public void onScanFinished() {
                done[0] = true;
            }
        });
        manager.startScan(null, ScanTargetProvider.getTargets(app), false);
        // waitFor both sleeps and advances the main looper, so callbacks posted there are
        // delivered while this loop polls every 50 ms.
        while (!done[0]) {
            waitFor(50);
        }
        // Duplicate and low-resolution results are not taken from the callback; they are computed
        // by separate calls after the main scan has finished.
        if (type == CacheScanManager.TYPE_DUPLICATE) {
            CacheScanManager.scanDuplicateFiles(app);
            return CacheScanManager.getDuplicateResult();
        }
        return type == CacheScanManager.TYPE_LOW_RESOLUTION ? CacheScanManager.scanLowResolutionImages(app, null) : found[0];
    }

    private static long daysAgo(String days) {
        // For "3" this gives now minus 3 × 86,400,000 = 259,200,000 ms; "0" gives now.
        return System.currentTimeMillis() - Long.parseLong(days) * 86400000L;
    }

    /** Installs an app with its data size, install time and, when used, its last use. */
    static void installSizedApp(Application app, String pkg, long bytes, long installed, long lastUsed) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installed;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the part after the last dot, so com.example.notes gives notes; a name
        // without a dot keeps the whole name, since lastIndexOf returns -1.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        // storageUuid matches the UUID_DEFAULT under which the stats below are registered, so a
        // stats query for the app's volume finds them.
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.dataBytes = bytes;
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT, pkg,
                Process.myUserHandle(), stats);
        if (lastUsed > 0) {
            // The same record goes under the yearly and the best interval, so a query with either
            // finds it; first, last and last-used times all equal lastUsed.
            for (int interval : new int[]{UsageStatsManager.INTERVAL_YEARLY, UsageStatsManager.INTERVAL_BEST}) {
                shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(interval, ShadowUsageStatsManager
                        .UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(lastUsed)
                        .setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).build());
            }
        }
    }

    /** Usage access turned on in Settings: the app op changes to allowed. */
    static void allowUsage(Application app) {
        setUsage(app, AppOpsManager.MODE_ALLOWED);
        // Idling delivers whatever the op change posted to the main thread before the next step
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setUsage(Application app, int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /** The system's part after the user confirms: uninstalls the package, or clears its data. */
    static void actOnSystemPage(Application app, boolean uninstall) {
        String action = uninstall ? Intent.ACTION_DELETE : android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        Intent page = null;
        // Drains every activity the application queued, keeping the last one with the wanted
        // action; the queue is emptied either way, so a later follow step won't find these intents
        // there.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            page = action.equals(i.getAction()) ? i : page;
        }
        if (page == null) {
            System.out.println("  (no system page: " + action + ")");
            return;
        }
        // The package comes from the data URI, so package:com.a.notes gives com.a.notes.
        String pkg = page.getData().getSchemeSpecificPart();
        if (uninstall) {
            shadowOf(app.getPackageManager()).removePackage(pkg);
        }
        app.sendBroadcast(new Intent(uninstall ? Intent.ACTION_PACKAGE_REMOVED : Intent.ACTION_PACKAGE_DATA_CLEARED,
                Uri.fromParts("package", pkg, null)));
        shadowOf(Looper.getMainLooper()).idle();
        // After data is cleared the screen is paused and resumed, as when the user comes back from
        // the settings page, so its resume code runs again.
        if (!uninstall && controller != null) {
            controller.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the service (a notification listener connects, seeing -Dnotify) and returns what it opened. */
    @SuppressWarnings("unchecked")
    static Intent startService(Application app, String name) throws Exception {
        // Only onCreate runs; the service is not started with a command.
        Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create().get();
        if (service instanceof NotificationListenerService) {
            for (String n : list("notify")) {
                // Each entry splits at its first colon for the title, so com.chat:Hi: there has
                // the title "Hi: there" and the package com.chat; the id is the whole entry's hash
                // code.
                Notification notification = new Notification.Builder(app, "default").setContentTitle(n.split(":", 2)[1])
                        .setSmallIcon(android.R.drawable.ic_dialog_info).build();
                shadowOf((NotificationListenerService) service).addActiveNotification(n.split(":")[0], n.hashCode(), notification);
            }
            ((NotificationListenerService) service).onListenerConnected();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the activity the service opened and removes it from the queue, or gives null if
        // the service opened none.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Installs a launchable app whose launcher activity is <package>.Main. */
    static void installApp(Application app, String name, boolean social) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
        info.applicationInfo.category = social ? ApplicationInfo.CATEGORY_SOCIAL : ApplicationInfo.CATEGORY_UNDEFINED;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER filter on <package>.Main makes the app show up in queries for launchable
        // activities.
        ComponentName main = new ComponentName(name, name + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static List<String> list(String property) {
        List<String> out = new ArrayList<>();
        // Comma-separated items are trimmed, and empty ones are dropped, as are items beginning
        // with ${; a missing property gives an empty list.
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
        // setup runs the activity through create, start, resume and making it visible; idling then
        // runs work it posted, and the controller is kept for actOnSystemPage.
        controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Scrolls the first list or scroll view that scrolls down by most of its height. */
    private static boolean scroll(View view) {
        // Depth-first and in child order, the first visible view that can scroll either way is
        // moved down by four fifths of its height, such as 800 px for 1000; true stops the search.
        if (view.getVisibility() == View.VISIBLE && (view.canScrollVertically(1) || view.canScrollVertically(-1))) {
            view.scrollBy(0, view.getHeight() * 4 / 5);
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (scroll(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** A folder with StatFs figures of total:free gigabytes (4 KB blocks); returns them in bytes. */
    private static long[] volume(File dir, String gb) {
        String[] f = gb.split(":");
        dir.mkdirs();
        // Shifting by 18 turns gigabytes into 4 KB blocks (2^30 / 2^12 = 2^18): 64:20 gives
        // 16,777,216 total and 5,242,880 free and available blocks, returned as 64 << 30 and 20 <<
        // 30 bytes.
        int free = Integer.parseInt(f[1]) << 18;
        org.robolectric.shadows.ShadowStatFs.registerStats(dir, Integer.parseInt(f[0]) << 18, free, free);
        return new long[]{Long.parseLong(f[0]) << 30, Long.parseLong(f[1]) << 30};
    }

    private static void waitFor(long ms) throws InterruptedException {
        // Time passes in 50 ms slices, a real sleep for other threads plus an idle of the main
        // looper's clock; ms rounds up, so 120 runs three slices (150 ms) and 0 runs none.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void answerPermissions(Activity activity, boolean allow) {
        // Only the latest permission request is answered, with the same result for each of its
        // permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            System.out.println("  (no permission dialog)");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allow) {
                // Granting on the shadow application makes later permission checks return granted;
                // deny leaves grants as they were.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The result goes straight to the activity with the request's own code, as the system
        // would deliver it after the dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static View find(Activity activity, String what) {
        View root = activity.getWindow().getDecorView();
        // getIdentifier returns 0 for an unknown name, so text that is no id name goes straight to
        // the text search; the showing dialog is searched before the activity, so a dialog button
        // wins over equal text underneath.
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

    /** The view showing the text, preferring one on screen (not on a pager's hidden page). */
    private static View findText(View view, String text) {
        // Two passes: first only views with a visible rectangle on screen, then any visible view,
        // so text on a pager's hidden page is found only when nothing on screen has it.
        View found = findText(view, text, true);
        return found != null ? found : findText(view, text, false);
    }

    private static View findText(View view, String text, boolean onScreen) {
        // A view that is not VISIBLE hides its whole subtree in both passes.
        if (view.getVisibility() != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        // The match is exact; from the matching TextView the search climbs to the nearest
        // clickable ancestor, so the click reaches a row's handler, and it ends at the topmost
        // view if none is clickable.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text, onScreen);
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
        // Peeking leaves the started intent queued, so a later follow step can still use it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null) {
            next = shadowOf(activity.getApplication()).peekNextStartedActivity();
        }
        if (next != null) {
            System.out.println("  started: " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
        }
        View root = activity.getWindow().getDecorView();
        // Nothing is saved before the window has a size; native graphics mode makes draw produce
        // real pixels, written as <Screen>-<n>.png under target/screens.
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
        // Collects non-empty texts depth-first in child order, skipping non-VISIBLE subtrees;
        // unlike findText it doesn't check whether a view is on screen.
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
        // Files.walk visits a directory before its contents, so each folder exists before its
        // files are copied; existing files are replaced.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Resolving the relative path as a string lets it join a target on another file
                // system.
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
