package com.selmevio.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;

import com.android.commonlib.glidemodel.VideoGlide;
import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzMediaDbgTest {
    @Test
    public void dbg() throws Exception {
        File clip = MediaScan.write("Movies/clip.mp4", 4000);
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF2E7D32);
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame);
        InputStream in = new VideoGlide.VideoFetcher(clip.getPath()).loadData(null);
        System.out.println("DBG decoded " + BitmapFactory.decodeStream(in));
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        iv.layout(0, 0, 50, 50);
        final VideoGlide.VideoFetcher f = new VideoGlide.VideoFetcher(clip.getPath());
        Glide.with(RuntimeEnvironment.getApplication()).using(new VideoGlide.VideoModelLoader()).load(new VideoGlide.ModelSource() {
            public VideoGlide.VideoFetcher getModel() { return f; }
        }).override(50, 50).listener(new com.bumptech.glide.request.RequestListener<VideoGlide.ModelSource, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            public boolean onException(Exception e, VideoGlide.ModelSource m, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> t, boolean first) { System.out.println("DBG exc " + e); if (e != null) e.printStackTrace(System.out); return false; }
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable r, VideoGlide.ModelSource m, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> t, boolean a, boolean b) { System.out.println("DBG ready " + r); return false; }
        }).into(iv);
        for (int i = 0; i < 100; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("DBG drawable " + iv.getDrawable());
        com.selritec.cache.scanner.CacheScanManager.ScanResult r = MediaScan.scan(1008);
        VideoFilesCleanActivity a = org.robolectric.Robolectric.buildActivity(VideoFilesCleanActivity.class).setup().get();
        for (int i = 0; i < 100; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); }
        android.view.View row = MediaScan.row(a.recyclerView, 1);
        for (int i = 0; i < 100; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); }
        System.out.println("DBG row " + ((ImageView) row.findViewById(com.albeno.security.pro.selmevio.R.id.item_layout_uninstall_child_iv)).getDrawable());
    }
}
