/*
 * A singleton that runs each scan as a ScanTask on a new thread. The task walks the targets once,
 * then builds one ScanResult per display type from what the walk gathered. Every event goes
 * through dispatch to the main thread, where only callbacks bound to that task receive it.
 * Dispatched results are also kept by type; removeItems and removePackage prune them, along with
 * the duplicate, low-resolution and hand-off slots. The duplicate and low-resolution searches run
 * on the caller's thread and read the file list the last walk left behind.
 */
package com.selritec.cache.scanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.selritec.cache.spam.image.SmallImageChecker;
import com.selritec.file.util.CategoryMapper;
import com.selritec.scan.target.ScanTargetProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The storage scanner. startScan walks the scan targets on a thread of its own and reports to
 * the callbacks on the main thread: one result per display type (junk groups, APK files, large
 * files, videos, audio, downloads, images). Duplicate files and low-resolution images are
 * searched afterwards from the files the last walk found. The result a card hands to its child
 * screen is kept in one slot (setScanResult / getScanResult).
 */
public class CacheScanManager {

    /** Junk display types: the ids of ListGroupItemForRubbish.getLoadingGroups. */
    public static final int TYPE_CACHE = 1001;
    public static final int TYPE_RESIDUAL = 1002;
    public static final int TYPE_APK = 1003;
    public static final int TYPE_AD = 1004;
    public static final int TYPE_MORE = 1005;
    /** Display types of the file results. */
    public static final int TYPE_LARGE = 1006;
    public static final int TYPE_VIDEO = 1008;
    public static final int TYPE_AUDIO = 1009;
    public static final int TYPE_DOWNLOAD = 1010;
    public static final int TYPE_IMAGE = 1011;
    public static final int TYPE_DUPLICATE = 1012;
    public static final int TYPE_LOW_RESOLUTION = 1013;

    /** Scan types, reported through onScanTypeStart / onScanTypeFinished. */
    private static final int SCAN_APK = 101;
    private static final int SCAN_APP_CACHE = 102;
    private static final int SCAN_TEMP = 103;
    private static final int SCAN_LOG = 104;
    private static final int SCAN_EMPTY_FOLDER = 105;
    private static final int SCAN_AD = 107;
    private static final int SCAN_RESIDUAL = 108;
    private static final int SCAN_THUMBNAIL = 109;
    private static final int SCAN_FILE_TYPES = 110;
    private static final int SCAN_FILE_WALK = 114;
    /**
     * Passed to onScanStart as the task count: one for each of the ten SCAN_ constants, each of
     * which gets one typeStart and one typeFinished in a full scan. A scan cancelled during the
     * walk reports only the walk pair.
     */
    private static final int SCAN_TYPE_COUNT = 10;

    /**
     * 10 MiB, or 10,485,760 bytes. A file at or above this size goes to the large-file result as
     * well as to its own type.
     */
    private static final long LARGE_FILE_SIZE = 10L * 1024 * 1024;

    /**
     * Event codes handed to dispatch, each mapped there to one ScanCallback method.
     */
    private static final int EVENT_START = 1;
    private static final int EVENT_TYPE_START = 2;
    private static final int EVENT_PROGRESS = 3;
    private static final int EVENT_RESULT = 4;
    private static final int EVENT_TYPE_FINISHED = 5;
    private static final int EVENT_FINISHED = 6;

    private static CacheScanManager instance;
    /**
     * Set by startScan to the newest task, and cleared by stopPendingScan or by the task itself
     * when it ends.
     */
    private static volatile ScanTask pendingScan;
    /** The visible files of the last walk, for the duplicate and low-resolution searches. */
    private static volatile List<File> walkedFiles;
    /**
     * Volatile because the scan thread, the callers of the searches and prune may run on different
     * threads.
     */
    private static volatile ScanResult duplicateResult;
    private static volatile ScanResult lowResolutionResult;
    private static volatile ScanResult scanResult;

    /** The junk size the last scan found, as the screens count it. */
    public long totalJunkSize;

    private final Context context;
    /**
     * Every callback runs on the main looper, whichever thread dispatched the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so dispatch can iterate while callbacks are added or removed from inside a
     * callback.
     */
    private final List<ScanCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * The latest dispatched result per type. It is written on the scan thread and read by prune,
     * and every access is synchronized on the map.
     */
    private final Map<Integer, ScanResult> results = new HashMap<>();
    private List<ListGroupItemForRubbish> groups;

    private CacheScanManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized CacheScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheScanManager(context);
        }
        return instance;
    }

    public void addCallback(ScanCallback callback) {
        // Adding the same callback twice has no effect.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ScanCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Starts a scan of the targets, skipping the packages of the whitelist. The scan reports to
     * the callbacks added since the previous start. A deep clean leaves out the residual files.
     */
    public void startScan(List<String> whitelistPkgs, List<ScanTargetProvider.ScanTarget> targets, boolean deepClean) {
        ScanTask task = new ScanTask(whitelistPkgs, targets, deepClean);
        for (ScanCallback callback : callbacks) {
            // Only unbound callbacks join this scan; one still bound to an earlier task keeps
            // receiving that task's events only. The earlier task is not stopped here, so two
            // tasks may run at once, with pendingScan naming the newer one.
            if (callback.task == null) {
                callback.task = task;
            }
        }
        pendingScan = task;
        new Thread(task, "CacheScan").start();
    }

    /** The scan that is running, or null. */
    public static Object getPendingScan() {
        // Typed Object because ScanTask is private, so callers can only test it for null.
        return pendingScan;
    }

    /** Stops the running scan; its callbacks get onScanFinished. */
    public static void stopPendingScan() {
        ScanTask task = pendingScan;
        if (task != null) {
            // The flag is checked between files and passes, so the task stops at its next check.
            // Results not yet dispatched are then dropped by result().
            task.cancelled = true;
            // Cleared at once, so getPendingScan reports no scan even while the thread winds down.
            pendingScan = null;
        }
    }

    public static ScanResult getScanResult() {
        return scanResult;
    }

    public static void setScanResult(ScanResult result) {
        scanResult = result;
    }

    public void setGroups(List<ListGroupItemForRubbish> groups) {
        this.groups = groups;
    }

    public List<ListGroupItemForRubbish> getGroups() {
        return groups;
    }

    /** Drops the given files, and anything under them, from every stored result. */
    public void removeItems(List<FileItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        Set<String> paths = new HashSet<>();
        for (FileItem item : items) {
            // Null items and items without a path are skipped.
            if (item != null && item.path != null) {
                paths.add(item.path);
            }
        }
        // prune does the work for both removeItems and removePackage; a null package here means
        // only paths are matched.
        prune(paths, null);
    }

    /** Drops the entries of an uninstalled package; its APK files stay, marked not installed. */
    public void removePackage(String pkg) {
        if (pkg != null) {
            // An empty path set means only package matches are removed.
            prune(new HashSet<String>(), pkg);
        }
    }

    /** Searches the files of the last walk for copies: same size, then same content. */
    public static void scanDuplicateFiles(Context context) {
        ScanResult result = new ScanResult(TYPE_DUPLICATE);
        // Reads the volatile slot once, so a walk that finishes meanwhile cannot swap the list
        // during the search.
        List<File> files = walkedFiles;
        if (files != null) {
            Map<Long, List<File>> bySize = new HashMap<>();
            for (File file : files) {
                long length = file.length();
                // Empty files are never treated as duplicates. Grouping by length first means only
                // files that share a length are hashed.
                if (length > 0) {
                    List<File> same = bySize.get(length);
                    if (same == null) {
                        same = new ArrayList<>();
                        bySize.put(length, same);
                    }
                    same.add(file);
                }
            }
            for (List<File> same : bySize.values()) {
                if (same.size() < 2) {
                    continue;
                }
                Map<String, List<File>> byHash = new LinkedHashMap<>();
                for (File file : same) {
                    String hash = hash(file);
                    // A file that cannot be read hashes to null and is left out of every set.
                    if (hash != null) {
                        List<File> copies = byHash.get(hash);
                        if (copies == null) {
                            copies = new ArrayList<>();
                            byHash.put(hash, copies);
                        }
                        copies.add(file);
                    }
                }
                for (List<File> copies : byHash.values()) {
                    if (copies.size() < 2) {
                        continue;
                    }
                    // The oldest copy comes first: it is the one to keep.
                    Collections.sort(copies, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return Long.compare(f1.lastModified(), f2.lastModified());
                        }
                    });
                    // The set's own row stands for the oldest copy and carries one copy's size.
                    // Its children list every copy, the oldest included.
                    FileItem set = newItem(copies.get(0));
                    set.children = new ArrayList<>();
                    for (File copy : copies) {
                        set.children.add(newItem(copy));
                    }
                    result.items.add(set);
                    // Only the extra copies count as reclaimable: three copies of 2 MB add 4 MB.
                    result.totalSize += set.size * (copies.size() - 1);
                }
            }
        }
        // Replaced even when empty or when no walk has run, so getDuplicateResult is non-null
        // after the first search.
        duplicateResult = result;
    }

    /** The result of the last duplicate search, or null before the first one. */
    public static ScanResult getDuplicateResult() {
        return duplicateResult;
    }

    /**
     * Finds the small images among the given images (or, without them, among the files of the
     * last walk) and returns them grouped by folder.
     */
    public static ScanResult scanLowResolutionImages(Context context, ScanResult images) {
        List<String> paths = new ArrayList<>();
        // Given images take precedence; the walked files are filtered by suffix only when no image
        // result is passed.
        if (images != null && images.items != null) {
            for (FileItem item : images.items) {
                paths.add(item.path);
            }
        } else if (walkedFiles != null) {
            for (File file : walkedFiles) {
                if (CategoryMapper.isImage(CategoryMapper.getFileType(file.getPath()))) {
                    paths.add(file.getPath());
                }
            }
        }
        Map<String, FileItem> folders = new LinkedHashMap<>();
        ScanResult result = new ScanResult(TYPE_LOW_RESOLUTION);
        for (String path : paths) {
            // SmallImageChecker decides what counts as small; all other paths are skipped.
            if (!SmallImageChecker.isSmallImage(path)) {
                continue;
            }
            File file = new File(path);
            // Images are grouped by parent directory in order of first appearance. The folder
            // row's path is that of the first small image found in it.
            FileItem folder = folders.get(file.getParent());
            if (folder == null) {
                folder = new FileItem();
                folder.name = file.getParentFile().getName();
                folder.path = path;
                folder.modifiedTime = file.getParentFile().lastModified();
                folder.children = new ArrayList<>();
                folders.put(file.getParent(), folder);
            }
            FileItem image = newItem(file);
            folder.children.add(image);
            folder.size += image.size;
            result.totalSize += image.size;
        }
        result.items.addAll(folders.values());
        lowResolutionResult = result;
        return result;
    }

    private void prune(Set<String> paths, String pkg) {
        List<ScanResult> all = new ArrayList<>();
        // Copied under the lock, so the scan thread can keep storing results while this runs.
        synchronized (results) {
            all.addAll(results.values());
        }
        all.add(duplicateResult);
        all.add(lowResolutionResult);
        all.add(scanResult);
        // The same result object can sit in more than one slot, for example after a stored result
        // is passed to setScanResult. The identity map prunes each object once, so its sizes are
        // not reduced twice.
        Map<ScanResult, Boolean> done = new IdentityHashMap<>();
        for (ScanResult result : all) {
            if (result == null || result.items == null || done.put(result, Boolean.TRUE) != null) {
                continue;
            }
            long removed = 0;
            for (Iterator<FileItem> it = result.items.iterator(); it.hasNext(); ) {
                FileItem item = it.next();
                // APK rows of the package (type 101) stay but are marked not installed; isRemoved
                // spares them.
                if (pkg != null && pkg.equals(item.packageName) && item.type == 101) {
                    item.installed = false;
                }
                if (isRemoved(item, paths, pkg)) {
                    it.remove();
                    removed += item.size;
                    continue;
                }
                if (item.children == null) {
                    continue;
                }
                for (Iterator<FileItem> it2 = item.children.iterator(); it2.hasNext(); ) {
                    FileItem child = it2.next();
                    if (isRemoved(child, paths, pkg)) {
                        it2.remove();
                        // In a duplicate set the set size is one copy's size, not the sum of its
                        // children, so it is left alone and the total is recomputed below.
                        if (result.type != TYPE_DUPLICATE) {
                            item.size -= child.size;
                            removed += child.size;
                        }
                    }
                }
                // A parent left with no children is removed, and a duplicate set with one copy
                // left has nothing duplicated and is removed too. Parents whose children list is
                // null skipped this loop above.
                if (item.children.isEmpty() || (result.type == TYPE_DUPLICATE && item.children.size() < 2)) {
                    it.remove();
                }
            }
            if (result.type == TYPE_DUPLICATE) {
                result.totalSize = 0;
                for (FileItem set : result.items) {
                    // Recomputed from scratch: a 2 MB set that drops from three copies to two now
                    // counts 2 MB.
                    result.totalSize += set.size * (set.children.size() - 1);
                }
            } else {
                // Both totals are clamped at zero. For file results, whose junkSize is 0 from the
                // start, the clamp keeps it at 0.
                result.totalSize = Math.max(0, result.totalSize - removed);
                result.junkSize = Math.max(0, result.junkSize - removed);
            }
        }
    }

    private static boolean isRemoved(FileItem item, Set<String> paths, String pkg) {
        // Every non-APK entry of the package is removed, whatever its path.
        if (pkg != null && pkg.equals(item.packageName) && item.type != 101) {
            return true;
        }
        if (item.path == null) {
            return false;
        }
        for (String path : paths) {
            // The "/" suffix keeps the path /sdcard/a from matching /sdcard/ab, while /sdcard/a/b
            // still matches.
            if (item.path.equals(path) || item.path.startsWith(path + "/")) {
                return true;
            }
        }
        return false;
    }

    private static FileItem newItem(File file) {
        FileItem item = new FileItem();
        item.path = file.getPath();
        item.name = file.getName();
        // length() of a directory is the size of its own entry, not of its contents; callers that
        // need the contents use sizeOf.
        item.size = file.length();
        item.modifiedTime = file.lastModified();
        return item;
    }

    /**
     * Sums file lengths below a directory recursively. A plain or missing path gives its own
     * length, and a directory that cannot be listed gives 0.
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] list = file.listFiles();
        if (list != null) {
            for (File child : list) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * The MD5 of the whole file, read in 64 KiB chunks and returned as lowercase hex without
     * leading zeros, so equal content gives equal strings. Any exception, including a missing
     * file, gives null.
     */
    private static String hash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (Exception e) {
            return null;
        }
    }

    private void dispatch(final ScanTask task, final int event, final int arg, final long size, final ScanResult result) {
        // Stored on the scan thread before posting, so prune sees the result even before the main
        // thread has delivered it.
        if (event == EVENT_RESULT) {
            synchronized (results) {
                results.put(result.type, result);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ScanCallback callback : callbacks) {
                    // Callbacks bound to another task, or to none, are skipped, so events from
                    // overlapping scans never mix.
                    if (callback.task != task) {
                        continue;
                    }
                    switch (event) {
                        case EVENT_START:
                            callback.onScanStart(arg);
                            break;
                        case EVENT_TYPE_START:
                            callback.onScanTypeStart(arg);
                            break;
                        case EVENT_PROGRESS:
                            callback.onProgress(arg, size);
                            break;
                        case EVENT_RESULT:
                            callback.onResult(result);
                            break;
                        case EVENT_TYPE_FINISHED:
                            callback.onScanTypeFinished(arg);
                            break;
                        case EVENT_FINISHED:
                            callback.onScanFinished();
                            break;
                    }
                }
            }
        });
    }

    /** One scan run: the file walk, then the passes that turn what it found into results. */
    private final class ScanTask implements Runnable {
        /**
         * Package names that are never reported as cache or residual junk.
         */
        final Set<String> whitelist = new HashSet<>();
        final List<ScanTargetProvider.ScanTarget> targets;
        final boolean deepClean;
        /**
         * Written by stopPendingScan on another thread and read by the scan thread between steps.
         */
        volatile boolean cancelled;

        /**
         * Filled only by walk on the scan thread: non-hidden files, files that are dot-named or
         * under a dot-named folder, ad folders taken whole, empty folders, and non-hidden files
         * under the downloads folder.
         */
        final List<File> visibleFiles = new ArrayList<>();
        final List<File> hiddenFiles = new ArrayList<>();
        final List<File> adFolders = new ArrayList<>();
        final List<File> emptyFolders = new ArrayList<>();
        final List<File> downloads = new ArrayList<>();

        ScanTask(List<String> whitelistPkgs, List<ScanTargetProvider.ScanTarget> targets, boolean deepClean) {
            if (whitelistPkgs != null) {
                whitelist.addAll(whitelistPkgs);
            }
            this.targets = targets != null ? targets : new ArrayList<ScanTargetProvider.ScanTarget>();
            this.deepClean = deepClean;
        }

        @Override
        public void run() {
            try {
                scan();
            } finally {
                // A newer task may already be pending, so the slot is cleared only if it still
                // names this one.
                if (pendingScan == this) {
                    pendingScan = null;
                }
                // In finally, so callbacks always get onScanFinished, whether the scan was
                // cancelled or threw an exception.
                dispatch(this, EVENT_FINISHED, 0, 0, null);
            }
        }

        private void scan() {
            dispatch(this, EVENT_START, SCAN_TYPE_COUNT, 0, null);
            PackageManager pm = context.getPackageManager();
            Set<String> installed = new HashSet<>();
            // Installed packages are read once; the APK, cache and residual passes all test
            // against this set.
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                installed.add(info.packageName);
            }

            typeStart(SCAN_FILE_WALK);
            for (ScanTargetProvider.ScanTarget target : targets) {
                File root = new File(target.path);
                // downloadPath is the root's Download folder with a trailing "/"; walk compares
                // each folder's path plus "/" with it for an exact match.
                walk(root, root, false, false, new File(root, Environment.DIRECTORY_DOWNLOADS).getPath() + "/");
            }
            // Stored before the cancel check, so a cancelled scan still leaves its partial walk
            // for the searches.
            walkedFiles = new ArrayList<>(visibleFiles);
            typeFinished(SCAN_FILE_WALK);
            if (cancelled) {
                return;
            }

            typeStart(SCAN_FILE_TYPES);
            ScanResult large = new ScanResult(TYPE_LARGE);
            ScanResult videos = new ScanResult(TYPE_VIDEO);
            ScanResult audios = new ScanResult(TYPE_AUDIO);
            ScanResult images = new ScanResult(TYPE_IMAGE);
            for (File file : visibleFiles) {
                String suffix = CategoryMapper.getFileType(file.getPath());
                // A large file is added here and also to its type below, so it can appear in two
                // results.
                if (file.length() >= LARGE_FILE_SIZE) {
                    add(large, newItem(file));
                }
                // Images are checked first. Otherwise isMediaSuffix sends the file to the video
                // result and isOpenDirectly to the audio result, and anything else counts only as
                // large, if it is.
                if (CategoryMapper.isImage(suffix)) {
                    add(images, newItem(file));
                } else if (CategoryMapper.isMediaSuffix(suffix)) {
                    add(videos, newItem(file));
                } else if (CategoryMapper.isOpenDirectly(suffix)) {
                    add(audios, newItem(file));
                }
            }
            ScanResult downloaded = new ScanResult(TYPE_DOWNLOAD);
            for (File file : downloads) {
                add(downloaded, newItem(file));
            }
            // Dispatched in this order: large files, videos, audio, downloads, images.
            result(large);
            result(videos);
            result(audios);
            result(downloaded);
            result(images);
            typeFinished(SCAN_FILE_TYPES);

            ScanResult apks = new ScanResult(TYPE_APK);
            typeStart(SCAN_APK);
            for (File file : allFiles()) {
                // allFiles includes hidden files, so APKs inside dot folders are found too. After
                // a cancel, the remaining files are skipped.
                if (!cancelled && ".apk".equals(CategoryMapper.getFileType(file.getPath()))) {
                    add(apks, apkItem(pm, installed, file));
                }
            }
            result(apks);
            typeFinished(SCAN_APK);

            ScanResult cache = new ScanResult(TYPE_CACHE);
            typeStart(SCAN_APP_CACHE);
            for (ScanTargetProvider.ScanTarget target : targets) {
                File[] dataDirs = new File(target.path, "Android/data").listFiles();
                for (int i = 0; dataDirs != null && i < dataDirs.length && !cancelled; i++) {
                    String pkg = dataDirs[i].getName();
                    File cacheDir = new File(dataDirs[i], "cache");
                    // Only installed packages outside the whitelist that have a cache directory
                    // count. The whole cache folder becomes one entry, sized recursively.
                    if (installed.contains(pkg) && !whitelist.contains(pkg) && cacheDir.isDirectory()) {
                        FileItem item = junkItem(SCAN_APP_CACHE, cacheDir, sizeOf(cacheDir));
                        item.packageName = pkg;
                        item.title = label(pm, pkg);
                        add(cache, item);
                    }
                }
            }
            typeFinished(SCAN_APP_CACHE);
            typeStart(SCAN_THUMBNAIL);
            for (ScanTargetProvider.ScanTarget target : targets) {
                File thumbnails = new File(target.path, Environment.DIRECTORY_DCIM + "/.thumbnails");
                if (thumbnails.isDirectory()) {
                    // Thumbnail folders join the app-cache result, which is dispatched only after
                    // both passes.
                    add(cache, junkItem(SCAN_THUMBNAIL, thumbnails, sizeOf(thumbnails)));
                }
            }
            result(cache);
            typeFinished(SCAN_THUMBNAIL);

            ScanResult residual = new ScanResult(TYPE_RESIDUAL);
            typeStart(SCAN_RESIDUAL);
            for (ScanTargetProvider.ScanTarget target : targets) {
                for (String folder : new String[]{"Android/data", "Android/obb"}) {
                    File[] dirs = new File(target.path, folder).listFiles();
                    // With deepClean the loop body never runs, so an empty residual result is
                    // still dispatched.
                    for (int i = 0; !deepClean && dirs != null && i < dirs.length && !cancelled; i++) {
                        String pkg = dirs[i].getName();
                        // A folder in Android/data or Android/obb whose name is not an installed
                        // package and is not whitelisted counts as residual.
                        if (dirs[i].isDirectory() && !installed.contains(pkg) && !whitelist.contains(pkg)) {
                            FileItem item = junkItem(SCAN_RESIDUAL, dirs[i], sizeOf(dirs[i]));
                            item.packageName = pkg;
                            // Game data of a removed app is large and may be wanted again: it
                            // is not selected by default.
                            if (folder.endsWith("obb")) {
                                item.type = 3;
                                item.checkState = 101;
                                item.extraSize = item.size;
                            }
                            add(residual, item);
                        }
                    }
                }
            }
            result(residual);
            typeFinished(SCAN_RESIDUAL);

            ScanResult ads = new ScanResult(TYPE_AD);
            typeStart(SCAN_AD);
            // Each ad folder found by walk is one entry, sized by its whole contents.
            for (File folder : adFolders) {
                add(ads, junkItem(SCAN_AD, folder, sizeOf(folder)));
            }
            result(ads);
            typeFinished(SCAN_AD);

            // Temp files, log files and empty folders all go into this one result. Temp and log
            // entries are single files taken from visible and hidden files alike.
            ScanResult more = new ScanResult(TYPE_MORE);
            typeStart(SCAN_TEMP);
            for (File file : allFiles()) {
                String suffix = CategoryMapper.getFileType(file.getPath());
                if (".tmp".equals(suffix) || ".temp".equals(suffix)) {
                    add(more, junkItem(SCAN_TEMP, file, file.length()));
                }
            }
            typeFinished(SCAN_TEMP);
            typeStart(SCAN_LOG);
            for (File file : allFiles()) {
                if (".log".equals(CategoryMapper.getFileType(file.getPath()))) {
                    add(more, junkItem(SCAN_LOG, file, file.length()));
                }
            }
            typeFinished(SCAN_LOG);
            typeStart(SCAN_EMPTY_FOLDER);
            for (File folder : emptyFolders) {
                // An empty folder takes the space of its own entry.
                add(more, junkItem(SCAN_EMPTY_FOLDER, folder, folder.length()));
            }
            result(more);
            typeFinished(SCAN_EMPTY_FOLDER);
        }

        /**
         * Collects the files and folders under dir. The Android folder (app data, handled by the
         * cache and residual passes) is left out; ad cache folders are taken whole.
         */
        private void walk(File root, File dir, boolean hidden, boolean inDownloads, String downloadPath) {
            File[] list = dir.listFiles();
            if (list == null || cancelled) {
                return;
            }
            // An empty folder counts unless it is the root or directly under it: with root
            // /storage/emulated/0, an empty .../Foo is skipped but an empty .../Foo/Bar is kept.
            if (list.length == 0 && !dir.equals(root) && !root.equals(dir.getParentFile())) {
                emptyFolders.add(dir);
            }
            for (File file : list) {
                // Hidden is inherited: everything under a dot-named folder is hidden.
                boolean isHidden = hidden || file.getName().startsWith(".");
                if (file.isDirectory()) {
                    // Only the top-level Android folder is skipped; a folder of that name deeper
                    // down is walked.
                    if (dir.equals(root) && "Android".equals(file.getName())) {
                        continue;
                    }
                    if (isAdFolder(file.getName())) {
                        adFolders.add(file);
                        continue;
                    }
                    // Once inside the downloads folder, the flag stays true for the whole subtree.
                    walk(root, file, isHidden, inDownloads || (file.getPath() + "/").equals(downloadPath), downloadPath);
                } else {
                    (isHidden ? hiddenFiles : visibleFiles).add(file);
                    // Hidden files under the downloads folder are not listed as downloads.
                    if (inDownloads && !isHidden) {
                        downloads.add(file);
                    }
                }
            }
        }

        private boolean isAdFolder(String name) {
            // Case and the separators . _ - are ignored, so Ad_Cache becomes adcache and
            // .ads-cache becomes adscache, and both match.
            String plain = name.toLowerCase().replace(".", "").replace("_", "").replace("-", "");
            return plain.contains("adcache") || plain.contains("adscache");
        }

        private List<File> allFiles() {
            // A new list on each call, visible files first and then hidden ones.
            List<File> all = new ArrayList<>(visibleFiles);
            all.addAll(hiddenFiles);
            return all;
        }

        private FileItem apkItem(PackageManager pm, Set<String> installed, File file) {
            FileItem item = newItem(file);
            // Type 101 marks the entry as an APK file, which prune and isRemoved treat separately.
            item.type = 101;
            try {
                PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
                if (info != null) {
                    item.packageName = info.packageName;
                    item.versionName = info.versionName;
                    item.installed = installed.contains(info.packageName);
                    ApplicationInfo app = info.applicationInfo;
                    if (app != null) {
                        // Pointing the application info at the archive lets loadLabel read the
                        // label from the APK's own resources.
                        app.sourceDir = file.getPath();
                        app.publicSourceDir = file.getPath();
                        item.title = String.valueOf(app.loadLabel(pm));
                        item.displayName = item.title;
                    }
                }
            } catch (Exception e) {
                // An unreadable archive stays a plain file row.
            }
            return item;
        }

        /** A junk entry, selected by default; its size is reported as progress. */
        private FileItem junkItem(int scanType, File file, long size) {
            FileItem item = newItem(file);
            item.size = size;
            item.title = file.getName();
            item.description = file.getParent();
            item.checkState = 102;
            // Each junk entry reports its size as progress as soon as it is made, before it is
            // added to a result.
            dispatch(this, EVENT_PROGRESS, scanType, item.size, null);
            return item;
        }

        private String label(PackageManager pm, String pkg) {
            try {
                return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)));
            } catch (Exception e) {
                return pkg;
            }
        }

        private void add(ScanResult result, FileItem item) {
            result.items.add(item);
            result.totalSize += item.size;
            // Junk size counts the cache, residual, ad and more types (1001, 1002, 1004, 1005).
            // APK and the file types at 1006 and above add to the total only.
            if (result.type <= TYPE_MORE && result.type != TYPE_APK) {
                result.junkSize += item.size;
            }
        }

        private void result(ScanResult result) {
            // A cancelled task neither posts the result nor stores it in results.
            if (!cancelled) {
                dispatch(this, EVENT_RESULT, 0, 0, result);
            }
        }

        private void typeStart(int scanType) {
            dispatch(this, EVENT_TYPE_START, scanType, 0, null);
        }

        private void typeFinished(int scanType) {
            dispatch(this, EVENT_TYPE_FINISHED, scanType, 0, null);
        }
    }

    /** What a scan found for one display type. */
    public static class ScanResult {
        public int type;
        public long totalSize;
        /** The bytes selected by default (junk). */
        public long junkSize;
        /**
         * The rows of the result. For the duplicate and low-resolution types, each row is a parent
         * whose children hold the files.
         */
        public List<FileItem> items = new ArrayList<>();

        ScanResult(int type) {
            this.type = type;
        }
    }

    /**
     * Receives the events of the scan started after it was added, on the main thread. Every
     * method does nothing unless overridden.
     */
    public abstract static class ScanCallback {
        /**
         * Set by startScan only while null; dispatch delivers to this callback only the events of
         * that task.
         */
        Object task;

        public ScanCallback(Context context) {
        }

        public void onResult(ScanResult result) {
        }

        /** size is the bytes just found; -10011 asks for a refresh only. */
        public void onProgress(int type, long size) {
        }

        public void onScanStart(int taskCount) {
        }

        public void onScanTypeStart(int scanType) {
        }

        public void onScanTypeFinished(int scanType) {
        }

        public void onScanFinished() {
        }
    }
}
