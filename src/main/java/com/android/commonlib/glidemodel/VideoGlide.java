/*
 * Lets Glide load a still frame of a video file. The loader takes a VideoFetcher from its source.
 * The fetcher grabs a frame through BytesFetcher.retrieve, falls back to a thumbnail, and hands
 * the picture to Glide as JPEG bytes.
 */
package com.android.commonlib.glidemodel;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Glide loader for a frame of a video file, for videos that have no thumbnail file. */
public final class VideoGlide {
    private VideoGlide() {
    }

    /** Hands the loader the fetcher of one video. */
    public interface ModelSource {
        VideoFetcher getModel();
    }

    public static class VideoModelLoader implements StreamModelLoader<ModelSource> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(ModelSource source, int width, int height) {
            // Returns the source's fetcher as is; the requested width and height play no part.
            return source.getModel();
        }
    }

    /** A frame of the video as a JPEG stream; the id is the video's path. */
    public static class VideoFetcher extends BytesFetcher {
        private final String videoPath;

        public VideoFetcher(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        byte[] read() throws IOException {
            // The no-argument getFrameAtTime leaves the choice of frame to the retriever.
            Bitmap frame = retrieve(videoPath, MediaMetadataRetriever::getFrameAtTime);
            if (frame == null) {
                // The fallback runs only when the retriever gave nothing, and asks ThumbnailUtils
                // for a MINI_KIND thumbnail.
                frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            if (frame == null) {
                throw new IOException("no frame in " + videoPath);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encoded as JPEG at quality 90; Glide decodes these bytes again as it would any image
            // stream.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        }

        @Override
        public String getId() {
            // The path alone is the id, so Glide keys the cached frame by path.
            return videoPath;
        }
    }
}
