package com.android.commonlib.glidemodel;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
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
            return provider.getModel();
        }
    }

    /** The embedded picture as a stream; a file without one fails, so Glide keeps the placeholder. */
    public static class AudioModel implements DataFetcher<InputStream> {
        private final String path;
        private InputStream stream;

        public AudioModel(String path) {
            this.path = path;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            byte[] picture = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                picture = retriever.getEmbeddedPicture();
            } catch (RuntimeException e) {
                picture = null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
            if (picture == null) {
                throw new IOException("no picture in " + path);
            }
            stream = new ByteArrayInputStream(picture);
            return stream;
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        @Override
        public String getId() {
            return path;
        }

        @Override
        public void cancel() {
        }
    }
}
