/*
 * Loads images into views through Glide and keeps every loaded bitmap in two caches keyed by url:
 * an in-memory LRU and PNG files under the app's cache directory. Callers can read both caches
 * back directly. start is the common path: it checks the memory cache, otherwise asks Glide,
 * treating an absolute .apk path as a GlideModel. The requests map ensures each view gets only the
 * result of its most recent call. deliver sets the bitmap and reports the outcome to an optional
 * listener.
 */
package com.android.commonlib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.image.listener.ImageLoadListener;
import com.android.commonlib.image.model.ImageInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images (urls, files, APK icons) into views through Glide, and keeps each bitmap in a
 * memory cache and a file cache so callers can read it back at once. A view gets only the bitmap
 * of its latest request.
 */
public class ImageLoader {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ImageLoader instance;

    /**
     * Public so callers can read back a bitmap once it is loaded.
     */
    public MemoryCache memoryCache;
    public DiskCache diskCache;

    private final Context context;
    /**
     * Maps each view to the request it made last. The map holds views weakly, so it does not keep
     * a discarded view in memory.
     */
    private final Map<View, Object> requests = new WeakHashMap<>();

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        // The budget is an eighth of the heap, e.g. 32 MB for a 256 MB heap. min() keeps the int
        // cast from overflowing when maxMemory reports Long.MAX_VALUE.
        this.memoryCache = new MemoryCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
        this.diskCache = new DiskCache(new File(this.context.getCacheDir(), "images"));
    }

    /**
     * Synchronized so two first callers cannot build two loaders; later context arguments are
     * ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /** Shows placeholderRes (when not 0) until the image at url is loaded. */
    public void load(View target, String url, int placeholderRes) {
        if (target == null) {
            return;
        }
        // The placeholder is set only on a memory miss, so a cached image does not flash the
        // placeholder first; a null url also gets it.
        if (placeholderRes != 0 && memoryCache.get(url) == null) {
            if (target instanceof ImageView) {
                ((ImageView) target).setImageResource(placeholderRes);
            } else {
                target.setBackgroundResource(placeholderRes);
            }
        }
        // The url is its own request key here.
        start(target, url, url, null);
    }

    public void load(ImageView target, String url, ImageLoadListener listener) {
        start(target, url, url, listener);
    }

    /** Loads the image at path (an APK's icon for an .apk file); tag names the request of the view. */
    public void loadImage(ImageView target, String path, Object tag) {
        // Callers may pass their own tag to name the request; without one the path serves.
        start(target, path, tag != null ? tag : path, null);
    }

    private void start(final View target, final String url, final Object request, final ImageLoadListener listener) {
        if (target == null) {
            return;
        }
        // An empty url cancels interest in any pending result for the view, then reports failure
        // without touching the view.
        if (url == null || url.length() == 0) {
            requests.remove(target);
            deliver(target, url, null, listener);
            return;
        }
        // Recorded before the load starts; a newer call for the same view overwrites it, which
        // silences this one's callbacks.
        requests.put(target, request);
        Bitmap cached = memoryCache.get(url);
        // A memory hit is delivered at once, on the caller's thread, without asking Glide.
        if (cached != null) {
            deliver(target, url, cached, listener);
            return;
        }
        Object model = url.toLowerCase().endsWith(".apk") && url.startsWith("/") ? new GlideModel(url) : url;
        // Loading with the application context ties the load to the app's lifetime rather than to
        // any activity.
        Glide.with(context).load(model).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // Both caches keep the bitmap even when the view has since moved on to another
                // request.
                memoryCache.put(url, bitmap);
                diskCache.put(url, bitmap);
                // Example: a view asks for "a", then "b"; when "a" arrives, the map holds "b", so
                // the view is left alone.
                if (request.equals(requests.get(target))) {
                    deliver(target, url, bitmap, listener);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Failures are gated the same way, so a stale failure cannot reach a listener for
                // a newer request.
                if (request.equals(requests.get(target))) {
                    deliver(target, url, null, listener);
                }
            }
        });
    }

    private void deliver(View target, String url, Bitmap bitmap, ImageLoadListener listener) {
        // On failure the view keeps what it showed, such as the placeholder.
        if (bitmap != null) {
            if (target instanceof ImageView) {
                ((ImageView) target).setImageBitmap(bitmap);
            } else {
                target.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }
        }
        if (listener != null) {
            ImageInfo info = new ImageInfo();
            info.url = url;
            // On failure width and height keep ImageInfo's defaults, and the last argument tells
            // the listener the load failed.
            if (bitmap != null) {
                info.width = bitmap.getWidth();
                info.height = bitmap.getHeight();
            }
            listener.onLoaded(target, bitmap, info, bitmap != null);
        }
    }

    /** Loaded bitmaps by url, up to a byte budget. */
    public static class MemoryCache {
        private final LruCache<String, Bitmap> cache;

        MemoryCache(int maxBytes) {
            // The LRU counts bytes through sizeOf, in the same unit as maxBytes; without it each
            // entry would count as 1.
            cache = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }

        public Bitmap get(String url) {
            // LruCache rejects a null key, so a null url is answered here as a miss.
            return url == null ? null : cache.get(url);
        }

        void put(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }

    /** Loaded bitmaps by url as PNG files in the app's cache folder. */
    public static class DiskCache {
        private final File dir;

        DiskCache(File dir) {
            this.dir = dir;
        }

        private File fileFor(String url) {
            // The name joins the hash in hex with the url's length; e.g. "abc" hashes to 96354,
            // giving "17862_3.png". Two urls with the same hash and length share one file.
            return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
        }

        public Bitmap get(String url, BitmapFactory.Options opts) {
            if (url == null) {
                return null;
            }
            File file = fileFor(url);
            // A missing file gives null; opts go straight to BitmapFactory.decodeFile.
            return file.isFile() ? BitmapFactory.decodeFile(file.getPath(), opts) : null;
        }

        void put(final String url, final Bitmap bitmap) {
            // The encode and write run on AsyncTask's shared pool, off the calling thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // If the directory cannot be made, the bitmap is not written, and get keeps
                    // missing.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        return;
                    }
                    File file = fileFor(url);
                    // Writing to a temporary name and renaming afterwards means get never decodes
                    // a half-written file.
                    File tmp = new File(dir, file.getName() + ".tmp");
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(tmp);
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            // The stream is closed before the rename, so all bytes are flushed;
                            // clearing out keeps finally from closing it twice.
                            out.close();
                            out = null;
                            tmp.renameTo(file);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                            }
                        }
                        // Runs on every path. After a successful rename the temporary file is gone
                        // already; otherwise this removes the partial file.
                        tmp.delete();
                    }
                }
            });
        }
    }
}
