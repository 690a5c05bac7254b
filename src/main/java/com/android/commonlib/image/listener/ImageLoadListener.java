/*
 * Callback contract for image loads: each finished load reports its view, bitmap, image info and a
 * success flag.
 */
package com.android.commonlib.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.android.commonlib.image.model.ImageInfo;

/** Told when ImageLoader has finished a load for a view; bitmap is null when it failed. */
public interface ImageLoadListener {
    void onLoaded(View view, Bitmap bitmap, ImageInfo info, boolean success);
}
