/*
 * No-op base implementation of ImageLoadListener, so a listener can extend it and override
 * onLoaded only when it needs the result.
 */
package com.android.commonlib.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.android.commonlib.image.model.ImageInfo;

/** An ImageLoadListener that does nothing; subclasses override what they need. */
public class SimpleImageLoadListener implements ImageLoadListener {
    @Override
    public void onLoaded(View view, Bitmap bitmap, ImageInfo info, boolean success) {
    }
}
