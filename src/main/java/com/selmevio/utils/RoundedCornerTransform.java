/*
 * A Glide transformation that centre-crops the source to the requested size, drawing into a pooled
 * bitmap when one of that size is available. If init() has been called and the radius is positive,
 * it then paints the crop through a shader into a second bitmap shaped as a rounded rectangle.
 * Intermediate bitmaps that are not returned go back to the pool or are recycled. getId folds the
 * radius and the corner flag into the cache key.
 */
package com.selmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Crops a thumbnail to the target size from its centre and, once init() has been called, rounds
 * its four corners. It crops itself because it replaces the centerCrop of the request.
 */
public class RoundedCornerTransform extends BitmapTransformation {
    private final int radius;
    /**
     * Set only by init(). Because getId reads it, changing it after the transformation is in use
     * produces a different cache key.
     */
    private boolean allCorners;

    public RoundedCornerTransform(Context context, int radiusPx) {
        super(context);
        this.radius = radiusPx;
    }

    /** Rounds all four corners. */
    public void init() {
        allCorners = true;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A source whose getConfig() is null is treated as ARGB_8888 when asking the pool for a
        // bitmap.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap reuse = pool.get(outWidth, outHeight, config);
        // centerCrop draws into reuse when that is non-null, and returns the source itself when it
        // already has the target size, so reuse may end up unused.
        Bitmap cropped = TransformationUtils.centerCrop(reuse, toTransform, outWidth, outHeight);
        if (reuse != null && reuse != cropped && !pool.put(reuse)) {
            reuse.recycle();
        }
        if (!allCorners || radius <= 0) {
            return cropped;
        }
        int width = cropped.getWidth();
        int height = cropped.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // A pooled bitmap keeps its old pixels; clearing it to transparent leaves the corners
        // outside the rounded rectangle empty.
        result.eraseColor(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader rectangle matches the crop's size, so pixels map one to one; with a radius of
        // 16 on a 300×200 crop, each corner becomes an arc of 16 pixels.
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // cropped equals the source only when centerCrop returned it unchanged; the source belongs
        // to the caller and is not pooled here.
        if (cropped != toTransform && !pool.put(cropped)) {
            cropped.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        return "RoundedCornerTransform(radius=" + radius + ", all=" + allCorners + ")";
    }
}
