/*
 * Registers the GlideModel loader with Glide and, first, gives GlideTextHelper the application
 * context so it can look up labels from the start. Glide's own options stay unchanged.
 */
package com.android.commonlib.glidemodel;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/** Registers the GlideModel loader; named in the manifest's meta-data. */
public class GlideModelModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        GlideTextHelper.init(context.getApplicationContext());
        glide.register(GlideModel.class, InputStream.class, new GlideModel.Loader.Factory());
    }
}
