/*
 * Lets Glide load the cover picture embedded in an audio file. The loader asks its provider for an
 * AudioModel. That model reads the picture bytes through BytesFetcher.retrieve, and BytesFetcher
 * hands them to Glide as a stream.
 */
package com.android.commonlib.glidemodel;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

/** Glide loader for the cover picture embedded in an audio file. */
public final class AudioGlide {
    private AudioGlide() {
    }

    /** Hands the loader the fetcher of one audio file. */
    public interface AudioModelProvider {
        AudioModel getModel();
    }

    public static class AudioModelLoader implements StreamModelLoader<AudioModelProvider> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(AudioModelProvider provider, int width, int height) {
            // Returns the provider's fetcher as is; the requested width and height play no part.
            return provider.getModel();
        }
    }

    /** The embedded picture as a stream; a file without one fails, so Glide keeps the placeholder. */
    public static class AudioModel extends BytesFetcher {
        private final String path;

        public AudioModel(String path) {
            this.path = path;
        }

        @Override
        byte[] read() throws IOException {
            byte[] picture = retrieve(path, MediaMetadataRetriever::getEmbeddedPicture);
            // Null means either no embedded picture or a file the retriever could not open; both
            // end as a failed load.
            if (picture == null) {
                throw new IOException("no picture in " + path);
            }
            return picture;
        }

        @Override
        public String getId() {
            // The file path is the id, so two loads of the same path share one cached result.
            return path;
        }
    }
}
