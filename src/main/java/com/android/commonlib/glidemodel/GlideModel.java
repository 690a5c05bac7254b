/*
 * Describes an app icon for Glide, either by package name or by APK path, and derives Glide's id
 * and the model's equality from those two fields. Loader turns a model into PNG bytes through a
 * BytesFetcher. It reads the icon from the installed package first and falls back to parsing the
 * APK file. As a side effect, it stores each label it meets in GlideTextHelper. Factory is what
 * GlideModelModule registers with Glide.
 */
package com.android.commonlib.glidemodel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Glide model for an app icon: an installed package, or an APK file read as an archive. A single
 * key that starts with "/" is an APK path, any other key a package name. The loader is registered
 * by GlideModelModule.
 */
public class GlideModel {
    final String packageName;
    /**
     * True means the package is looked up as installed first; loadIcon tries the APK path only
     * after that lookup fails, or when this is false.
     */
    final boolean installed;
    final String apkPath;

    public GlideModel(String key) {
        // Example: "/sdcard/x.apk" becomes an APK-only model, while "com.foo" or a null key
        // becomes an installed-package model with no APK path.
        if (key != null && key.startsWith("/")) {
            this.packageName = null;
            this.installed = false;
            this.apkPath = key;
        } else {
            this.packageName = key;
            this.installed = true;
            this.apkPath = null;
        }
    }

    public GlideModel(String packageName, boolean installed, String apkPath) {
        this.packageName = packageName;
        this.installed = installed;
        this.apkPath = apkPath;
    }

    String getId() {
        // Example: package "com.foo" with no APK gives "com.foo|null"; an APK-only model gives
        // "null|/sdcard/x.apk".
        return packageName + "|" + apkPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GlideModel)) {
            return false;
        }
        GlideModel other = (GlideModel) o;
        // installed is ignored, matching hashCode, which hashes only the two fields joined in
        // getId.
        return TextUtils.equals(packageName, other.packageName) && TextUtils.equals(apkPath, other.apkPath);
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /** Reads the icon of a GlideModel as a PNG stream and keeps its label for GlideTextHelper. */
    public static class Loader implements StreamModelLoader<GlideModel> {
        private final Context context;

        public Loader(Context context) {
            // Keeps the application context, so a cached loader never holds an Activity.
            this.context = context.getApplicationContext();
            // Gives GlideTextHelper a context so getLabel can query labels that no icon load has
            // stored yet.
            GlideTextHelper.init(this.context);
        }

        @Override
        public DataFetcher<InputStream> getResourceFetcher(final GlideModel model, int width, int height) {
            return new BytesFetcher() {
                @Override
                byte[] read() throws Exception {
                    Drawable icon = loadIcon(model);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The icon is redrawn into a bitmap and encoded as PNG on every fetch; PNG is
                    // lossless, so the quality value has no effect.
                    toBitmap(icon).compress(Bitmap.CompressFormat.PNG, 100, out);
                    return out.toByteArray();
                }

                @Override
                public String getId() {
                    return model.getId();
                }
            };
        }

        private Drawable loadIcon(GlideModel model) throws Exception {
            PackageManager pm = context.getPackageManager();
            // An installed model tries the package first. NameNotFoundException falls through to
            // the APK path when there is one, and is rethrown when there is not.
            if (model.installed && !TextUtils.isEmpty(model.packageName)) {
                try {
                    ApplicationInfo info = pm.getApplicationInfo(model.packageName, 0);
                    // The label is stored under the package name, the same key
                    // GlideTextHelper.getLabel is later asked with.
                    GlideTextHelper.put(model.packageName, info.loadLabel(pm));
                    return info.loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    if (TextUtils.isEmpty(model.apkPath)) {
                        throw e;
                    }
                }
            }
            if (TextUtils.isEmpty(model.apkPath)) {
                throw new FileNotFoundException("no apk path for " + model.packageName);
            }
            // archiveInfo points the info at the file, so loadIcon and loadLabel can read the
            // APK's own resources.
            ApplicationInfo info = GlideTextHelper.archiveInfo(pm, model.apkPath);
            if (info == null) {
                throw new FileNotFoundException("not an apk: " + model.apkPath);
            }
            // For an APK, the label is stored under the file path rather than the package name.
            GlideTextHelper.put(model.apkPath, info.loadLabel(pm));
            return info.loadIcon(pm);
        }

        private static Bitmap toBitmap(Drawable drawable) {
            // A BitmapDrawable's bitmap is reused as is; any other drawable is drawn onto a new
            // bitmap.
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // A drawable with no intrinsic size reports -1, so it falls back to 96 by 96; a 48 by
            // 48 icon keeps its size.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
            // blank.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }

        public static class Factory implements ModelLoaderFactory<GlideModel, InputStream> {
            @Override
            public ModelLoader<GlideModel, InputStream> build(Context context, GenericLoaderFactory factories) {
                // Each build gives Glide a new Loader; the constructor uses the application
                // context.
                return new Loader(context);
            }

            @Override
            public void teardown() {
            }
        }
    }
}
