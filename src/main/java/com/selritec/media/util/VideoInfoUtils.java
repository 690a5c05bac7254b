/*
 * Opens a media file with the platform metadata reader and returns its duration in milliseconds,
 * turning every failure into 0.
 */
package com.selritec.media.util;

import android.media.MediaMetadataRetriever;

/**
 * Reads the play time of audio and video files.
 */
public final class VideoInfoUtils {

    private VideoInfoUtils() {
    }

    /** The play time in ms, or 0 when the file cannot be read. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration comes back as a decimal string of milliseconds, or null when the file
            // carries none.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            // A bad path, an unreadable file or a non-numeric duration all end here.
            return 0;
        } finally {
            try {
                // Release runs in finally, so the reader is freed on every return path.
                retriever.release();
            } catch (Exception e) {
                // Already released.
            }
        }
    }
}
